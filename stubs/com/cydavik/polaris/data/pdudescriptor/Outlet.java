/* Stand-in for the host's API: part of the PDU descriptor: one outlet. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OutletType;

public class Outlet {

	private int ordinal;
	private String label;
	private OutletType type;
	private String name;
	private OutletSensors sensors;

	public int getOrdinal() { return ordinal; }
	public void setOrdinal(int ordinal) { this.ordinal = ordinal; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public void setType(OutletType type) { this.type = type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public OutletSensors getSensors() { return sensors; }
	public void setSensors(OutletSensors sensors) { this.sensors = sensors; }
}
