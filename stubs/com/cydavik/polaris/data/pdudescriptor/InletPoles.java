/* Stand-in for the host's API: part of the PDU descriptor: the poles of an inlet. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class InletPoles {

	private List<InletPole> pole = new ArrayList<InletPole>();

	public List<InletPole> getPole() { return pole; }
	public void addPole(InletPole value) { pole.add(value); }
}
