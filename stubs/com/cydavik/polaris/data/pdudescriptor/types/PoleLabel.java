/* Stand-in for the host's API: a value type of the PDU descriptor. */
package com.cydavik.polaris.data.pdudescriptor.types;

public enum PoleLabel { L1, L2, L3, GND }
