/* Stand-in for the host's API: part of the PDU descriptor: the relay state of an outlet. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;

public class SwitchStateSensor {

	private boolean available;
	private PossibleStates possibleStates;
	private SensorStateType state;

	public void setAvailable(boolean available) { this.available = available; }
	public void setPossibleStates(PossibleStates possibleStates) { this.possibleStates = possibleStates; }
	public SensorStateType getState() { return state; }
	public void setState(SensorStateType state) { this.state = state; }
}
