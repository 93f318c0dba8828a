/*
 * Reads identity, power-line, outlet and environment values from a networked power device over
 * SNMP, and changes outlet names and switch states. A static table maps each fixed OID binding to
 * a string key, and the scalar reads pass that table to SnmpUtils.collectScalarData, so results
 * come back as key-to-value maps that callers read with the KEY_ constants. Outlet data comes from
 * a column walk of the outlet table and is turned into Outlet objects with an optional
 * switch-state sensor. Writes address one outlet by appending its id to a table column OID. The
 * state write sends asynchronously and waits on a per-call lock for its listener, sharing the
 * instance fields m_errorMessage and m_responseReceived with it.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PossibleStates;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Holds the SNMP session handed out by the plugin's session manager when the object is built, plus
 * an SnmpUtils wrapper around it, and uses them for every read and write. Only setOutletState
 * keeps per-call state in fields, so it is the one method that is synchronized.
 */
class TripLiteDataCollector {
	
	/**
	 * Timeout value to use for setting the outlet state in milliseconds.
	 */
	static final int DEFAULT_CYCLE_TIMEOUT = 10000;

	// keys
    static final String KEY_MIB2_SYSTEM_OBJECT_ID = "sysobjectID";
    /**
     * These strings are the values in s_varbindToNameMapping, so they become the keys of the maps
     * the collect methods return. Callers look results up with these constants, and changing a
     * string changes the key every caller sees.
     */
    static final String KEY_MIB2_SYSTEM_NAME = "sysName";
    static final String KEY_MIB2_SYSTEM_DESC = "sysDescr";
    static final String KEY_MIB2_SYSTEM_CONTACT = "sysContact";
    static final String KEY_MIB2_SYSTEM_LOCATION = "sysLocation";
    static final String KEY_TRIPP_LITE_FIRMWARE_VERSION = "firmwareVersion";
    static final String KEY_TRIPP_LITE_SERIAL_NUM = "serialNumber";
    static final String KEY_NUM_LINES = "upsInputNumLines";
    static final String KEY_TRIPP_LITE_VOLTAGE_LINE1 = "upsOutputVoltage1";
    static final String KEY_TRIPP_LITE_CURRENT_LINE1 = "upsOutputCurrent1";
    static final String KEY_TRIPP_LITE_VOLTAGE_LINE2 = "upsOutputVoltage2";
    static final String KEY_TRIPP_LITE_CURRENT_LINE2 = "upsOutputCurrent2";
    static final String KEY_TRIPP_LITE_VOLTAGE_LINE3 = "upsOutputVoltage3";
    static final String KEY_TRIPP_LITE_CURRENT_LINE3 = "upsOutputCurrent3"; 	//Lines3
	/**
	 * The _REAL keys are plain phrases with spaces. They name the vendor-subtree readings returned
	 * by collectSystemLevelInfoReal, while the upsOutput keys above name the standard-row readings
	 * returned by collectSystemLevelInfo.
	 */
	static final String KEY_TRIPP_LITE_CURRENT_LINE1_REAL = "Output Current 1";
	static final String KEY_TRIPP_LITE_VOLTAGE_LINE1_REAL = "Output Voltage 1";
	static final String KEY_TRIPP_LITE_CURRENT_LINE2_REAL = "Output Current 2";
	static final String KEY_TRIPP_LITE_VOLTAGE_LINE2_REAL = "Output Voltage 2";
	static final String KEY_TRIPP_LITE_CURRENT_LINE3_REAL = "Output Current 3";
	static final String KEY_TRIPP_LITE_VOLTAGE_LINE3_REAL = "Output Voltage 3";
	static final String KEY_TRIPP_LITE_ACTIVE_POWER_REAL = "Output Power Total";
    static final String KEY_TRIPP_LITE_MODEL = "UPSIdentModel";
    static final String KEY_OUTLET_INDEX = "tlUpsOutletIndex";
    static final String KEY_OUTLET_NAME = "tlUpsOutletName";
    static final String KEY_OUTLET_STATE = "tlUpsOutletState";
    static final String KEY_OUTLET_CONTROL_STATE = "tlUpsOutletControl";
    static final String KEY_NUM_OUTLETS = "tlUpsOutletNumOutlets";
    static final String KEY_ENV_TEMP = "tlEnvTemperature";
    static final String KEY_ENV_HUMIDITY = "tlEnvHumidity";
    
	/**
	 * Codes read from the outlet state column in getOutlets. 2 becomes a CLOSED switch sensor and
	 * 1 becomes OPEN. 0 is also the default when the column is missing from a row, and in that
	 * case no switch sensor is created.
	 */
	static final int OUTLET_STATE_UNKNOWN = 0;
	static final int OUTLET_STATE_OFF = 1;
	static final int OUTLET_STATE_ON = 2;

	/**
	 * Scalar bindings end in the instance arc 0 and are read directly. OIDs under 1.3.6.1.2.1 are
	 * in the standard MIB-2 tree, and those under 1.3.6.1.4.1.850 are in a private enterprise
	 * subtree. Each binding is built from an OID alone, with no value, and serves both as a
	 * request template and as a key in s_varbindToNameMapping.
	 */
	private static final VariableBinding VB_SYS_OBJECT_ID = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,2,0}));
	/**
	 * Contact and location sit under 1.3.6.1.2.1.1, but the bindings paired with the sysName and
	 * sysDescr keys point into 1.3.6.1.2.1.33.1.1. These are the objects read for those two keys.
	 */
	private static final VariableBinding VB_SYS_OBJECT_NAME = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,1,5,0}));
    private static final VariableBinding VB_SYS_OBJECT_DESC = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,1,2,0}));
    private static final VariableBinding VB_SYS_OBJECT_CONTACT = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,4,0}));
    private static final VariableBinding VB_SYS_OBJECT_LOCATION = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,6,0}));
    private static final VariableBinding VB_TRIPP_LITE_FIRMWARE_VERSION = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,1,4,0}));
    private static final VariableBinding VB_TRIPP_LITE_SERIAL_NUM = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,100,1,1,2,0}));
    
    /**
     * Table column OIDs with no instance suffix. getOutlets walks them as columns and matches
     * returned OIDs by prefix. The set methods append an outlet id to reach one cell; for example,
     * outlet 4 of the name column becomes ...850.100.1.10.2.1.5.4.
     */
    private static final VariableBinding VB_OUTLET_INDEX = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,100,1,10,2,1,1}));
    private static final VariableBinding VB_OUTLET_NAME = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,100,1,10,2,1,5}));
    private static final VariableBinding VB_OUTLET_STATE = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,100,1,10,2,1,2}));
    private static final VariableBinding VB_OUTLET_CONTROL_STATE = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,100,1,10,2,1,4}));
    private static final VariableBinding VB_NUM_OUTLETS = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,100,1,10,1,0}));
    private static final VariableBinding VB_ENV_TEMP = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,101,1,1,1,0}));
    private static final VariableBinding VB_ENV_HUMIDITY = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,101,1,2,1,0}));
    private static final VariableBinding VB_NUM_LINES = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,3,0})); 
    private static final VariableBinding VB_TRIPP_LITE_VOLTAGE_LINE1 = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,4,1,2,1}));
    private static final VariableBinding VB_TRIPP_LITE_CURRENT_LINE1 = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,4,1,3,1}));
    private static final VariableBinding VB_TRIPP_LITE_VOLTAGE_LINE2 = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,4,1,2,2}));
    private static final VariableBinding VB_TRIPP_LITE_CURRENT_LINE2 = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,4,1,3,2}));
    private static final VariableBinding VB_TRIPP_LITE_VOLTAGE_LINE3 = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,4,1,2,3}));
    private static final VariableBinding VB_TRIPP_LITE_CURRENT_LINE3 = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,4,4,1,3,3}));    
    /**
     * Alternative per-line readings in the vendor subtree that differ only in their final arc.
     * collectSystemLevelInfoReal reads these instead of the standard rows above.
     */
    private static final VariableBinding VB_TRIPP_LITE_CURRENT_LINE1_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,62}));
    private static final VariableBinding VB_TRIPP_LITE_CURRENT_LINE2_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,63}));
    private static final VariableBinding VB_TRIPP_LITE_CURRENT_LINE3_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,64}));
    private static final VariableBinding VB_TRIPP_LITE_VOLTAGE_LINE1_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,57}));
    private static final VariableBinding VB_TRIPP_LITE_VOLTAGE_LINE2_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,58}));
    private static final VariableBinding VB_TRIPP_LITE_VOLTAGE_LINE3_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,59}));
    private static final VariableBinding VB_TRIPP_LITE_ACTIVE_POWER_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,850,10,2,3,1,1,6,1,74}));

    
    /**
     * Same OID as VB_SYS_OBJECT_DESC. getModel and collectSystemLevelInfo request this binding and
     * read the result under KEY_TRIPP_LITE_MODEL.
     */
    private static final VariableBinding VB_TRIPP_LITE_MODEL_REAL = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,33,1,1,2,0}));

    /**
     * Filled once by the static initializer and only read afterwards. It is shared by all
     * instances and passed to every collectScalarData call to turn response bindings into named
     * keys.
     */
    private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	
	static {
		// Runs when the class is initialized, before any instance exists, so the map is complete
		// before the first collect call.
		loadOidToNameMapping();
	}
	
	/**
	 * Each put pairs a request binding with its key string. A binding added to a request elsewhere
	 * should get a put here so its result can be found under a KEY_ constant.
	 */
	private static void loadOidToNameMapping() {
        s_varbindToNameMapping.put(VB_SYS_OBJECT_ID, KEY_MIB2_SYSTEM_OBJECT_ID);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_NAME, KEY_MIB2_SYSTEM_NAME);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_DESC, KEY_MIB2_SYSTEM_DESC);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_CONTACT, KEY_MIB2_SYSTEM_CONTACT);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_LOCATION, KEY_MIB2_SYSTEM_LOCATION);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_FIRMWARE_VERSION, KEY_TRIPP_LITE_FIRMWARE_VERSION);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_SERIAL_NUM, KEY_TRIPP_LITE_SERIAL_NUM);
        s_varbindToNameMapping.put(VB_OUTLET_INDEX, KEY_OUTLET_INDEX);
        s_varbindToNameMapping.put(VB_OUTLET_NAME, KEY_OUTLET_NAME);
        s_varbindToNameMapping.put(VB_OUTLET_STATE, KEY_OUTLET_STATE);
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_STATE, KEY_OUTLET_CONTROL_STATE);
        s_varbindToNameMapping.put(VB_NUM_OUTLETS, KEY_NUM_OUTLETS);
        s_varbindToNameMapping.put(VB_ENV_TEMP, KEY_ENV_TEMP);
        s_varbindToNameMapping.put(VB_ENV_HUMIDITY, KEY_ENV_HUMIDITY);
        s_varbindToNameMapping.put(VB_NUM_LINES, KEY_NUM_LINES);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_CURRENT_LINE1, KEY_TRIPP_LITE_CURRENT_LINE1);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_VOLTAGE_LINE1, KEY_TRIPP_LITE_VOLTAGE_LINE1);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_CURRENT_LINE2, KEY_TRIPP_LITE_CURRENT_LINE2);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_VOLTAGE_LINE2, KEY_TRIPP_LITE_VOLTAGE_LINE2);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_CURRENT_LINE3, KEY_TRIPP_LITE_CURRENT_LINE3);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_VOLTAGE_LINE3, KEY_TRIPP_LITE_VOLTAGE_LINE3);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_CURRENT_LINE1_REAL, KEY_TRIPP_LITE_CURRENT_LINE1_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_CURRENT_LINE2_REAL, KEY_TRIPP_LITE_CURRENT_LINE2_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_CURRENT_LINE3_REAL, KEY_TRIPP_LITE_CURRENT_LINE3_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_VOLTAGE_LINE1_REAL, KEY_TRIPP_LITE_VOLTAGE_LINE1_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_VOLTAGE_LINE2_REAL, KEY_TRIPP_LITE_VOLTAGE_LINE2_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_VOLTAGE_LINE3_REAL, KEY_TRIPP_LITE_VOLTAGE_LINE3_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_ACTIVE_POWER_REAL, KEY_TRIPP_LITE_ACTIVE_POWER_REAL);
        s_varbindToNameMapping.put(VB_TRIPP_LITE_MODEL_REAL, KEY_TRIPP_LITE_MODEL);
	}
	
	/**
	 * Outcome of the current setOutletState call: null means success and any text is the failure
	 * reason. It is written both by the response listener on the session's thread and by the
	 * waiting caller thread.
	 */
	private String m_errorMessage;
	private boolean m_responseReceived; // used for asynchronous SET requests.
	/**
	 * getOutlets returns null when this is null.
	 */
	private Snmp m_snmpSession;
	private SnmpUtils m_snmpUtils;

	/**
	 * SnmpUtils wraps the same session that is stored in m_snmpSession, so the scalar reads, the
	 * table walk and the asynchronous set all go through one session.
	 */
	public TripLiteDataCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	/**
	 * Requests the object-id and description bindings in one GETNEXT request. Most other scalar
	 * reads in this class use GET; collect is the other exception.
	 */
	Map<String, String> getDiscoveryInfo(String ipAddress, Credentials credentials) {
		
		VariableBinding[] varbinds = { VB_SYS_OBJECT_ID, VB_SYS_OBJECT_DESC };

        // Get varbind values for device
		Map<String, String> values = null;
        try {
        	values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GETNEXT, true);
        } catch(SnmpProtocolException e) {
        	// A protocol failure is turned into an empty map, so discovery sees no values instead
        	// of an exception. Other exception types are not caught here.
        	values = new HashMap<String, String>();
        } 
                        
		return values;
	}
 
	/**
	 * Merges the MIB-2 data, per-line current and voltage from the standard rows, and the model
	 * into one map. Each group is a separate request, so a request that throws drops only its own
	 * keys and the later groups are still tried. Later putAll calls replace earlier entries that
	 * have the same key.
	 */
	Map<String, String> collectSystemLevelInfo(String ipAddress, Credentials credentials) {
		
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());	
		Map<String, String> values = new HashMap<String, String>(); 
		
		Map<String, String> mib2Data = collectMib2Data(ipAddress, credentials);
		if (mib2Data!=null && mib2Data.size()>0)
			values.putAll(mib2Data);
		
		// Starts as an empty map. When the request throws, the assignment never happens, and the
		// size check below skips the merge.
		Map<String, String> valuesLine1 = new HashMap<String, String>();
		VariableBinding[] varbinds = { VB_TRIPP_LITE_CURRENT_LINE1, VB_TRIPP_LITE_VOLTAGE_LINE1 };
		try {
			valuesLine1 = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfo: " + "SnmpProtocolException collecting line 1 values. IP Address: " + ipAddress + e.getMessage());
		}
		if (valuesLine1 != null && valuesLine1.size() > 0)
			values.putAll(valuesLine1);

		Map<String, String> valuesLine2 = new HashMap<String, String>();
		varbinds = new VariableBinding[] {
				VB_TRIPP_LITE_CURRENT_LINE2, VB_TRIPP_LITE_VOLTAGE_LINE2 };
		try {
			valuesLine2 = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfo: "
						+ "SnmpProtocolException collecting line 2 values. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesLine2 != null && valuesLine2.size() > 0)
			values.putAll(valuesLine2);
		
		Map<String, String> valuesLine3 = new HashMap<String, String>();
		varbinds = new VariableBinding[] {
				VB_TRIPP_LITE_CURRENT_LINE3, VB_TRIPP_LITE_VOLTAGE_LINE3 };
		try {
			valuesLine3 = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfo: "
						+ "SnmpProtocolException collecting line 3 values. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesLine3 != null && valuesLine3.size() > 0)
			values.putAll(valuesLine3);

		// The model is read in its own request, so the line values are kept even if this one
		// fails.
		Map<String, String> valuesModel = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_TRIPP_LITE_MODEL_REAL };
		try {
			valuesModel = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfo: "
						+ "SnmpProtocolException collecting pdu model. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesModel != null && valuesModel.size() > 0)
			values.putAll(valuesModel);
		
		return values;
  	}

	// collect basic mib2 data for the device including firmware, serial number & number of lines
	Map<String, String> collectMib2Data(String ipAddress, Credentials credentials) {
		ThreadLogger log = ThreadLogger
				.getLogger(this.getClass());
		Map<String, String> mib2Data = new HashMap<String, String>();

		Map<String, String> valuesSysObjID = new HashMap<String, String>();
		VariableBinding[] varbinds = { VB_SYS_OBJECT_ID };
		try {
			valuesSysObjID = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: " + "SnmpProtocolException collecting Sys Object ID value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesSysObjID != null && valuesSysObjID.size() > 0)
			mib2Data.putAll(valuesSysObjID);
		
		Map<String, String> valuesSysName = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_SYS_OBJECT_NAME };
		try {
			valuesSysName = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: " + "SnmpProtocolException collecting Sys Name value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesSysName != null && valuesSysName.size() > 0)
			mib2Data.putAll(valuesSysName);
		
		Map<String, String> valuesSysDesc = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_SYS_OBJECT_DESC };
		try {
			valuesSysDesc = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: " + "SnmpProtocolException collecting Sys Description value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesSysDesc != null && valuesSysDesc.size() > 0)
			mib2Data.putAll(valuesSysDesc);

		Map<String, String> valuesSysContact = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_SYS_OBJECT_CONTACT };
		try {
			valuesSysContact = m_snmpUtils.collectScalarData(ipAddress,
					credentials, varbinds, s_varbindToNameMapping, PDU.GET,
					true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: "
						+ "SnmpProtocolException collecting Sys Contact value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesSysContact != null && valuesSysContact.size() > 0)
			mib2Data.putAll(valuesSysContact);
		
		Map<String, String> valuesSysLocation = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_SYS_OBJECT_LOCATION };
		try {
			valuesSysLocation = m_snmpUtils.collectScalarData(ipAddress,
					credentials, varbinds, s_varbindToNameMapping, PDU.GET,
					true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: "
						+ "SnmpProtocolException collecting Sys location value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesSysLocation != null && valuesSysLocation.size() > 0)
			mib2Data.putAll(valuesSysLocation);
		
		Map<String, String> valuesFirmwareVersion = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_TRIPP_LITE_FIRMWARE_VERSION };
		try {
			valuesFirmwareVersion = m_snmpUtils.collectScalarData(ipAddress,
					credentials, varbinds, s_varbindToNameMapping, PDU.GET,
					true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: "
						+ "SnmpProtocolException collecting Sys Contact value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesFirmwareVersion != null && valuesFirmwareVersion.size() > 0)
			mib2Data.putAll(valuesFirmwareVersion);

		Map<String, String> valuesSerialNum = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_TRIPP_LITE_SERIAL_NUM };
		try {
			valuesSerialNum = m_snmpUtils.collectScalarData(ipAddress,
					credentials, varbinds, s_varbindToNameMapping, PDU.GET,
					true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: "
						+ "SnmpProtocolException collecting Sys Contact value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesSerialNum != null && valuesSerialNum.size() > 0)
			mib2Data.putAll(valuesSerialNum);
		
		// The number of input lines is stored as text under upsInputNumLines. Nothing in this
		// class parses it, so callers decide how many per-line values to expect.
		Map<String, String> valuesNumLines = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_NUM_LINES };
		try {
			valuesNumLines = m_snmpUtils.collectScalarData(ipAddress,
					credentials, varbinds, s_varbindToNameMapping, PDU.GET,
					true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectMib2Data: "
						+ "SnmpProtocolException collecting Sys Contact value. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesNumLines != null && valuesNumLines.size() > 0)
			mib2Data.putAll(valuesNumLines);
		
		return mib2Data;
	}
	
	/**
	 * Same merge pattern as collectSystemLevelInfo, but it reads per-line values and total power
	 * from the vendor-subtree bindings and does not read the model. The result uses the
	 * plain-phrase _REAL keys, so callers must use those constants.
	 */
	Map<String, String> collectSystemLevelInfoReal(String ipAddress, Credentials credentials) {
		
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());	
		Map<String, String> values = new HashMap<String, String>(); 
		
		Map<String, String> mib2Data = collectMib2Data(ipAddress, credentials);
		if (mib2Data!=null && mib2Data.size()>0)
			values.putAll(mib2Data);
		
		Map<String, String> valuesLine1 = new HashMap<String, String>();
		VariableBinding[] varbinds = { VB_TRIPP_LITE_CURRENT_LINE1_REAL, VB_TRIPP_LITE_VOLTAGE_LINE1_REAL };
		try {
			valuesLine1 = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfoReal: " + "SnmpProtocolException collecting line 1 values. IP Address: " + ipAddress + e.getMessage());
		}
		if (valuesLine1 != null && valuesLine1.size() > 0)
			values.putAll(valuesLine1);

		Map<String, String> valuesLine2 = new HashMap<String, String>();
		varbinds = new VariableBinding[] {
				VB_TRIPP_LITE_CURRENT_LINE2_REAL, VB_TRIPP_LITE_VOLTAGE_LINE2_REAL };
		try {
			valuesLine2 = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfoReal: "
						+ "SnmpProtocolException collecting line 2 values. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesLine2 != null && valuesLine2.size() > 0)
			values.putAll(valuesLine2);
		
		Map<String, String> valuesLine3 = new HashMap<String, String>();
		varbinds = new VariableBinding[] {
				VB_TRIPP_LITE_CURRENT_LINE3_REAL, VB_TRIPP_LITE_VOLTAGE_LINE3_REAL };
		try {
			valuesLine3 = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfoReal: "
						+ "SnmpProtocolException collecting line 3 values. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesLine3 != null && valuesLine3.size() > 0)
			values.putAll(valuesLine3);

		// Total power has its own request, so it is kept even when the line reads fail, and the
		// reverse also holds.
		Map<String, String> valuesActivePower = new HashMap<String, String>();
		varbinds = new VariableBinding[] { VB_TRIPP_LITE_ACTIVE_POWER_REAL };
		try {
			valuesActivePower = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("collectSystemLevelInfoReal: "
						+ "SnmpProtocolException collecting pdu active power. IP Address: "
						+ ipAddress + e.getMessage());
		}
		if (valuesActivePower != null && valuesActivePower.size() > 0)
			values.putAll(valuesActivePower);

		return values;
  	}
	
	/**
	 * Returns null when the request throws, when no values come back, or when the firmware key is
	 * absent. SnmpProtocolException is logged at debug level and not passed to the caller.
	 */
	public String getFirmwareVersion(String ipAddress, Credentials credentials) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());	
		VariableBinding[] varbinds = { VB_TRIPP_LITE_FIRMWARE_VERSION };
        // Get varbind values for device
		Map<String, String> values = null;
        try {
        	values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
        } catch(SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("getFirmwareVersion: " + "SnmpProtocolException getting firmware version. IP Address: " + ipAddress + e.getMessage());
        }     
        String fwVersion = null;
        if (values!=null && values.size()!=0)
        	fwVersion = values.get(KEY_TRIPP_LITE_FIRMWARE_VERSION);
        return fwVersion;
	}
	
    /**
     * Same null-on-failure contract as getFirmwareVersion. It reads VB_TRIPP_LITE_MODEL_REAL,
     * whose OID is also the one used for the description.
     */
    public String getModel(String ipAddress, Credentials credentials) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());	
		VariableBinding[] varbinds = { VB_TRIPP_LITE_MODEL_REAL };
        // Get varbind values for device
		Map<String, String> values = null;
        try {
        	values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
        } catch(SnmpProtocolException e) {
			if (log.isDebugEnabled())
				log.debug("getModel: " + "SnmpProtocolException getting pdu model. IP Address: " + ipAddress + e.getMessage());
        }        
        String pduModel = null;
        if (values!=null && values.size()!=0)
        	pduModel = values.get(KEY_TRIPP_LITE_MODEL);
        return pduModel;
    }

    /**
     * Walks the index, name and state columns of the outlet table and turns each successful row
     * into an Outlet. Returns null only when there is no session. Otherwise it returns an Outlets
     * container, which is empty when the walk yields nothing or only failed rows.
     */
    Outlets getOutlets(String ipAddress, Credentials credentials) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        
        if (m_snmpSession == null) {
            log.fatal("SNMP session not available!!!");
            return null;
        }
        if (log.isDebugEnabled())
            log.debug("getOutlets: collecting outlet info for " + ipAddress);
        
        Outlets outlets = new Outlets();
        
    	// A fresh Target is built on every call, so the version and timeout changes below affect
    	// only this walk.
    	Target target = SnmpUtils.credentialsToTarget(this.m_snmpSession, credentials, ipAddress);

    	// table walks on this device are done over SNMPv1 instead of SNMPv2c
    	if (target.getVersion() == SnmpConstants.version2c) {
        	if (log.isDebugEnabled())
        		log.debug("getOutlets: override v2 w/ v1 flag is enabled, switching SNMP version from SNMPv2 to SNMPv1");
        	// Only SNMPv2c is switched. Under SNMPv1 the walker uses GETNEXT rather than GETBULK,
        	// and other versions such as SNMPv3 are left as they are.
        	target.setVersion(SnmpConstants.version1);
    	}

    	// Uses the read timeout profile; setOutletState uses the write profile instead.
    	SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);
    	
        // Null lower and upper bounds make getTable walk every row of the three columns.
        TableUtils walker = SnmpUtils.getTableWalker(this.m_snmpSession);
        // walker uses GETBULK underneath when not on SNMPv1.
        List<?> results = walker.getTable(target, new OID[] { 
        		VB_OUTLET_INDEX.getOid(), 
        		VB_OUTLET_NAME.getOid(),
        		VB_OUTLET_STATE.getOid()}, null, null);
        // Each element is expected to be a TableEvent for one row. Other objects fail the
        // instanceof test and are skipped without a log entry or a count.
        if (results != null && results.size( ) > 0) {
            if (log.isDebugEnabled())
            	log.debug("getOutlets: results from getTable() are not null, results.size()=" + results.size());
            
            int tableEventCount = 0;
			Iterator<?> iterator = results.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof TableEvent) {
					++tableEventCount;
	                TableEvent event = (TableEvent)obj;
	                // Rows with a non-OK status are logged and skipped. The other rows in the list
	                // still become outlets.
	                if (event.getStatus() != TableEvent.STATUS_OK) {
	                	log.info("getOutlets: skipping TableEvent " + tableEventCount + ", status: " + event.getStatus() + ", errorMsg: " + event.getErrorMessage());
	                	continue;
	                }
	                
	                VariableBinding [] varBinds = event.getColumns();
	                if (varBinds != null) {
	                    if (log.isDebugEnabled())
	                    	log.debug("getOutlets: TableEvent " + tableEventCount + " has " + varBinds.length + " variable bindings");
	                    
	                    // read required values and store them in locals
	                    int outletIndex = -1;
	                    // Defaults for columns missing from a row: index -1 gives ordinal -1 and
	                    // label "O-1", the name stays null, and OUTLET_STATE_UNKNOWN suppresses
	                    // the switch sensor.
	                    String outletName = null;
	                    int outletState = OUTLET_STATE_UNKNOWN;

	                    // Columns are matched by OID prefix, not by their position in the array,
	                    // so the order of the row's bindings does not matter. Null bindings,
	                    // exception values, or bindings missing an OID or value are skipped one at
	                    // a time.
	                    for (VariableBinding vb : varBinds) {
                            if (vb == null) {
                                log.info("getOutlets: skipping NULL varbind...");
                                continue;
                            }
                            if (vb.isException()) {
                                log.info("getOutlets: skipping varbind in EXCEPTION state...");
                                continue;
                            }
                            if (vb.getOid() == null) {
                                log.error("getOutlets: variable binding missing oid!!!");
                                continue;
                            }
                            if (vb.getVariable() == null) {
                                log.error("getOutlets: variable binding for oid " + vb.getOid() + " missing variable!!!");
                                continue;
                            }

                            // OID.startsWith compares whole arcs, so a returned cell such as
                            // ...10.2.1.1.3 matches only the index column. The name column (arc 5)
                            // and state column (arc 2) differ in that last column arc.
                            if (vb.getOid().startsWith(VB_OUTLET_INDEX.getOid())) {
                                Variable variable = vb.getVariable();
                                if (variable != null) {
                                    outletIndex = variable.toInt();
    	                            if (log.isDebugEnabled())
    	                            	log.debug("getOutlets: outletIndex=" + outletIndex);
                                }
                            }
                            else if (vb.getOid().startsWith(VB_OUTLET_NAME.getOid())) {
                                Variable variable = vb.getVariable();
                                // An empty name is treated like a missing one and leaves
                                // outletName null.
                                if (variable != null && variable.toString( ) != null && variable.toString( ).length( ) > 0) {
                                	outletName = variable.toString( );
                                }
                            }
                            else if (vb.getOid().startsWith(VB_OUTLET_STATE.getOid())) {
                                Variable variable = vb.getVariable();
                                if (variable != null) {
                                	outletState = variable.toInt( );
                                }
                            }
                        }

	                    if (log.isDebugEnabled())
	                    	log.debug("getOutlets: create outlet with ordinal/index=" + outletIndex);
                        Outlet outlet = new Outlet( );
                        outlet.setOrdinal(outletIndex);
                        // The label is generated from the index; for example, index 3 gives
                        // ordinal 3 and label "O3".
                        outlet.setLabel("O"+outletIndex);	// set dummy label
                        outlet.setName(outletName);
                        
                        OutletSensors sensors = new OutletSensors( );
                        // A sensor is created for any non-zero state code. 2 maps to CLOSED and 1
                        // to OPEN, and any other code gives an available sensor with both possible
                        // states but no state set.
                        if (outletState != OUTLET_STATE_UNKNOWN) {
                            SwitchStateSensor sensor = new SwitchStateSensor( );
                            if (log.isDebugEnabled())
                            	log.debug("getOutlets: we have outlet state: " + outletState);
                            sensor.setAvailable(true);

                            PossibleStates pStates = new PossibleStates( );
                            pStates.addPossibleState("OPEN");
                            pStates.addPossibleState("CLOSE");
                            sensor.setPossibleStates(pStates);
                            if (outletState == OUTLET_STATE_ON) {
                                sensor.setState(SensorStateType.CLOSED);
                            }
                            else if (outletState == OUTLET_STATE_OFF) {
                                sensor.setState(SensorStateType.OPEN);
                            }
                            sensors.setSwitchStateSensor(sensor);
                        }
                        // Sensors are always attached, empty when the state was unknown, so each
                        // outlet carries a non-null OutletSensors.
                        outlet.setSensors(sensors);
                        
                        outlets.addOutlet(outlet);
	                }
	                else {
	                    // A row with no column array adds no outlet.
	                    log.warn("No VariableBindings associated with TableEvent " + tableEventCount);
 	                	continue;
	                }
	            }
			}
        }
        else {
        	// Null or empty walk results leave the container empty, and it is still returned
        	// rather than null.
        	log.warn("Table query response: returned null results");
        }
        
        if (log.isDebugEnabled( ))
        	log.debug("getOutlets: collected outlet info for " + outlets.getOutletCount() + " outlets");

        return outlets;
    }
    
	/**
	 * return env meter entries, PDU model specific
	 * 
	 * @param ipAddress
	 * @param credentials
	 * @return
	 */
    public List<EnvMeterEntry> collect(String ipAddress, Credentials credentials) {
        // Reads temperature and humidity in one GETNEXT request and builds up to two entries that
        // share one reading time. Temperature always gets ordinal and identifier 1 and humidity
        // gets 2, so with only humidity present the list holds one entry with ordinal 2.
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());	

        // Get varbind values for device
		VariableBinding[] varbinds = { VB_ENV_TEMP, VB_ENV_HUMIDITY };
		List<EnvMeterEntry> envMeters = new ArrayList<EnvMeterEntry>();
		Map<String, String> values = null;
        try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping,	PDU.GETNEXT, true);
        } catch(SnmpProtocolException e) {
            // A protocol failure becomes an empty map, which leads to an empty list and the info
            // log below.
            values = new HashMap<String, String>();
        }        
		
		if (values.size() > 0) {
			// One timestamp is taken for both entries, so temperature and humidity report the same
			// reading time.
			Date collectionTime = new Date(System.currentTimeMillis());
			if(values.get(KEY_ENV_TEMP) != null) {
				EnvMeterEntry envMeter = new EnvMeterEntry();
				envMeter.setReadingTime(collectionTime);
				// The entry is added to the list before its fields are set. The list holds the
				// same object, so the later setters still apply.
				envMeters.add(envMeter);
				envMeter.setOrdinal(1);
				envMeter.setIdentifier("1");
				envMeter.setName("Temperature");
				// Integer.parseInt throws NumberFormatException on text that is not a plain
				// integer, such as "23.5". This method does not catch it, so it reaches the
				// caller; the humidity value below behaves the same way.
				envMeter.setValue(Integer.parseInt(values.get(KEY_ENV_TEMP)));
				envMeter.setType(EnvMeterEntry.TEMP_SENSOR);
			}
			
			if(values.get(KEY_ENV_HUMIDITY) != null) {
				EnvMeterEntry envMeter = new EnvMeterEntry();
				envMeter.setReadingTime(collectionTime);
				envMeters.add(envMeter);
				envMeter.setOrdinal(2);
				envMeter.setIdentifier("2");
				envMeter.setName("Humidity");
				envMeter.setValue(Integer.parseInt(values.get(KEY_ENV_HUMIDITY)));
				envMeter.setType(EnvMeterEntry.HUMIDITY_SENSOR);
			}
		} else {
			log.info("Row size is not greater than 0");
		}
		
        return envMeters;
    }
    
    /**
     * Runs an SNMP set to change the outlet name and reads the name back to verify it.
     * 
     * @param ipAddress
     * @param credentials
     * @param outletId
     * @param outletName
     * @return true if the agent reports the requested name after the set
     * @throws SnmpProtocolException
     * @throws UnknownHostException
     */
    public boolean setOutletName(String ipAddress, Credentials credentials, int outletId, String outletName) 
    throws SnmpProtocolException, UnknownHostException
    {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        
        if (log.isDebugEnabled())
        	log.debug("setOutletName: setting outlet {0,Number} name to \"{1}\" on pdu {2}", new Object[] { outletId, outletName, ipAddress });
        
        // The set target is the name column plus the outlet id; for example, outlet 4 gives
        // ...850.100.1.10.2.1.5.4. The same OID is used for the read-back.
        OID oid = new OID(VB_OUTLET_NAME.getOid());
        oid.append(outletId);
        if (log.isDebugEnabled())
        	log.debug("setOutletName: using OID {0} as set target", new Object[] { oid });

        OctetString variable = new OctetString(outletName);
        if (log.isDebugEnabled())
        	log.debug("setOutletName: OctetString is \"{0}\"", new Object[] { variable.toString() });
        
        try {
            if (log.isTraceEnabled())
            	log.trace("Sending SNMP set to agent {0} target {1} value {2}", new Object[] { ipAddress, oid, variable });
        	m_snmpUtils.setOidValue(ipAddress, credentials, oid, variable);
        	try {
        		// Pauses 500 ms between the set and the read-back. An interrupt is only logged,
        		// and the read-back still happens.
        		Thread.sleep(500);
        	} catch (InterruptedException ex) {
        		log.warn("Thread interrupted during sleep between set and get operations");
        	}

        	if (log.isTraceEnabled())
            	log.trace("Sending SNMP get to agent {0} target {1} to verify the previous set request", new Object[] { ipAddress, oid });
    		// Reads the same cell back to confirm that the agent stored the name. A null result is
    		// logged and gives false.
    		Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, oid, oid.size());
    		if (var != null) {
    			// An exact match returns true at once. Otherwise, an octet string longer than the
    			// request may still match after space padding.
    			if (var.equals(variable) == false) {
    				if (log.isTraceEnabled()) {
    					log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
    					log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"", new Object[] { var.getSyntax(), var.getSyntaxString(), var.toString() });
    				}
    				if (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
    					OctetString varos = (OctetString)var;
    					// Pads the requested name with spaces to the returned length. For example,
    					// a request of "Rack" (4) and a returned "Rack    " (8) gives "Rack" plus
    					// 4 spaces, which is equal, so the result is true. A shorter reply, or one
    					// with other trailing characters, falls through to the warning and false.
    					if (varos.length() > variable.length()) {
    						// the agent may pad the name with trailing spaces
    						final StringBuilder oss = new StringBuilder(varos.length()).append(variable.toString());
    						for (int i = outletName.length(), j = varos.length(); i<j ; i++) {
    							oss.append(' ');
    						}
    						if (var.equals(new OctetString(oss.toString()))) {
    							return true;
    						}
    					}
    				}
    	        	log.warn("Attempted to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); requested name = \"{3}\" but the agent is reporting \"{4}\"", 
    	        			new Object[] { ipAddress, outletId, oid, outletName, var });
    			} else {
    				return true;
    			}
    		} else {
	        	log.warn("Attemped to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); the remote agent did not return value", 
	        			new Object[] { ipAddress, outletId, oid });
    		}
        } catch(SnmpProtocolException ex) {
        	// Both exception types are declared on the method but are caught here, so failures of
        	// the set or the get come back as false instead of being thrown.
        	log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] { ipAddress, ex.getMessage() });
        	if (log.isTraceEnabled()) {
        		log.trace(ex.getMessage(), ex);
        	}
        } catch(UnknownHostException ex) {
        	log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] { ipAddress, ex.getMessage() });
        	if (log.isTraceEnabled()) {
        		log.trace(ex.getMessage(), ex);
        	}
        }
        // Reached after a mismatch, a missing value or a caught exception.
        return false;
    }    
    
    /**
     * Sends one SET of requestedState to the outlet's control cell and waits for the asynchronous
     * answer for up to timeout × (retries + 1). It returns normally only when m_errorMessage is
     * still null and otherwise throws SnmpProtocolException carrying that text. It is synchronized
     * because the outcome fields are per instance, and two concurrent calls would overwrite each
     * other's result.
     */
    synchronized void setOutletState(String ipAddress, Credentials credentials, int outletId, int requestedState)
    throws UnknownHostException, SnmpProtocolException
	{
		final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		// A fresh lock for each call, so this call's listener wakes only this call's wait.
		final Object syncObj = new Object();

		if (log.isDebugEnabled())
			log.debug("setOutletState: ipAddress=" + ipAddress + " outletId=" + outletId + " requestedState=" + requestedState);

		// create anonymous class to receive response from target...
		ResponseListener listener = new ResponseListener() {
			// Called by the SNMP session when the request completes or fails. It records at most
			// one error message and then raises the flag, whatever the outcome.
			public void onResponse(ResponseEvent event) {
				ThreadLogger log = ThreadLogger.getLogger(TripLiteDataCollector.class);

				if (log.isDebugEnabled())
					log.debug("onResponse(set): inside onResponse()...");

				// extract PDU response from event
				PDU responsePDU = event.getResponse( );
				// A null response with no attached error is recorded as a timeout, using the same
				// text as the caller's own timeout path.
				if (responsePDU == null) {
					if (event.getError( ) == null) {
						log.error("onResponse: response PDU is null but no error associated with ResponseEvent, mapping error to SNMP_ERROR_TIMEOUT");
						m_errorMessage = "SNMP_ERROR_TIMEOUT"; // mimic Snmp4j
					} else {
						// ResponseEvent has an associated error
						log.error("onResponse: ResponseEvent has an associated error, text: " + event.getError( ).getMessage( ), event.getError( ));
						m_errorMessage = event.getError( ).getMessage( );
					}
				} else if (responsePDU.getErrorStatus( ) != PDU.noError) {
					// the target encountered a problem processing the PDU and
					// returned an SNMP error status
					m_errorMessage = SnmpErrorUtils.getPduErrorMessage(responsePDU.getErrorStatus( ));
				} else if (responsePDU.getType( ) != PDU.REPORT) {
					// SNMP v2c/v3 response PDU
					if (log.isDebugEnabled())
						log.debug("onResponse(set): Received PDU SET response: " + responsePDU);

					// scan the response to look for exception(s)...
					VariableBinding[] varBindings = responsePDU.toArray( );
					// Only the first binding that carries an exception value, such as
					// noSuchObject, noSuchInstance or endOfMibView, sets the message, and the scan
					// then stops.
					int count = varBindings.length;
					for (int index = 0; index < count; index++) {
						VariableBinding vb = varBindings[index];
						if (vb.isException( )) {
							m_errorMessage = SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax( ));
							break;
						}
					}
				} else {
					if (log.isDebugEnabled())
						log.debug("onResponse: Received PDU REPORT: " + responsePDU);
					// A REPORT PDU is the SNMPv3 way of signalling a problem such as a bad user or
					// an unknown engine, so it is always treated as a failure.
					m_errorMessage = SnmpErrorUtils.getSnmpv3ReportErrorMessage(responsePDU);
				}

				// Set after the error message and just before the notify, so a waiter that sees the
				// flag true also sees this response's outcome, and one whose wait ran out first
				// reports the timeout.
				synchronized (syncObj) {
					m_responseReceived = true;
					syncObj.notifyAll( );
				}
			}
		};

		// confirm target address resolves
		try {
			// Resolves the address only so that an unresolvable host fails before any PDU is
			// built. The exception is logged and rethrown, and the resolved string is discarded.
			InetAddress.getByName(ipAddress).getHostAddress( );
		} catch (UnknownHostException e) {
			log.error("Unable to resolve IP address " + ipAddress);
			throw e;
		}

		// send SET PDU
		PDU pdu;
		OID stateChangeOid;
		
		Target target = SnmpUtils.credentialsToTarget(this.m_snmpSession, credentials, ipAddress);
		// Timeout and retries come from the write profile. The check below may replace the
		// timeout.
		SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_WRITE);
		
		// requests other than plain on/off get a longer timeout
		if (requestedState != OUTLET_STATE_ON
				&& requestedState != OUTLET_STATE_OFF) {
			// Example: requestedState 3 gives a per-try timeout of 10000 ms, and with 1 retry the
			// wait below lasts up to 10000 × 2 = 20000 ms.
			target.setTimeout(DEFAULT_CYCLE_TIMEOUT);
		}

		Variable variable = new Integer32(requestedState);
		if (log.isDebugEnabled())
			log.debug("setOutletState: Integer32 variable value= " + variable.toString( ));
		stateChangeOid = new OID(VB_OUTLET_CONTROL_STATE.getOid( ));
		// The control column plus the outlet id; for example, outlet 2 targets
		// ...850.100.1.10.2.1.4.2.
		stateChangeOid.append(outletId);

		// DefaultPDUFactory picks the PDU class that matches the target's version, for example a
		// ScopedPDU for SNMPv3.
		pdu = DefaultPDUFactory.createPDU(target, PDU.SET);
		pdu.add(new VariableBinding(stateChangeOid, variable));

		try {
			// set up synchronization data structures
			m_responseReceived = false;
			m_errorMessage = null;

			// Asynchronous send with no user handle. The outcome arrives only through the listener
			// defined above.
			m_snmpSession.send(pdu, target, null, listener);
			// sleep until we receive response or SNMP timeout period elapses...
			if (log.isDebugEnabled())
				log.debug("setOutletState: back from sending PDU request, sleeping for max of " + target.getTimeout( ) * (target.getRetries( ) + 1) + "ms to allow time for target to respond...");
			// Testing the flag under the lock before waiting covers a response that arrives before
			// this thread reaches wait(). The listener can only notify after taking the same lock,
			// so either the flag is already true here or the notify arrives while this thread
			// waits. The flag is tested again under the lock, so a flag seen true comes with the
			// outcome the listener recorded before it.
			synchronized (syncObj) {
				if (!m_responseReceived)
					syncObj.wait(target.getTimeout( ) * (target.getRetries( ) + 1));
				if (m_responseReceived == false) {
					m_errorMessage = "SNMP_ERROR_TIMEOUT"; // mimic Snmp4j
				}
			}
			// Cancelling removes the pending request from the session, so an answer that arrives
			// after a timeout does not reach this listener.
			m_snmpSession.cancel(pdu, listener);
		} catch (IOException e) {
			log.error("Failed to send PDU, reason: " + e.getLocalizedMessage( ));
			// A send failure records its message as the reason. The check below then reports it by
			// throwing.
			m_errorMessage = e.getLocalizedMessage( );
		} catch (InterruptedException e) {
			log.info("Interrupted while waiting for response: ", e);
			// An interrupted wait carries no message, and a null one would read as success.
			m_errorMessage = e.toString( );
			m_snmpSession.cancel(pdu, listener);
		}
		
		// Null means success. Any text, including the timeout marker, becomes an
		// SnmpProtocolException for the caller.
		if (m_errorMessage == null)
			log.info("SNMP set succeeded on " + ipAddress + " for OID " + stateChangeOid.toString( ));
		else {
			log.info("SNMP set failed on " + ipAddress + " for OID " + stateChangeOid.toString( ) + ", reason: " + m_errorMessage);
			throw new SnmpProtocolException(m_errorMessage);
		}
	}
}
