/* Stand-in for the host's API: part of the PDU descriptor: what every meter holds, its readings among them. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class Meter {

	private int decimalDigits;
	private boolean available;
	private List<ReadingValue> readingValues = new ArrayList<ReadingValue>();

	public void setDecimalDigits(int decimalDigits) { this.decimalDigits = decimalDigits; }
	public void setAvailable(boolean available) { this.available = available; }
	public List<ReadingValue> getReadingValues() { return readingValues; }
	public void addReadingValues(ReadingValue value) { readingValues.add(value); }
}
