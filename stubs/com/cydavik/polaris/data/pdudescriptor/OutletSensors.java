/* Stand-in for the host's API: part of the PDU descriptor: the sensors of an outlet. */
package com.cydavik.polaris.data.pdudescriptor;

public class OutletSensors {

	private SwitchStateSensor switchStateSensor;

	public SwitchStateSensor getSwitchStateSensor() { return switchStateSensor; }
	public void setSwitchStateSensor(SwitchStateSensor switchStateSensor) { this.switchStateSensor = switchStateSensor; }
}
