/* Stand-in for the host's API: where plug-ins find the host's PduDescriptorFactory. */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {

	private static PduDescriptorFactory s_instance;

	public static PduDescriptorFactory getInstance() {
		return s_instance;
	}

	public static void setInstance(PduDescriptorFactory factory) {
		s_instance = factory;
	}
}
