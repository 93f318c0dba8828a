/* Stand-in for the host's API: the accounts the host keeps for each PDU identity. */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface AccountFactory {

	enum AccountType { SNMP, SNMPV3 }

	/**
	 * @return the identity's account of the given type, or null when it has none
	 */
	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;
}
