/* Stand-in for the host's API: the kinds of SNMP request, each with its own timeout. */
package com.cydavik.polaris.plugins.pdu.api.utils;

public class SnmpApiConstants {

	public enum RequestType { SNMP_READ, SNMP_WRITE }
}
