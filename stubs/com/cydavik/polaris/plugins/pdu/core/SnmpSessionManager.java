/* Stand-in for the host's API: holds the SNMP session that a plug-in's activator opened. */
package com.cydavik.polaris.plugins.pdu.core;

import org.snmp4j.Snmp;

public class SnmpSessionManager {

	private final Snmp m_snmpSession;

	SnmpSessionManager(Snmp snmpSession) {
		m_snmpSession = snmpSession;
	}

	public Snmp getSnmpSession() {
		return m_snmpSession;
	}
}
