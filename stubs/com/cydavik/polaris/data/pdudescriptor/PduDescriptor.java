/* Stand-in for the host's API: part of the PDU descriptor, the root of its XML. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pduDescriptor")
public class PduDescriptor {

	private Unit unit;
	private Date pollTime;
	private Inlets inlets;
	private Outlets outlets;
	private EnvironmentalProbes environmentalProbes;

	public Unit getUnit() { return unit; }
	public void setPollTime(Date pollTime) { this.pollTime = pollTime; }
	public Inlets getInlets() { return inlets; }
	public void setInlets(Inlets inlets) { this.inlets = inlets; }
	public Outlets getOutlets() { return outlets; }
	public void setOutlets(Outlets outlets) { this.outlets = outlets; }
	public EnvironmentalProbes getEnvironmentalProbes() { return environmentalProbes; }
	public void setEnvironmentalProbes(EnvironmentalProbes environmentalProbes) { this.environmentalProbes = environmentalProbes; }
}
