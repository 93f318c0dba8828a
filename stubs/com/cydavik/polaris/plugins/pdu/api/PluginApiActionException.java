/* Stand-in for the host's API: a failure of an action the host asked a plug-in to carry out. */
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
