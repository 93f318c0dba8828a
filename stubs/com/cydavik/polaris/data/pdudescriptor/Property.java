/* Stand-in for the host's API: part of the PDU descriptor: a named value of the unit. */
package com.cydavik.polaris.data.pdudescriptor;

public class Property {

	private String name;
	private String value;

	public void setName(String name) { this.name = name; }
	public void setValue(String value) { this.value = value; }
}
