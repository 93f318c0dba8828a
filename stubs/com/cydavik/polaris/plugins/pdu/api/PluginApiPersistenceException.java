/* Stand-in for the host's API: a failure to read what the host stores for a PDU. */
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiPersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiPersistenceException(String message) {
		super(message);
	}

	public PluginApiPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
