/* Stand-in for the host's API: what the host stores about each PDU identity. */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IdentityFactory {

	String getIpAddress(Identity identity);

	/**
	 * @return the model the host stored for the identity, or null
	 */
	String getModelName(Identity identity);
}
