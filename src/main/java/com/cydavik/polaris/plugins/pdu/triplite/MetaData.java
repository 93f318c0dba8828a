/*
 * Renames a TripLite outlet over SNMP. setOutletName validates the outlet number, resolves the
 * device IP from the Identity, fetches SNMPv3 credentials with plain SNMP as the fallback, then
 * hands the work to a new TripLiteDataCollector and returns its boolean. SNMP protocol and
 * unknown-host errors are logged and rethrown as PluginApiActionException. The constructor passes
 * its base class an SnmpUtils built on the session from the Activator instance's session manager,
 * so that instance must already exist.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

import java.net.UnknownHostException;

public class MetaData extends AbstractSnmpMetaData {
	private static final String LOG4J_CATEGORY = "Polaris.TripLite.Plugin";
	
	public MetaData() {
		super(new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()),LOG4J_CATEGORY);
	}

	@Override
	public boolean setOutletName(Identity identity, int outletRefId, String outletName)
			throws PluginApiPersistenceException, PluginApiActionException {
		
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		try {
			if (log.isDebugEnabled()) {
				log.debug("setOutletName: identity={0}, outletId={1}, newName={2}", new Object[]{identity, outletRefId, outletName} );
            }
		
			// Outlet numbers 1 to 99 are accepted; 0 and 100, for example, both throw
			// IllegalArgumentException, which the catch blocks below do not wrap.
			if (outletRefId <= 0 || outletRefId >= 100){
				throw new IllegalArgumentException("Specified outlet id (" + outletRefId + ") is not supported");
			}
		
			IdentityFactory identFactory = AbstractIdentityFactory.getInstance();
			String ip = identFactory.getIpAddress(identity);
			log.info("setOutletName: resolved IP address {0} from identity", new Object[]{ip} );
		
			// collect credentials from account factory
			AccountFactory accFactory = AbstractAccountFactory.getInstance();
			Credentials snmpCreds = accFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
			if (null == snmpCreds) {
				snmpCreds = accFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
				if (null == snmpCreds) {
					log.error("Failed to set outlet name of pdu {0}, reason: Failed to retrieve SNMP credentials", new Object[]{ip} );
					// With no credentials of either kind the method fails with
					// PluginApiPersistenceException, which, like any thrown by getCredentials,
					// passes out unwrapped.
					throw new PluginApiPersistenceException("Unable to retrieve SNMP credentials");
				}
			}
			TripLiteDataCollector collector = new TripLiteDataCollector();	
			return collector.setOutletName(ip,snmpCreds,outletRefId,outletName);			
		} 
		catch (SnmpProtocolException e) {
			log.error("Set outlet name request failed, reason: {0}", new Object[]{e.getLocalizedMessage()} );
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
		}
		catch (UnknownHostException he) {
			log.error("Set outlet name request failed, reason: {0}", new Object[]{he.getLocalizedMessage()} );
			throw new PluginApiActionException(he.getLocalizedMessage(), he);
		}
		
		finally {
			// Popped on every exit, whether by return or by any exception, matching the push at
			// the start.
			ThreadLogger.popPrefix();
		}
	}	
}
