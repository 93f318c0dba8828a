/* Stand-in for the host's API: part of the PDU descriptor: the unit's inlets. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Inlets {

	private List<Inlet> inlet = new ArrayList<Inlet>();

	public List<Inlet> getInlet() { return inlet; }
	public void addInlet(Inlet value) { inlet.add(value); }
}
