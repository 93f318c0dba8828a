/* Stand-in for the host's API: part of the PDU descriptor: a meter of active power, with its unit. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.MeterReadingUnit;

public class ActivePowerMeter extends Meter {

	private MeterReadingUnit unit;

	public void setUnit(MeterReadingUnit unit) { this.unit = unit; }
}
