/*
 * Stand-in for the host's API: the bundle activator of SNMP plug-ins. It opens the one SNMP
 * session (UDP, listening, with a USM of its own for SNMPv3) that the plug-in's classes share.
 */
package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public abstract class AbstractSnmpActivator implements BundleActivator {

	private static AbstractSnmpActivator s_instance;

	private SnmpSessionManager m_snmpSessionManager;

	public static AbstractSnmpActivator getInstance() {
		return s_instance;
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_snmpSessionManager;
	}

	protected void activateSnmp() throws IOException {
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
				new OctetString(MPv3.createLocalEngineID()), 0);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		snmp.listen();
		m_snmpSessionManager = new SnmpSessionManager(snmp);
		s_instance = this;
	}

	protected void deactivateSnmp() throws IOException {
		if (m_snmpSessionManager != null) {
			m_snmpSessionManager.getSnmpSession().close();
			m_snmpSessionManager = null;
		}
	}
}
