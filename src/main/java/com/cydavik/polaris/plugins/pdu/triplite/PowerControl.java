/*
 * Switches a single TripLite outlet on or off over SNMP. doOutletStateChange checks the target IP
 * and outlet number, fetches SNMPv3 credentials with plain SNMP as the fallback, maps the
 * requested state to the collector's constants and asks the shared TripLiteDataCollector to apply
 * it. Validation and lookup failures surface as IllegalArgumentException or
 * PluginApiPersistenceException, while failures during the SNMP set are logged and rethrown as
 * PluginApiActionException.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.core.IPduPowerControl;

import java.net.UnknownHostException;

public class PowerControl implements IPduPowerControl {
	
	private static final String LOG4J_CATEGORY = "Polaris.TripLite.Plugin";
	/**
	 * One collector is created per PowerControl and reused by every call on that instance.
	 */
	private TripLiteDataCollector m_collector = new TripLiteDataCollector();

	@Override
	public void doOutletStateChange(Identity identity, int outletRefId,
			int newState) throws  PluginApiPersistenceException, PluginApiActionException {
		
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			if (log.isDebugEnabled()) {
				log.debug("doOutletStateChange: identity=" + identity + ", outletId=" + outletRefId + ", requestedState=" + newState);
			}
		
		String ip = AbstractIdentityFactory.getInstance().getIpAddress(identity);
		
		// A missing IP fails before the outlet range is checked, so no credentials are fetched for
		// an unresolved device.
		if (null == ip) {
			throw new IllegalArgumentException("Failed to retrieve IP address of target PDU");
		}
		
		// Only outlets 1 to 99 pass; 0, negatives and 100 upward throw IllegalArgumentException.
		if (outletRefId <= 0 || outletRefId >= 100){
			throw new IllegalArgumentException("Specified outlet id (" + outletRefId + ") is not supported");
		}
		
		AccountFactory accountFactory = AbstractAccountFactory.getInstance();
		Credentials pduCredentials = null;
		try{
		pduCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3,identity);
			if (null == pduCredentials){
				pduCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP,identity);
			}	
		}catch(PluginApiPersistenceException a){
			// A persistence error from either lookup is logged and rethrown as a new
			// PluginApiPersistenceException that carries the original as its cause.
			log.error("PluginApiPersistenceException while attempting to retreive PDU " +
		              AccountFactory.AccountType.SNMP+" credentials", a);
			throw new PluginApiPersistenceException(a.getMessage(),a);
		}
					
		// Both lookups returning null is a separate case from a lookup throwing, but it surfaces
		// as the same exception type.
		if (pduCredentials == null) {
			log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve credentials");
			throw new PluginApiPersistenceException("Failed to retrieve credentials for " + ip);
		}		
		log.info("doOutletStateChange: successfully retrieved credentials for system " + identity.toString());			
		
		// Map the requested state (0 = off, 1 = on) to the value the TripLite device expects.
		int TripLiteRequestedOutletState = 0;
		// States other than 0 and 1 hit the default branch and leave the value at 0, which is then
		// sent unchanged.
		switch(newState){
			case 0: TripLiteRequestedOutletState = TripLiteDataCollector.OUTLET_STATE_OFF;
				break;
			case 1: TripLiteRequestedOutletState = TripLiteDataCollector.OUTLET_STATE_ON;
				break;
			default:
				break;	
		}
		
			// UnknownHostException, SnmpProtocolException and IllegalStateException from the set
			// are each logged and wrapped in PluginApiActionException; any other exception passes
			// through as thrown.
			try{
				m_collector.setOutletState(ip,pduCredentials,outletRefId,TripLiteRequestedOutletState);
				if(log.isDebugEnabled())
					log.debug("doOutletStateChange: power state change succeeded!");
			}catch(UnknownHostException he){
				 log.error("Outlet power state change failed, reason: " + he.getLocalizedMessage());
				 throw new PluginApiActionException(he.getLocalizedMessage(), he);
			}catch (SnmpProtocolException se){
				log.error("Outlet power state change failed, reason: " + se.getLocalizedMessage());
				throw new PluginApiActionException(se.getLocalizedMessage(), se);
			}catch (IllegalStateException ie){
				log.error("Outlet power state change failed, reason: " + ie.getLocalizedMessage());
				throw new PluginApiActionException(ie.getLocalizedMessage(), ie);
			}			
		}finally {
			ThreadLogger.popPrefix();
		}	
	}
}
