/* Stand-in for the host's API: part of the PDU descriptor: a meter. */
package com.cydavik.polaris.data.pdudescriptor;

public class VoltageMeter extends Meter {
}
