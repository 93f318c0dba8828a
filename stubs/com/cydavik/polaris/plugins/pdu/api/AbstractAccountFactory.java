/* Stand-in for the host's API: where plug-ins find the host's AccountFactory. */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractAccountFactory implements AccountFactory {

	private static AccountFactory s_instance;

	public static AccountFactory getInstance() {
		return s_instance;
	}

	public static void setInstance(AccountFactory factory) {
		s_instance = factory;
	}
}
