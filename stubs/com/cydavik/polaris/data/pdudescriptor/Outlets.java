/* Stand-in for the host's API: part of the PDU descriptor: the unit's outlets. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Outlets {

	private List<Outlet> outlet = new ArrayList<Outlet>();

	public List<Outlet> getOutlet() { return outlet; }
	public Outlet getOutlet(int index) { return outlet.get(index); }
	public int getOutletCount() { return outlet.size(); }
	public void addOutlet(Outlet value) { outlet.add(value); }
}
