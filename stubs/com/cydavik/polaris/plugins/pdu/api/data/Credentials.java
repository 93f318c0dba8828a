/*
 * Stand-in for the host's API: one stored account. For an SNMP account the user name is the
 * community; for an SNMPv3 account it is the USM user, with its auth and priv passwords.
 */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Credentials {

	private final String m_userName;
	private final String m_authPassword;
	private final String m_privPassword;

	public Credentials(String community) {
		this(community, null, null);
	}

	public Credentials(String userName, String authPassword, String privPassword) {
		m_userName = userName;
		m_authPassword = authPassword;
		m_privPassword = privPassword;
	}

	public String getUserName() {
		return m_userName;
	}

	public String getAuthPassword() {
		return m_authPassword;
	}

	public String getPrivPassword() {
		return m_privPassword;
	}

	public boolean isSnmpV3() {
		return m_authPassword != null;
	}
}
