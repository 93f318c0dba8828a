/*
 * Decides whether an SNMP device is a TripLite unit and, if so, which model it is.
 * supportsSystemObjectId gives a quick prefix test. discover picks SNMPv3 or plain SNMP
 * credentials, resolves the target's IP, asks a TripLiteDataCollector for system-level values and
 * checks the returned sysobjectID again before reporting success. Each outcome is a
 * DiscoverResults holding a status, a success flag, the model name or null, and an operational
 * status.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;

import java.util.Map;
import java.util.Set;

public class Discovery extends AbstractPduDiscovery {
	
	private static final String LOG4J_CATEGORY = "Polaris.TripLite.Plugin";
	/**
	 * Compared with startsWith, so any sysObjectID that begins with these characters counts as
	 * TripLite, both in supportsSystemObjectId and in isTripLite.
	 */
	private static final String TRIP_LITE_SYSOID = "1.3.6.1.4.1.850.1";
	
	public Discovery() {
		super();
	}

	@Override
	public boolean requiresSnmpProtocol() {
		return true;
	}

	/*
	 * Checks whether an incoming sysOID is supported by this plugin, i.e. whether it
	 * starts with the TripLite sysObjectID prefix.
	 */
	@Override
	public boolean supportsSystemObjectId(String sysObjectId) {
		if (sysObjectId.startsWith(TRIP_LITE_SYSOID)) {
			return true;
		}
		return false;
	}

	@Override
	public DiscoverResults discover(Identity identity, String sysObjectId) {
		// Pushed before the try and popped in the finally, so each return path, including the
		// early credential failures, leaves the thread's log prefix as it found it.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		try {
			log.info("discover: " + Discovery.class.getName() + ".discover() for target " + identity.toString());
			
			AccountFactory accFactory = AbstractAccountFactory.getInstance(); 
			// SNMPv3 credentials are preferred, SNMP credentials are the fallback.
			Credentials snmpCreds = null;
			try {
				snmpCreds = accFactory.getCredentials(AccountFactory.AccountType.SNMPV3,identity);
				if (null == snmpCreds){
					snmpCreds = accFactory.getCredentials(AccountFactory.AccountType.SNMP,identity);					
				}
				
				// Reached when neither SNMPv3 nor SNMP credentials exist; the result is
				// Failed_NoCredentials with NOAUTH, and a persistence error below gives the very
				// same result, so callers cannot tell the two apart.
				if (null == snmpCreds) {
					log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials");
					return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
				}
				
				log.info("discover: successfully retrieved SNMP credentials for system " + identity.toString());
			}
			catch (PluginApiPersistenceException e) {
				log.error("PersistenceException while attempting to perform discovery of system " + identity.toString(), e);
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
			}
				
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ip = AbstractIdentityFactory.getInstance().getIpAddress(identity);
			TripLiteDataCollector collector = new TripLiteDataCollector();
				
			log.info("Calling collect system level info");
			Map<String,String> valuesMap =  collector.collectSystemLevelInfo(ip,snmpCreds);
			// A null or empty map is read as the device not answering and is reported as Failed
			// with NOCONTACT, before any TripLite check is made.
			if (null == valuesMap ||  valuesMap.isEmpty()){
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);
			}						
			
			if (this.isTripLite(valuesMap)) {
				 log.info("discover: Found a TripLite Device at IP address " + identityFactory.getIpAddress(identity));
				 // We look for the product model of this TrippLite device in the map...
				 String deviceModel = valuesMap.get("UPSIdentModel");
				 if (null == deviceModel) 
					 deviceModel = "TripLite-Default";
				return new DiscoverResults(Constants.DiscoverStatusEnum.Success,true,deviceModel,OperationalStatusTypes.OK);
			}
			else {
				log.warn("discover: Manufacturer id unavailable, unable to classify system.");
				// The device answered with values, so operational status stays OK; only the
				// classification fails.
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed,false, null, OperationalStatusTypes.OK);
			}
		}
		finally {
			ThreadLogger.popPrefix();
		}
	}

	/*
	* Checks whether the collected values identify a TripLite device by its sysObjectID.
	*/
	
	private boolean isTripLite(Map<String,String> valuesMap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
 		
		// The dump of every key and value runs only at debug level, so the map is not walked
		// otherwise.
		if(log.isDebugEnabled()){			
			log.debug("isTrippLite: Map values: ");
			Set<String> keys = valuesMap.keySet();
			for(String s : keys){
				log.debug("          " + s + "="+ valuesMap.get(s) );
			}
		}		
		
 		// The lookup key is spelled sysobjectID exactly; a map lacking that key, or holding a
 		// value with another prefix, yields false.
 		if (valuesMap.containsKey("sysobjectID")){
 			String sysObj = valuesMap.get("sysobjectID");
 			log.info("SysObj = " + sysObj);
 			if(sysObj.startsWith(TRIP_LITE_SYSOID)){
 				return true;
 			}
 		}
 		return false;
 	}
 	
}
