/* Stand-in for the host's API: part of the PDU descriptor: the unit's environmental probes. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentalProbes {

	private List<EnvironmentalProbe> environmentalProbe = new ArrayList<EnvironmentalProbe>();

	public EnvironmentalProbe getEnvironmentalProbe(int index) { return environmentalProbe.get(index); }
	public int getEnvironmentalProbeCount() { return environmentalProbe.size(); }
	public void addEnvironmentalProbe(EnvironmentalProbe value) { environmentalProbe.add(value); }
}
