/* Stand-in for the host's API: where plug-ins find the host's IdentityFactory. */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractIdentityFactory implements IdentityFactory {

	private static IdentityFactory s_instance;

	public static IdentityFactory getInstance() {
		return s_instance;
	}

	public static void setInstance(IdentityFactory factory) {
		s_instance = factory;
	}
}
