package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduTrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Trap converter for the TripLite SNMP PDU plugin.  This type generates events for traps of 
 * type alarmEntryAdded and alarmEntryRemoved.
 */
public class  Trap implements IPduTrap {
    private final static String LOG4J_CATEGORY = "Polaris.TripLite.Plugin";
    /**
     * These are compared against the PDUv1 specific trap field.
     */
    private static final int UPS_TRAP_ALARM_ENTRY_ADDED = 3;
    private static final int UPS_TRAP_ALARM_ENTRY_REMOVED = 4;

    // alarm levels
    private static final int ALARM_STATE_CRITICAL = 1;
    private static final int ALARM_STATE_WARNING = 2;

    // varbind OIDs for traps
    private final static OID OID_TRAP_UPS_ALARM_ID = new OID(new int[] {1,3,6,1,4,1,850,100,1,6,2,1,1});
    private final static OID OID_TRAP_UPS_ALARM_DETAIL = new OID(new int[] {1,3,6,1,4,1,850,100,1,6,2,1,4});
    private final static OID OID_TRAP_UPS_ALARM_DEVICE_ID = new OID(new int[] {1,3,6,1,4,1,850,100,1,6,2,1,5});
    private final static OID OID_TRAP_UPS_ALARM_GROUP = new OID(new int[] {1,3,6,1,4,1,850,100,1,6,2,1,8});

    // A map of OIDs to a polaris event param.  
    private final static Map<OID, EventConstants.ParamKey> s_oidToParamMapV1 = new HashMap<OID, EventConstants.ParamKey>();
    static {
        // Only these two varbinds become event params. The detail and group varbinds are read only
        // to choose the config id.
        s_oidToParamMapV1.put(OID_TRAP_UPS_ALARM_ID, EventConstants.ParamKey.externalSensorNumber);
        s_oidToParamMapV1.put(OID_TRAP_UPS_ALARM_DEVICE_ID, EventConstants.ParamKey.proxyIndex);
    }
	@Override
	public Event trapToEvent(final Identity identity, final PDU snmpPdu) throws PluginApiPersistenceException,
	                                                                      PluginApiActionException {
	    // The prefix pushed here is popped in the finally block, so the logging prefix stack is
	    // restored even when conversion throws.
	    ThreadLogger.pushPrefix(LOG4J_CATEGORY);
	    ThreadLogger log = ThreadLogger.getLogger(getClass());
	    Event event = null;
		
	    try {
		    if (log.isDebugEnabled()) {
		    	log.debug("trapToEvent: converting trap from  pdu id " + identity.getPduHandle());
		    }
	
		    int type = snmpPdu.getType();
		    switch( type) {
		    	case PDU.V1TRAP:
		    		log.info("Received Trap and invoking convertV1Trap");
		    		event = convertV1Trap(identity, snmpPdu);
		    		break;
		        case PDU.INFORM:
		        	log.info("trapToEvent: SNMPv2c/v3 informs not currently supported, discarding...");
		        	break;
		        // SNMPv2 traps, informs and other types are only logged, and trapToEvent returns
		        // null for them.
		        case PDU.TRAP:
		            log.info("Received Trap and invoking convertV2Trap");
		            break;
		        default:
		        	log.info("trapToEvent: Invalid PDU type received (type=" + snmpPdu.getType() + "), discarding.");
		    }
	    } finally {
		    ThreadLogger.popPrefix();
	    }
		
		return event;
	}

	@Override
	public boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(
			final EventConfig eventConfig) {
		// leaving default clear behavior
		return false;
	}
	
	/**
	 * Converts an SNMPv1 Trap to a PDU Plugin Api Event
	 * @param snmpPdu
	 * @return
	 */
	private Event convertV1Trap(Identity identity, final PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        if (log.isDebugEnabled()) {
	        log.debug("convertV1Trap: entering...");
        }
		
		// Callers reach this only for V1TRAP, and the cast below needs the PDUv1 subclass for the
		// enterprise and trap fields.
		if (!(snmpPdu instanceof PDUv1)) {
			throw new IllegalArgumentException("Only PDUv1 SNMP PDU's supported.");
		}

        // get the enterprise oid, generic trap, and specific trap, so we can formulate
        // the full OID for the trap.
		PDUv1 snmpV1Pdu = (PDUv1)snmpPdu;
		OID enterpriseOID = snmpV1Pdu.getEnterprise();
		int genericTrap =  snmpV1Pdu.getGenericTrap();
		int specificTrap = snmpV1Pdu.getSpecificTrap();
		
        if (log.isDebugEnabled()) {
		    log.debug("convertV1Trap: enterprise=" + enterpriseOID + ", generic=" + genericTrap + ", specifc=" + specificTrap);
        }

        String trapOidString = enterpriseOID.toString() + "." + specificTrap;

        log.info("TrapOIDString: " + trapOidString);

        Event event = new Event();
        event.setCreatedAt(new Date());
        event.setTrapOid(trapOidString);

        // select a decode method based on the specific trap number.
        switch (specificTrap) {
        case UPS_TRAP_ALARM_ENTRY_ADDED:
            event = decodePduAlarmEntryAddedTrap(event, snmpPdu);
            break;
        case UPS_TRAP_ALARM_ENTRY_REMOVED:
            event = decodePduAlarmEntryRemovedTrap(event, snmpPdu);
            break;
        default:
            // Only specific traps 3 and 4 yield an event. Every other number returns null, so the
            // trap is dropped.
            log.info("Unsupported trap index (" + specificTrap + ") encountered, discarding...");
            return null;
        }
        
		return event;
	}
	
    /**
     * Decodes a SNMPv1 "alarmEntryAdded" Trap.  The information about the alarm is contained in the trap varbinds.
     * This method sets the event config id and adds the event parameters taken from the varbinds.
     * @param event event to fill in
     * @param snmpPdu the trap PDU
     * @return event
     */
    private Event decodePduAlarmEntryAddedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        int snmpVersion = 1; //default
        if (log.isDebugEnabled()) {
            log.debug("decodePduAlarmEntryAddedTrap: processing snmpv" + snmpVersion + " 'alarmEntryAdded' trap...");
        }

        if (log.isDebugEnabled()) {
            log.debug("decodePduAlarmEntryAddedTrap: iterating over varbinds...");
        }
        String alarmStateVbStr = null ;
        String sensorTypeVbStr= "" ;
        // process each varbind
        for (VariableBinding vb : snmpPdu.toArray()) {

            // get the alarm state for the trap
            if (vb.getOid().startsWith(OID_TRAP_UPS_ALARM_GROUP)) {
                // The OID is matched by prefix, so an instance-suffixed varbind counts too. Empty
                // values are skipped, and a later matching varbind overwrites an earlier one.
                if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)) {
                    alarmStateVbStr = vb.getVariable().toString();
                }
            }

            // get the alarm type for the trap
            if (vb.getOid().startsWith(OID_TRAP_UPS_ALARM_DETAIL)) {
                if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)) {
                	sensorTypeVbStr = vb.getVariable().toString();
                }
            }
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduAlarmEntryAddedTrap: sensorType:"+sensorTypeVbStr+ "alarmState:"+alarmStateVbStr);
        }
        // Without a non-empty alarm detail varbind the detail is empty and no sensor matches.
        String[] sensorType = sensorTypeVbStr.split(" ");
        // A missing or non-numeric alarm state is treated as an unknown state below.
        int state = 0;
        try {
            state = Integer.parseInt(alarmStateVbStr);
        } catch (NumberFormatException nfe) {
            log.info("Invalid state " + alarmStateVbStr);
        }


       // The added trap classifies by the second-to-last word of the detail text, while the
       // removed trap uses the last word. For a detail of "x Temperature y", the split gives three
       // words and index 1, "Temperature", is checked. A detail of fewer than two words matches
       // no sensor.
       if( sensorType.length > 1 && sensorType[(sensorType.length) - 2].equals("Temperature"))
       {
	       switch (state) {
		       case ALARM_STATE_CRITICAL:
	                event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
		           break;
		       case ALARM_STATE_WARNING:
		           event.setEventConfigId(EventConstants.Name.envOverTemperatureWarning.getConfigId());
		           break;
		       // An unknown state leaves the config id unset, but the event is still returned with
		       // its params.
		       default:
		    	   log.info("Invalid state" + state);
		       break;
	       }
       }
       else if( sensorType.length > 1 && sensorType[(sensorType.length) - 2].equals("Humidity"))
       {
  	       switch (state) {
           case ALARM_STATE_CRITICAL:
               event.setEventConfigId(EventConstants.Name.envOverHumidityCritical.getConfigId());
               break;
           case ALARM_STATE_WARNING:
               event.setEventConfigId(EventConstants.Name.envOverHumidityWarning.getConfigId());
               break;
           default:
        	   log.info("Invalid state" + state);
           break;
        }
        }

        List<EventParam> params = null;

        	// snmpVersion is always 1 in this method, so params is always assigned before the
        	// loop.
        	if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
	    }

        for (EventParam eventParam : params) {
            event.addEventParam(eventParam);
        }

        return event;
    }

    /**
     * Decodes a SNMPv1 "alarmEntryRemoved" Trap.  The information about what alarm was cleared is contained in the trap varbinds.
     * This method sets the event config id and adds the event parameters taken from the varbinds.
     * @param event event to fill in
     * @param snmpPdu the trap PDU
     * @return event
     */
    private Event decodePduAlarmEntryRemovedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        int snmpVersion = 1; //default
        if (log.isDebugEnabled()) {
            log.debug("decodePduAlarmEntryRemovedTrap: processing snmpv" + snmpVersion + " 'alarmEntryRemoved' trap...");
        }

        if (log.isDebugEnabled()) {
            log.debug("decodePduAlarmEntryRemovedTrap: iterating over varbinds...");
        }
        String alarmStateVbStr = null ;
        String sensorTypeVbStr= "";
        // process each varbind
        for (VariableBinding vb : snmpPdu.toArray()) {

            // get the alarm state for the trap
            if (vb.getOid().startsWith(OID_TRAP_UPS_ALARM_GROUP)) {
                if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)) {
                	alarmStateVbStr = vb.getVariable().toString();
                }
            }
            // get the alarm type for the trap
            if (vb.getOid().startsWith(OID_TRAP_UPS_ALARM_DETAIL)) {
                if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)) {
                	sensorTypeVbStr = vb.getVariable().toString();
                }
            }
        }
        if (log.isDebugEnabled()) {
        	log.debug("decodePduAlarmEntryAddedTrap: sensorType:"+sensorTypeVbStr+ "alarmState:"+alarmStateVbStr);
        }
        String[] sensorType = sensorTypeVbStr.split(" ");
        // The clear trap classifies by the last word of the detail text. Both warning and critical
        // alarms clear through the same critical-clear config id, because no state is read here.
        if( sensorType[(sensorType.length) - 1].equals("Temperature"))
        {
       	 	event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
        }
        else if ( sensorType[(sensorType.length) - 1].equals("Humidity"))
        {
       	 	event.setEventConfigId(EventConstants.Name.envOverHumidityCriticalClear.getConfigId());
        }

        List<EventParam> params = null;

        	if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        }

        for (EventParam eventParam : params) {
            event.addEventParam(eventParam);
        }

        return event;
    }
	/**
	 * Converts an array of SNMP varbinds to a list of PDU Plugin API event params.
	 * @param varbinds
	 * @param oidToParamMap
	 * @return a EventParam
	 */
	private static List<EventParam> varBindsToEventParams(final VariableBinding[] varbinds, 
			Map<OID, EventConstants.ParamKey> oidToParamMap) {
		List<EventParam> params = new ArrayList<EventParam>();

		// go through the OID to param map, and see what OIDs are in the varbinds.
		for (OID oid : oidToParamMap.keySet()) {
			Variable variable = SnmpUtils.getVariableFromArray(varbinds, oid);
			if ((variable != null) && (variable.toString().length() > 0)) {
				EventParam param = new EventParam();
				param.setParamKey(oidToParamMap.get(oid).toString());
				param.setParamValue(variable.toString());
				params.add(param);
			}
		}

		return params;
	}
}
