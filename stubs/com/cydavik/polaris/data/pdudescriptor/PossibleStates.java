/* Stand-in for the host's API: part of the PDU descriptor: the states a switch state sensor can take. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class PossibleStates {

	private List<String> possibleState = new ArrayList<String>();

	public void addPossibleState(String value) { possibleState.add(value); }
}
