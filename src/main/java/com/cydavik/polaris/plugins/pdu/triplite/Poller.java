/*
 * Polls a PDU over SNMP and turns its answers into a PduDescriptor. doPoll resolves the target's
 * IP address and model, picks credentials, and lets the model name reported by the device replace
 * the stored one. It then asks getDynamicPduDescriptor for a skeleton: the bundled static XML
 * template plus one inlet, the collected outlets and the environmental probes. doPoll then queries
 * the device again, and populatePduDescriptor fills that skeleton in place with identity fields
 * and readings. A model and firmware check picks one of two sets of system-level keys, and the
 * build pass and the fill pass must make the same choice so that the meters created match the keys
 * read.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.HumidityMeter;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.PowerFactorMeter;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;
import com.cydavik.polaris.data.pdudescriptor.VoltageMeter;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.MeterReadingUnit;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.OutletType;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class has no instance fields, and each call creates its own TripLiteDataCollector, so no
 * state from one poll is kept in this class for the next.
 */
public class Poller extends AbstractPduPoller {

	/**
	 * Pushed onto the ThreadLogger prefix stack for the length of each public entry point and
	 * popped in its finally block.
	 */
	private final static String LOG4J_CATEGORY = "Polaris.TripLite.Plugin";
	// For default model support
	final static String PDU_DEFAULT_MODEL_NAME = "TripLite-Default";

	// PDU real values support
	private final static String REAL_VALUES_MODEL_FIRST = "PDU3VN";
	/**
	 * A model name containing either substring, together with firmware at or above
	 * REAL_VALUES_FIRMWARE_VERSION, selects the key set "Output Power Total", "Output Current N"
	 * and "Output Voltage N". Any other model uses the ups* keys. The match uses contains, so
	 * longer model names that include either substring also qualify.
	 */
	private final static String REAL_VALUES_MODEL_SECOND = "PDU3VSR";
	/**
	 * Base version for isFirmwareGreaterThanOrEqualTo. For example, "12.04.0060" qualifies and
	 * "12.03.9999" does not.
	 */
	private static final String REAL_VALUES_FIRMWARE_VERSION = "12.04.0055";

	/**
	 * Status starts as Unknown and is set on every normal return. It is Failed when there is no
	 * model name or no descriptor, and Failed_NoCredentials when no usable credential is found. It
	 * is Success both after a full poll and when the device returned no system values; in that
	 * case the descriptor is marked LOSTCOMM. Exceptions thrown by the collector are not caught
	 * here.
	 */
	@Override
	public PollResults doPoll(Identity target) {
		// Paired with popPrefix in the finally block, so each early return below still restores
		// the previous prefix.
		ThreadLogger.pushPrefix( Poller.LOG4J_CATEGORY);
		
		PollResults results = new PollResults();
		// Default status, kept only if a path below leaves without setting one.
		results.setPollStatus(Constants.PollStatusEnum.Unknown);
		try {
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String targetIPAddress = identityFactory.getIpAddress(target);
			
			{
				// The block scope keeps this logger local to the start-up message.
				ThreadLogger log = ThreadLogger.getLogger(this.getClass());			
				log.info("Starting doPoll() [this=" + this.toString() + "] for target " + target.toString() +
						 " : " + targetIPAddress);
			}
					
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			
			String strModel = identityFactory.getModelName(target);
			
			// The model name is needed to pick the static XML template, so the poll cannot go on
			// without it.
			if ( strModel == null ) {
				ThreadLogger.getLogger(this.getClass()).error("Failed to perform poll of system " + target.toString() + " reason: Unable to retrieve model name");
				results.setPollStatus(Constants.PollStatusEnum.Failed);
				return results;			
			}
			
			Credentials credentials = null; 			
			try {
				// An SNMPv3 account takes priority, and the plain SNMP account is tried only when
				// no v3 account is found. A persistence error in either lookup is logged and
				// leaves credentials null, which then ends in the no-credentials failure below.
				credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, target);
				if (credentials == null)
					credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, target);
			} catch (PluginApiPersistenceException e) {
				ThreadLogger.getLogger(this.getClass()).error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", e);
			}
			// A credential object that has no user name is treated the same as a missing one.
			if (credentials == null || credentials.getUserName() == null) {
				ThreadLogger.getLogger(this.getClass()).error("Failed to perform poll of system " + target.toString() + " reason: Failed to retrieve SNMP credentials");
				results.setPollStatus(Constants.PollStatusEnum.Failed_NoCredentials);
				return results;				
			}
			
			ThreadLogger.getLogger(this.getClass()).info("doPoll: successfully retrieved credentials for system " + target.toString());
			
			// Prefer the model name reported by the PDU itself over the stored one
			TripLiteDataCollector dataCollector = new TripLiteDataCollector();			
			// A non-null model that differs from the stored one replaces it. The replaced name
			// then drives the template choice, the real-values check and the SNMP.ModelName
			// property. strModel is known to be non-null here, so compareTo cannot fail on it.
			String strUpdatedModelName = dataCollector.getModel(targetIPAddress,credentials);
			if ( strUpdatedModelName != null && strUpdatedModelName.compareTo(strModel) != 0 ) {
				strModel = strUpdatedModelName;
			}
			
			ThreadLogger.getLogger(this.getClass()).info("doPoll: calling getDynamicPduDescriptor()...");
			// getDynamicPduDescriptor repeats the credential lookup and the firmware, system,
			// outlet and sensor queries on its own. The values collected later in this method are
			// the ones stored as readings.
			PduDescriptor descriptor = getDynamicPduDescriptor(strModel, target);
			
			if (descriptor == null) {
				ThreadLogger.getLogger(this.getClass()).error("Failed to perform poll of system " + target.toString() + " reason: Failed to retrieve system's PduDescriptor");
				results.setPollStatus(Constants.PollStatusEnum.Failed);
				return results;				
			}
			
			ThreadLogger.getLogger(this.getClass()).info("doPoll: Have base PDU descriptor, manufacturer: " + descriptor.getUnit().getManufacturer() + ", model: " + descriptor.getUnit().getModel());

			// A second collector instance; the first one was used only for the model query.
			TripLiteDataCollector triliteDC = new TripLiteDataCollector();					
			ThreadLogger.getLogger(this.getClass()).info("doPoll: fetching system-level data...");
			String firmwareVersion = triliteDC.getFirmwareVersion(targetIPAddress, credentials);
			// Must agree with the same check inside getDynamicPduDescriptor, because that pass
			// decided which meter objects exist and populateInletInfo reads the key set chosen
			// here. Both checks use strModel and the firmware read from the device.
			boolean realValuesPDU = isCustomPDU(strModel, firmwareVersion); 
			Map<String, String> valueMap;
			if(realValuesPDU) {
				valueMap = triliteDC
					.collectSystemLevelInfoReal(targetIPAddress, credentials);
				} else {
				valueMap = triliteDC
					.collectSystemLevelInfo(targetIPAddress, credentials);
			}
			
			
			// A null or empty map is treated as lost communication rather than a failed poll. The
			// status is Success, and the descriptor is returned with only its IP address and the
			// LOSTCOMM status set.
			if (valueMap == null || valueMap.size() <= 0) {
				ThreadLogger.getLogger(this.getClass()).error("Failed to collect system info for PDU " + targetIPAddress + " reason: No values returned for SNMP request");
				results.setPollStatus(Constants.PollStatusEnum.Success);
				descriptor.getUnit().setIpAddress(targetIPAddress);
				descriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
				results.setPduDescriptor(descriptor);
				return results;				
			}
			
			// get outlet data from PDU
			Outlets dataCollectedOutlets = null;
			ThreadLogger.getLogger(this.getClass()).info("doPoll: outlet data....");
			// Missing outlets only produce a warning. populatePduDescriptor skips outlet updates
			// when this is null.
			dataCollectedOutlets = triliteDC.getOutlets(targetIPAddress, credentials);				
			if(dataCollectedOutlets == null || dataCollectedOutlets.getOutletCount() == 0) {
				ThreadLogger.getLogger(this.getClass()).warn("Failed to retrieve outlet info from " + targetIPAddress + ", proceeding with populating PDU descriptor");
			}
			
			
			ThreadLogger.getLogger(this.getClass()).info("doPoll: environmenal sensor data....");
			// A null sensor list is handled the same way: the poll goes on and probe readings are
			// skipped.
			List<EnvMeterEntry> sensorMetersData = triliteDC.collect(targetIPAddress, credentials);
			if ( sensorMetersData == null) {
				ThreadLogger.getLogger(this.getClass()).warn("Failed to retrieve environmenal sensor info from " + targetIPAddress + ", proceeding with populating PDU descriptor");
			}
						
			// Writes the poll time, the OK status, identity fields and readings into the
			// descriptor object in place.
			populatePduDescriptor(target, strModel, descriptor, valueMap, dataCollectedOutlets, sensorMetersData, realValuesPDU);
			results.setPduDescriptor(descriptor);
				
			results.setPollStatus(Constants.PollStatusEnum.Success);
			
			ThreadLogger.getLogger(this.getClass()).debug("doPoll: "
					+ "Successfully completed poll for PDU w/ IP address "
					+ targetIPAddress);

		} 
		finally {
			// Runs on every exit, including the early returns and any exception.
			ThreadLogger.popPrefix();
		}
		
		return results;
	}

	@Override
	public PollResults doReadingsOnlyPoll(Identity target) {
		// Readings-only polls are not supported, so callers get null instead of a PollResults.
		ThreadLogger.getLogger(Poller.class).error("Plugin does not support 'readings-only' polls");
		return null;
	}
	
	//Build inlet table dynamically
	private void addInletsToDynamicPduDescriptor(PduDescriptor descriptor, Map<String, String> systemInfoMap, boolean realValuesPDU) {

		// Builds one inlet labelled I1 with up to three line poles and a final ground pole, and
		// replaces any inlets the template had. A pole for line N is added when its current key or
		// its voltage key is present, and it gets only the meters whose keys are present. The
		// real-values branch adds an active power meter when "Output Power Total" exists. The
		// other branch adds active, apparent and power-factor meters when "upsInputNumLines"
		// exists. Example: with only current 1, voltage 1 and current 2 present, pole 1 gets both
		// meters, pole 2 gets a current meter, and the ground pole follows.
		Inlets dynamicInlets = new Inlets();
			// Single inlet, ordinal hardcoded to 1
			Inlet dynamicInlet = new Inlet();
			dynamicInlet.setOrdinal(1);
			dynamicInlet.setLabel("I1");
			dynamicInlet.setType(InletType.UNKNOWN);
			InletPoles dynamicPoles = new InletPoles();
			int poleCounter = 1;
		if(realValuesPDU) {
			
			//Build Inlet Meters
			if ( systemInfoMap.get("Output Power Total") != null) {
				InletMeters dynamicInletMeters = new InletMeters();
				
				ActivePowerMeter activePower = new ActivePowerMeter();
				// Two decimal digits for the fractional value parsed from "Output Power Total".
				activePower.setDecimalDigits(2);
				
				// In this branch the meter is marked available at build time. In the ups branch,
				// availability is set only when readings are filled in.
				activePower.setAvailable(true);
				activePower.setUnit(MeterReadingUnit.WATT);
				
				dynamicInletMeters.setActivePowerMeter(activePower);
				dynamicInlet.setMeters(dynamicInletMeters);
			}
			
			// Output Current 1 & Output Voltage 1
			if((systemInfoMap.get("Output Current 1") != null) ||
				(systemInfoMap.get("Output Voltage 1")!= null))
			{
				// populateInletInfo later finds this pole by its line identifier, not by its
				// number.
				InletPole inletPole = PduDescriptorHelper.createInletPole(poleCounter);
				poleCounter ++;
				InletPoleMeters inletPoleMeters = new InletPoleMeters();
				
				// Output Current 1
				if ( systemInfoMap.get("Output Current 1") != null) {
					inletPoleMeters.setCurrentMeter( PduDescriptorHelper.createCurrentMeter());
					// setMeters is called in each inner branch with the same object. Because the
					// outer condition needs at least one key, every pole created here ends up with
					// meters.
					inletPole.setMeters(inletPoleMeters);
				}
				
				//Output Voltage 1
				if ( systemInfoMap.get("Output Voltage 1") != null) {
					inletPoleMeters.setVoltageMeter( PduDescriptorHelper.createVoltageMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				dynamicPoles.addPole(inletPole);
			}
			
			// Output Current 2 & Output Voltage 2
			if((systemInfoMap.get("Output Current 2") != null) ||
				(systemInfoMap.get("Output Voltage 2")!= null))
			{
				InletPole inletPole = PduDescriptorHelper.createInletPole(2);
				poleCounter ++;
				InletPoleMeters inletPoleMeters = new InletPoleMeters();
				
				// Output Current 2
				if ( systemInfoMap.get("Output Current 2") != null) {
					inletPoleMeters.setCurrentMeter( PduDescriptorHelper.createCurrentMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				//Output Voltage 2
				if ( systemInfoMap.get("Output Voltage 2") != null) {
					inletPoleMeters.setVoltageMeter( PduDescriptorHelper.createVoltageMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				dynamicPoles.addPole(inletPole);
			}
			
			// Output Current 3 & Output Voltage 3
			if((systemInfoMap.get("Output Current 3") != null) ||
				(systemInfoMap.get("Output Voltage 3")!= null))
			{
				InletPole inletPole = PduDescriptorHelper.createInletPole(3);
				poleCounter ++;
				InletPoleMeters inletPoleMeters = new InletPoleMeters();
				
				// Output Current 3
				if ( systemInfoMap.get("Output Current 3") != null) {
					inletPoleMeters.setCurrentMeter( PduDescriptorHelper.createCurrentMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				//Output Voltage 3
				if ( systemInfoMap.get("Output Voltage 3") != null) {
					inletPoleMeters.setVoltageMeter( PduDescriptorHelper.createVoltageMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				dynamicPoles.addPole(inletPole);
			}
		} else {
			//Build Inlet Meters
			if ( systemInfoMap.get("upsInputNumLines") != null) {
				// The ups-branch meters depend on "upsInputNumLines" because populateInletInfo
				// picks the active power formula from it.
				InletMeters dynamicInletMeters = new InletMeters();
				
				ActivePowerMeter activePower = new ActivePowerMeter();
				activePower.setDecimalDigits(2);
				
				// Apparent power later gets the same number as active power. The power-factor
				// meter never gets a reading in this class.
				ApparentPowerMeter apparentPower = new ApparentPowerMeter();
				apparentPower.setDecimalDigits(2);
						
				PowerFactorMeter powerFactor = new PowerFactorMeter();
				powerFactor.setDecimalDigits(2);
						
				dynamicInletMeters.setActivePowerMeter(activePower);
				dynamicInletMeters.setApparentPowerMeter(apparentPower);
				dynamicInletMeters.setPowerFactorMeter(powerFactor);

				dynamicInlet.setMeters(dynamicInletMeters);
			}
			
			// upsOutputCurrent1 & upsOutputVoltage1
			if((systemInfoMap.get("upsOutputCurrent1") != null) ||
				(systemInfoMap.get("upsOutputVoltage1")!= null))
			{
				// Same pole pattern as the real-values branch, here keyed by upsOutputCurrentN and
				// upsOutputVoltageN.
				InletPole inletPole = PduDescriptorHelper.createInletPole(1);
				poleCounter ++;
				InletPoleMeters inletPoleMeters = new InletPoleMeters();
				
				// upsOutputCurrent1
				if ( systemInfoMap.get("upsOutputCurrent1") != null) {
					inletPoleMeters.setCurrentMeter( PduDescriptorHelper.createCurrentMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				//upsOutputVoltage1
				if ( systemInfoMap.get("upsOutputVoltage1") != null) {
					inletPoleMeters.setVoltageMeter( PduDescriptorHelper.createVoltageMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				dynamicPoles.addPole(inletPole);
			}
			
			// upsOutputCurrent2 & upsOutputVoltage2
			if((systemInfoMap.get("upsOutputCurrent2") != null) ||
				(systemInfoMap.get("upsOutputVoltage2")!= null))
			{
				InletPole inletPole = PduDescriptorHelper.createInletPole(2);
				poleCounter ++;
				InletPoleMeters inletPoleMeters = new InletPoleMeters();
				
				// upsOutputCurrent2
				if ( systemInfoMap.get("upsOutputCurrent2") != null) {
					inletPoleMeters.setCurrentMeter( PduDescriptorHelper.createCurrentMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				//upsOutputVoltage2
				if ( systemInfoMap.get("upsOutputVoltage2") != null) {
					inletPoleMeters.setVoltageMeter( PduDescriptorHelper.createVoltageMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				dynamicPoles.addPole(inletPole);
			}
			
			// upsOutputCurrent3 & upsOutputVoltage3
			if((systemInfoMap.get("upsOutputCurrent3") != null) ||
				(systemInfoMap.get("upsOutputVoltage3")!= null))
			{
				InletPole inletPole = PduDescriptorHelper.createInletPole(3);
				poleCounter ++;
				InletPoleMeters inletPoleMeters = new InletPoleMeters();
				
				// upsOutputCurrent3
				if ( systemInfoMap.get("upsOutputCurrent3") != null) {
					inletPoleMeters.setCurrentMeter( PduDescriptorHelper.createCurrentMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				
				//upsOutputVoltage3
				if ( systemInfoMap.get("upsOutputVoltage3") != null) {
					inletPoleMeters.setVoltageMeter( PduDescriptorHelper.createVoltageMeter());
					inletPole.setMeters(inletPoleMeters);
				}
				dynamicPoles.addPole(inletPole);
			}
	
		}
		
		// The ground pole is always added as number 4, even when fewer line poles exist.
		// populateInletInfo skips GND poles.
		InletPole inletPole = PduDescriptorHelper.createInletPole(4, PoleLabel.GND, LineIdentifiers.GND);
		dynamicPoles.addPole(inletPole);
		
		dynamicInlet.setPoles(dynamicPoles);
		dynamicInlets.addInlet(dynamicInlet);
		// Overwrites the template's inlet set with the one built here.
		descriptor.setInlets(dynamicInlets);
	}
	
	//Build outlets dynamically
	private void addOutletsToDynamicPduDescriptor(PduDescriptor descriptor, Outlets dataCollectedOutlets) {

		// Copies the ordinal, label and name of each collected outlet and sets the type to
		// UNKNOWN. A fresh SwitchStateSensor is added only when the collected outlet had one, so
		// populateOutletInfo later has a sensor to fill for exactly those outlets. When nothing
		// was collected, the template's outlets stay as they are.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		//Do not proceed if there is missing information
		if (dataCollectedOutlets == null || dataCollectedOutlets.getOutletCount() == 0) {
			log.info("addOutletsToDynamicPduDescriptor: No " +
					 "collected outlet info to add, skipping...");
			return;
		}
		
		//Build Dynamic Outlets	
		Outlets dynamicOutlets = new Outlets();
		
		for (Iterator<Outlet> iter = dataCollectedOutlets.getOutlet().iterator(); iter.hasNext();)
		{
			Outlet dataCollectedOutlet = iter.next();
			Outlet dynamicOutlet = new Outlet();
			dynamicOutlet.setOrdinal(dataCollectedOutlet.getOrdinal());
			dynamicOutlet.setLabel(dataCollectedOutlet.getLabel());
			// The outlet type is not collected, so every built outlet gets UNKNOWN.
			dynamicOutlet.setType(OutletType.UNKNOWN);
			dynamicOutlet.setName(dataCollectedOutlet.getName());
			if ( (dataCollectedOutlet.getSensors() != null) && (dataCollectedOutlet.getSensors().getSwitchStateSensor() !=  null)) {

				OutletSensors descriptorOutletSensors = new OutletSensors();
				// The sensor starts empty, and populateOutletInfo copies the state into it later.
				SwitchStateSensor descriptorSwitchStateSensor = new SwitchStateSensor();
				descriptorOutletSensors.setSwitchStateSensor(descriptorSwitchStateSensor);
				dynamicOutlet.setSensors(descriptorOutletSensors);
				
			} 
			dynamicOutlets.addOutlet(dynamicOutlet);
		}
		
		// Replaces the template's outlets with the ones built here.
		descriptor.setOutlets(dynamicOutlets);
	}
	
	//Build environmental sensors dynamically
	private void addEnvMeterToDynamicPduDescriptor(PduDescriptor descriptor, List<EnvMeterEntry> allEnvMeters) {
		// Creates one probe per entry, in list order, with a temperature meter, a humidity meter
		// or both, as the entry's flags say. A null or empty list leaves the template's probes
		// untouched. The order matters because populateEnvMeters pairs probes with entries by
		// position.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (allEnvMeters == null || descriptor == null)
			return;
		if( allEnvMeters.size() > 0) {
			if (log.isDebugEnabled()) {
				log.debug("envMeterEntries Number = " + allEnvMeters.size());
			}
			
			EnvironmentalProbes environmentalProbes = new EnvironmentalProbes();
			for (EnvMeterEntry envMeterEntry : allEnvMeters) {
				EnvironmentalProbeMeters environmentalProbeMeters = new EnvironmentalProbeMeters();
				if(envMeterEntry.isTempSensor()) {
					TemperatureMeter tm = new TemperatureMeter();
					
					// Two decimal digits, as for the other meters built in this class.
					tm.setDecimalDigits(2);
					environmentalProbeMeters.setTemperatureMeter(tm);
					if (log.isDebugEnabled()) {
						log.debug("Added Temp EnvMeterEntry");
					}
				}
				if(envMeterEntry.isHumiditySensor()) {
					HumidityMeter hm = new HumidityMeter();
					
					hm.setDecimalDigits(2);
					environmentalProbeMeters.setHumidityMeter(hm);
					if (log.isDebugEnabled()) {
						log.debug("Added Humidity EnvMeterEntry");
					}
				}
				EnvironmentalProbe environmentalProbe = new EnvironmentalProbe();
				environmentalProbe.setOrdinal(envMeterEntry.getOrdinal());
				environmentalProbe.setName(envMeterEntry.getName());
				// The probe label comes from the entry's identifier, not from its name.
				environmentalProbe.setLabel(envMeterEntry.getIdentifier());
				environmentalProbe.setMeters(environmentalProbeMeters);
				environmentalProbes.addEnvironmentalProbe(environmentalProbe);
			}
			// Replaces any probes the template had.
			descriptor.setEnvironmentalProbes(environmentalProbes);
			}
		
	}
	
	// build pdu descriptor dynamically
	@Override
	public PduDescriptor getDynamicPduDescriptor(String model, Identity target) {
		// Starts from the static template for the model and then rebuilds it from live SNMP
		// queries. Inlets are always rebuilt once system info is available. Outlets and
		// environmental probes are rebuilt only when the device returned some. The phase type is
		// filled in if the template lacks it. Returns null when there is no template or no
		// credentials, and the bare template when system info is empty.
		ThreadLogger.pushPrefix(Poller.LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: generating dynamic PDU " +
						 "descriptor for model " + model);
			}

			// May be the default-model template when no model-specific XML exists.
			PduDescriptor descriptor = getStaticPduDescriptor(model);
			
			if(descriptor == null) {
				log.error("Failed to unmarshall static PDU descriptor XML file for model: " + model);
				return null;
			}
			
			Credentials credentials = null; 			
			try {
				// Same v3-then-SNMP order as doPoll. Unlike doPoll, a credential with a null user
				// name is accepted here.
				credentials = AbstractAccountFactory.getInstance().getCredentials(AccountFactory.AccountType.SNMPV3, target);
				if (credentials == null)
					credentials = AbstractAccountFactory.getInstance().getCredentials(AccountFactory.AccountType.SNMP, target);
			} catch (PluginApiPersistenceException e) {
				log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", e);
			}
			if (credentials == null) {
				log.error("Failed to retrieve credentials.");
				return null;				
			}
			log.info("getDynamicPduDescriptor: successfully retrieved credentials for system " + target.toString());			
			
			String targetIPAddress = AbstractIdentityFactory.getInstance().getIpAddress(target);
			TripLiteDataCollector triliteDC = new TripLiteDataCollector();					
			String firmwareVersion = triliteDC.getFirmwareVersion(targetIPAddress, credentials);
			// Chooses the key set, and so which meters addInletsToDynamicPduDescriptor creates;
			// doPoll repeats this check before reading values.
			boolean realValuesPDU = isCustomPDU(model, firmwareVersion); 
			Map<String, String> systemInfoMap;
			if(realValuesPDU) {
				systemInfoMap = triliteDC.collectSystemLevelInfoReal(targetIPAddress, credentials);
			} else {
				systemInfoMap = triliteDC.collectSystemLevelInfo(targetIPAddress, credentials);
			}
			
			if (systemInfoMap == null || systemInfoMap.size() == 0) {
				log.error("getDynamicPduDescriptor: "
						+ "Failed to retrieve system-level information");
				// Returns the template without dynamic inlets, outlets or probes. doPoll still
				// fills this descriptor if its own query succeeds.
				return descriptor;
			}
			
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
			}
			
			addInletsToDynamicPduDescriptor(descriptor, systemInfoMap, realValuesPDU);
			
			// A null or empty result leaves the template's outlets in place, because
			// addOutletsToDynamicPduDescriptor returns early.
			Outlets dataCollectedOutlets = triliteDC.getOutlets(targetIPAddress, credentials);
			if(dataCollectedOutlets == null || dataCollectedOutlets.getOutletCount() == 0) {
				log.warn("Failed to retrieve outlet info from " + targetIPAddress + ", proceeding with dynamic PDU descriptor generation");
			}
			
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
			}
			addOutletsToDynamicPduDescriptor(descriptor, dataCollectedOutlets);
			
			// A null list leaves the template's probes in place, because
			// addEnvMeterToDynamicPduDescriptor returns early.
			List<EnvMeterEntry> sensorMetersData = triliteDC.collect(targetIPAddress, credentials);
			if ( sensorMetersData == null) {
				log.warn("Failed to retrieve environmenal sensor info from " + targetIPAddress + ", proceeding with populating PDU descriptor");
			}
						
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding env probes to dynamic PDU descriptor...");
			}
			
			addEnvMeterToDynamicPduDescriptor(descriptor, sensorMetersData);
			
			// set the phase type if it was not set in the staticTemplate
			if (descriptor.getUnit().getPhase() == null) {
				// The phase is derived from the inlet poles built above, so this must run after
				// addInletsToDynamicPduDescriptor.
				descriptor.getUnit().setPhase(AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(descriptor));
			}
			return descriptor;
			
		}
		finally {
			ThreadLogger.popPrefix();
		}
	}
	/*
	 * Compares the dot-separated versions token by token. Returns true if fw is
	 * greater than or equal to baseFW, false if fw is smaller or has fewer tokens.
	 */	
	public boolean isFirmwareGreaterThanOrEqualTo(String baseFW, String fw) {
		// Tokens made of digits are compared as numbers, others as strings. Example: against base
		// "12.04.0055", "12.04.0060" is true at the third token (55 < 60), "12.03.9999" is false at
		// the second token, and "9.10.0001" is false at the first.
		String[] baseFWTokens = baseFW.split("\\.");
		// Both strings are split on literal dots. A null baseFW or fw would throw here, which is
		// why isCustomPDU checks the firmware for null first.
		String[] fwTokens = fw.split("\\.");
		// greater holds the answer and decided records that a differing token was found; without
		// decided, a tie could not be told apart from fw being smaller.
		boolean greater = false;
		boolean decided = false;
		
		// The loop runs over the base tokens only. Once all of them match, extra fw tokens are
		// ignored, so "12.04.0055.1" counts as equal to the base and returns true.
		for(int i=0; i<baseFWTokens.length; i++) {
			String tokeni = baseFWTokens[i];
			if(i<fwTokens.length) {
				String fwTokeni = fwTokens[i];
				// BigInteger lets digit runs of any length be compared without overflow and
				// ignores leading zeros, so "0055" equals "55". A positive order means the base
				// token is larger. Mixed tokens compare as strings, so "0055" is smaller than
				// "0055a" and fw is then greater.
				int order = tokeni.matches("\\d+") && fwTokeni.matches("\\d+")
						? new BigInteger(tokeni).compareTo(new BigInteger(fwTokeni)) : tokeni.compareTo(fwTokeni);
				if(order > 0) {
					decided = true;
					break;
				} else if(order < 0) {
					greater = true;
					decided = true;
					break;
				} 
				// continue for loop when tokeni and fwTokeni are identical
			} else {
				// fw ran out of tokens before any difference, e.g. "12.04" against "12.04.0055",
				// so it counts as older.
				return false;
			}
		}
		// if both strings are the same, return true
		if(decided) {
			return greater;
		}
		// Every base token matched, so fw is equal to the base.
		return true;
	}
	
	/**
	 * True only when the model contains either substring, the firmware is non-null and the
	 * firmware is at or above the base version. A null firmware, as when the device gave no
	 * answer, selects the ups key set.
	 */
	private boolean isCustomPDU(String model, String firmwareVersion) {		

		if(model != null && (model.contains(REAL_VALUES_MODEL_FIRST) || (model.contains(REAL_VALUES_MODEL_SECOND)))&&
				firmwareVersion != null && isFirmwareGreaterThanOrEqualTo(REAL_VALUES_FIRMWARE_VERSION, 
				firmwareVersion)){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public PduDescriptor getStaticPduDescriptor(String model) {
		// Uses the factory's cached descriptor for the model when one exists. Otherwise it loads
		// pduDescriptors/<model>.xml from the classpath, then the default model's XML, and passes
		// the stream to updateStaticPduDescriptorCacheFromStream under the requested model name.
		// Returns null when neither resource exists.
		ThreadLogger.pushPrefix(Poller.LOG4J_CATEGORY);		
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			PduDescriptorFactory pduDescriptorFactory = AbstractPduDescriptorFactory.getInstance();
			PduDescriptor descriptor = pduDescriptorFactory.getCachedStaticPduDescriptor(model);
			if (descriptor == null) {
				InputStream inStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + model + ".xml");
				if (inStream == null) {
					// A missing model-specific file is expected for unlisted models, so it is
					// logged at info level before the default is tried.
					log.info("Plugin does not contain a PDU descriptor XML document for model " + model + ", checking for default descriptor");
					inStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + PDU_DEFAULT_MODEL_NAME + ".xml");
					if ( inStream == null) {
						log.error("Plugin does not contain a PDU descriptor XML document for model " + PDU_DEFAULT_MODEL_NAME);
					} else {
						log.warn("Using default PDU descriptor for PDU model " + model);
					}
				}
				if ( inStream != null) {
					descriptor = AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(model, inStream);
				}
			
			}
			// set model name for a default model
			//
			if (descriptor != null && descriptor.getUnit().isIsDefaultModel()) {
				// A template flagged as default takes the requested model name. This also runs for
				// descriptors found in the cache, so it is applied on every call.
				descriptor.getUnit().setModel(model);
			}
			
			return descriptor;
		}
		finally {
			ThreadLogger.popPrefix();
		}						

	}
	
	private void populatePduDescriptor(Identity target, String model, PduDescriptor descriptor, 
										Map<String, String> valueMap, Outlets  collectedOutlets, 
										List<EnvMeterEntry> sensorMetersData, boolean realValuesPDU) {
		// Order: poll time and OK status first, then properties and identity fields, then inlet
		// readings, then outlets and probes when they were collected. A missing map key sets the
		// matching unit field to null.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		log.info("populatePduDescriptor: retrieved system value map: " + valueMap);
		
		descriptor.setPollTime(new Date());
		descriptor.getUnit().setOperationalStatus(OperationalStatusTypes.OK);
		
		// setProperty replaces any template properties with this single SNMP.ModelName entry.
		List<Property> propertyArray = new ArrayList<Property>(1);
		Property property = new Property();
		property.setName("SNMP.ModelName");
		property.setValue(model);
		propertyArray.add(property );
		descriptor.getUnit().setProperty(propertyArray);
	
		descriptor.getUnit().setName(valueMap.get("sysName"));
		descriptor.getUnit().setIpAddress(AbstractIdentityFactory.getInstance().getIpAddress(target));
		descriptor.getUnit().setContact(valueMap.get("sysContact"));
		descriptor.getUnit().setLocation(valueMap.get("sysLocation"));
		// Takes the firmware revision from the map's "firmwareVersion" key, not from the separate
		// getFirmwareVersion query.
		descriptor.getUnit().setFirmwareRevision(valueMap.get("firmwareVersion"));
		descriptor.getUnit().setSerialNumber(valueMap.get("serialNumber"));
		populateInletInfo(valueMap, descriptor, realValuesPDU);
		if(collectedOutlets != null)
			populateOutletInfo(collectedOutlets, descriptor);
		if(sensorMetersData != null)
			populateEnvMeters(sensorMetersData, descriptor);
	}

	/**
	 * Appends readings to the meters built by addInletsToDynamicPduDescriptor. The realValuesPDU
	 * flag must match the one used there, because each branch reads only its own key set.
	 */
	private static void populateInletInfo(Map<String, String> valueMap, PduDescriptor descriptor, boolean realValuesPDU) {
		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled()) {
			log.debug("populateInletInfo: populating inlet info...");
		}
		if(realValuesPDU) {			
			// Real-values values are parsed as doubles and stored unscaled. An unparseable value
			// is logged and skipped, and the meter's availability is not changed.
			for (Inlet inlet : descriptor.getInlets().getInlet()) {
				InletMeters inletMeters = inlet.getMeters();
				if((inletMeters != null) && (inletMeters.getActivePowerMeter() != null) && 
					(valueMap.get("Output Power Total") != null))
				{
					Double actvPower = null;
					try {
						actvPower = Double.parseDouble(valueMap.get("Output Power Total"));
					} catch (NumberFormatException nfe) {
						log.info("populateInletInfo: NumberFormatException while parsing Active Power value. " + nfe.getMessage());
					}
					
					if ( actvPower != null) {
						ReadingValue rValue = new ReadingValue();
						rValue.setValue(actvPower);
						inletMeters.getActivePowerMeter().addReadingValues(rValue);
					}
				}
				
				InletPoles inletPoles = inlet.getPoles();
				if (inletPoles != null) {
					for (InletPole inletPole : inletPoles.getPole()) {
						if(inletPole.getLine().equals(LineIdentifiers.L1) && inletPole.getMeters() != null) {
							
							//Current for line 1
							if (( inletPole.getMeters().getCurrentMeter() != null) && 
								(valueMap.get("Output Current 1") != null)) 
							{
								Double current = null;
								try {
									current = Double.parseDouble(valueMap.get("Output Current 1"));
								} catch (NumberFormatException nfe) {
									log.info("populateInletInfo: NumberFormatException while getting current for line 1. "+ nfe.getMessage());
								}
								
								if ( current != null) {									
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(current);
									inletPole.getMeters().getCurrentMeter().addReadingValues(rValue);
								}
							}
							
							// Voltage for line 1
							if (( inletPole.getMeters().getVoltageMeter() != null) && 
								(valueMap.get("Output Voltage 1") != null) )
							{
								Double voltage = null;
								try {
									voltage = Double.parseDouble(valueMap.get("Output Voltage 1"));
								}catch (NumberFormatException nfe) {
									log.info("populateInletInfo: NumberFormatException while getting voltage for line 1. "+ nfe.getMessage());
								}
								
								if ( voltage != null) {								
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(voltage);
									inletPole.getMeters().getVoltageMeter().addReadingValues(rValue);
								}
							}
						}
						
						if(inletPole.getLine().equals(LineIdentifiers.L2) && inletPole.getMeters() != null) {
							
							//Current for line 2
							if (( inletPole.getMeters().getCurrentMeter() != null) && 
								(valueMap.get("Output Current 2") != null)) 
							{
								Double current = null;
								try {
									current = Double.parseDouble(valueMap.get("Output Current 2"));
								} catch (NumberFormatException nfe) {
									log.info("populateInletInfo: NumberFormatException while getting current for line 2. "+ nfe.getMessage());
								}
								
								if ( current != null) {									
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(current);
									inletPole.getMeters().getCurrentMeter().addReadingValues(rValue);
								}
							}
							
							// Voltage for line 2
							if (( inletPole.getMeters().getVoltageMeter() != null) && 
								(valueMap.get("Output Voltage 2") != null) )
							{
								Double voltage = null;
								try {
									voltage = Double.parseDouble(valueMap.get("Output Voltage 2"));
								}catch (NumberFormatException nfe) {
									log.info("populateInletInfo: NumberFormatException while getting voltage for line 2. "+ nfe.getMessage());
								}
								
								if ( voltage != null) {								
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(voltage);
									inletPole.getMeters().getVoltageMeter().addReadingValues(rValue);
								}
							}
						}
						
						
						
						if(inletPole.getLine().equals(LineIdentifiers.L3) && inletPole.getMeters() != null) {
							
							//Current for line 3
							if (( inletPole.getMeters().getCurrentMeter() != null) && 
								(valueMap.get("Output Current 3") != null)) 
							{
								Double current = null;
								try {
									current = Double.parseDouble(valueMap.get("Output Current 3"));
								} catch (NumberFormatException nfe) {
									log.info("populateInletInfo: NumberFormatException while getting current for line 3. "+ nfe.getMessage());
								}
								
								if ( current != null) {									
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(current);
									inletPole.getMeters().getCurrentMeter().addReadingValues(rValue);
								}
							}
							
							// Voltage for line 3
							if (( inletPole.getMeters().getVoltageMeter() != null) && 
								(valueMap.get("Output Voltage 3") != null) )
							{
								Double voltage = null;
								try {
									voltage = Double.parseDouble(valueMap.get("Output Voltage 3"));
								}catch (NumberFormatException nfe) {
									log.info("populateInletInfo: NumberFormatException while getting voltage for line 3. "+ nfe.getMessage());
								}
								
								if ( voltage != null) {								
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(voltage);
									inletPole.getMeters().getVoltageMeter().addReadingValues(rValue);
								}
							}
						}
					}
				}
			}
			
		}else {
			// Declared outside the inlet loop, so the apparent power meter below reads the value
			// just computed for active power, and a later inlet without an active power meter
			// would keep the previous inlet's value.
			double activePowerValue = 0.0;
			for (Inlet inlet : descriptor.getInlets().getInlet()) {
				InletMeters inletMeters = inlet.getMeters();			
				if (inletMeters != null ) {
					ActivePowerMeter activePowerMeter = inletMeters.getActivePowerMeter();
					if (activePowerMeter != null) {
						
						// assuming outputCurrent is in tenths of amps and outputVoltage is the voltage per output
						// multi-line: ((Sum of Amps * Volts per output) / 1.73)
						try {
		
							String snmpActivePowerAmp1 = valueMap.get("upsOutputCurrent1");
							String snmpActivePowerVol1 = valueMap.get("upsOutputVoltage1");
							String snmpActivePowerAmp2 = valueMap.get("upsOutputCurrent2");
							String snmpActivePowerVol2 = valueMap.get("upsOutputVoltage2");
							String snmpActivePowerAmp3 = valueMap.get("upsOutputCurrent3");
							String snmpActivePowerVol3 = valueMap.get("upsOutputVoltage3");
							String numOfLines = valueMap.get("upsInputNumLines");
							
							// A null or non-numeric line count makes Integer.parseInt throw
							// NumberFormatException. It is caught below, the value stays 0.0, the
							// availability flag is left unchanged, and the 0.0 reading is still
							// appended.
							if (Integer.parseInt(numOfLines) > 1) {
							
							if (snmpActivePowerAmp1 !=null && snmpActivePowerVol1 != null && snmpActivePowerAmp2 != null 
									&& snmpActivePowerVol2 != null && snmpActivePowerAmp3 != null && snmpActivePowerVol3 != null ) {
			
								// Each current is divided by 10 in integer arithmetic before
								// multiplying. Example: currents 125, 130 and 118 with 208 V each
								// give (12 + 13 + 11) * 208 = 7488, and 7488 / 1.73 is about
								// 4328.3. All six values must be present, otherwise the value
								// stays 0.0.
								activePowerValue = ((Integer.parseInt(snmpActivePowerAmp1)/10) * Integer.parseInt(snmpActivePowerVol1) +
											(Integer.parseInt(snmpActivePowerAmp2)/10) * Integer.parseInt(snmpActivePowerVol2) + 
											(Integer.parseInt(snmpActivePowerAmp3)/10) * Integer.parseInt(snmpActivePowerVol3) )/1.73;
							} 
							} else {
							if (snmpActivePowerAmp1 !=null && snmpActivePowerVol1 != null) {
								// Single line: current 125 and voltage 120 give 12 * 120 = 1440.
								activePowerValue = (Integer.parseInt(snmpActivePowerAmp1)/10) * Integer.parseInt(snmpActivePowerVol1);
							}
							}
							
							// A computed zero marks the meter unavailable, but the zero reading is
							// still appended below.
							if (activePowerValue != 0.0 ) {
								activePowerMeter.setAvailable(true);
							} else {
								activePowerMeter.setAvailable(false);
							}
						} catch (NumberFormatException nfe) {
							log.warn("Invalid number in ActivePower, setting default value=0.0", nfe);
						}				
						ReadingValue rValue = new ReadingValue();
						rValue.setValue(activePowerValue);
						activePowerMeter.addReadingValues(rValue);
						
					}
					
						// Set to the active power value and marked available only when
						// upsOutputCurrent1 is present; otherwise the reading is 0 and the meter
						// is unavailable.
						ApparentPowerMeter apparentPowerMeter = inletMeters.getApparentPowerMeter();
					if (apparentPowerMeter != null) {
						// apparent power is reported as the computed active power value
	
						double apparentPowerValue = 0;
						try {
	
							String snmpApparentPowerAmp = valueMap.get("upsOutputCurrent1");
							
							if (snmpApparentPowerAmp !=null) {
								apparentPowerValue = activePowerValue;
								apparentPowerMeter.setAvailable(true);
							} else {
								apparentPowerMeter.setAvailable(false);
							}
							
						} catch (NumberFormatException nfe) {
							log.warn("Invalid number in ApparentPower, setting default value=0.0", nfe);
						}
						
						ReadingValue rValue = new ReadingValue();
						rValue.setValue(apparentPowerValue);
						apparentPowerMeter.addReadingValues(rValue);
					}
					
				}
				
				// Each pole reads the ups keys for its own line. A parse failure skips the whole
				// pole through continue, leaving its meters untouched. Neutral and ground poles
				// get no readings.
				if ( inlet.getPoles() != null ) {
					for (InletPole inletPole : inlet.getPoles().getPole()) {
						Double outputCurrent = null;
						Double outputVoltage = null;
						
						if (inletPole.getLine().equals(LineIdentifiers.L1)) {
							//getting outputCurrent for L1
							String outputCurrentStr = valueMap.get("upsOutputCurrent1");
							if (outputCurrentStr != null) {
								try {
									outputCurrent = Double.parseDouble(outputCurrentStr);
								} catch (NumberFormatException nfe) {
									log.warn("NumberFormatException converting current line 1 to double. " , nfe.getMessage());
									continue;
								}
							}
							
							//getting outputVoltage for L1
							String outputVoltageStr = valueMap.get("upsOutputVoltage1");
							if (outputVoltageStr != null) {
								try {
									outputVoltage = Double.parseDouble(outputVoltageStr);
								} catch(NumberFormatException nfe) {
									log.warn("NumberFormatException converting voltage line 1 to double. " , nfe.getMessage());
									continue;
								}
							}
						} else if (inletPole.getLine().equals(LineIdentifiers.L2)) {
							//getting outputCurrent for L2
							String outputCurrentStr = valueMap.get("upsOutputCurrent2");
							if (outputCurrentStr != null) {
								try {
									outputCurrent = Double.parseDouble(outputCurrentStr);
								} catch (NumberFormatException nfe) {
									log.warn("NumberFormatException converting current line 2 to double. " , nfe.getMessage());
									continue;
								}
							}

							//getting outputVoltage for L2
							String outputVoltageStr = valueMap.get("upsOutputVoltage2");
							if (outputVoltageStr != null) {
								try {
									outputVoltage = Double.parseDouble(outputVoltageStr);
								} catch(NumberFormatException nfe) {
									log.warn("NumberFormatException converting voltage line 2 to double. " , nfe.getMessage());
									continue;
								}								
							}
						} else if (inletPole.getLine().equals(LineIdentifiers.L3)) {
							//getting outputCurrent for L3
							String outputCurrentStr = valueMap.get("upsOutputCurrent3");
							if (outputCurrentStr != null) {
								try {
									outputCurrent = Double.parseDouble(outputCurrentStr);
								} catch (NumberFormatException nfe) {
									log.warn("NumberFormatException converting current line 3 to double. " , nfe.getMessage());
									continue;
								}
							}

							//getting outputVoltage for L3
							String outputVoltageStr = valueMap.get("upsOutputVoltage3");
							if (outputVoltageStr != null) {
								try {
									outputVoltage = Double.parseDouble(outputVoltageStr);
								} catch(NumberFormatException nfe) {
									log.warn("NumberFormatException converting voltage line 3 to double. " , nfe.getMessage());
									continue;
								}
							}
						} else if (inletPole.getLine().equals(LineIdentifiers.NEUTRAL) || inletPole.getLine().equals(LineIdentifiers.GND)){
							// not processing neutral or ground
							continue;
						} else {
							log.warn("Unexpected PDU line identifier, skipping line: " + inletPole.getLine());
							continue;
						}
							
						// A missing key marks the meter unavailable. A present current is divided
						// by 10 in floating point, so 125 gives 12.5 A, while the active power sum
						// above used 12. Voltage is stored as read.
						InletPoleMeters inletPoleMeters = inletPole.getMeters();
						if ( inletPoleMeters != null ) {
		
							CurrentMeter currentMeter = inletPoleMeters.getCurrentMeter();
							if (currentMeter != null ) {
								if (outputCurrent != null) {
									if (log.isDebugEnabled()) {
										log.debug("populateInletInfo: Found Meter.. Setting Current to " + (outputCurrent/10) + " Amps");
									}
									currentMeter.setAvailable(true);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outputCurrent / 10);
									currentMeter.addReadingValues(rValue);
								} else {
									currentMeter.setAvailable(false);
								}
							}
							
							VoltageMeter voltageMeter = inletPoleMeters.getVoltageMeter();
							if ( voltageMeter != null) {
								if (outputVoltage != null) {
									if (log.isDebugEnabled()) {
										log.debug("populateInletInfo: Found Meter.. Setting Voltage to " + outputVoltage + " Volts");
									}
									voltageMeter.setAvailable(true);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outputVoltage);
									voltageMeter.addReadingValues(rValue);
								} else {
									voltageMeter.setAvailable(false);
								}
							}
						}
					}				
				}
			}
		}
	}

	private static void populateOutletInfo(Outlets dataCollectedOutlets, PduDescriptor descriptor) {

		// Walks the descriptor's outlets and matches each one to the collected outlet at index
		// ordinal - 1, so collected outlets must be in ordinal order starting at 1. The name is
		// always copied. Switch state is copied only when both sides have a switch-state sensor,
		// and a descriptor sensor whose collected side has none is marked unavailable.
		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled()) {
			log.debug("populateOutletInfo: populating outlet info...");
		}
		
		Outlets descriptorOutlets = descriptor.getOutlets();
		if (descriptorOutlets == null) {
			if (log.isDebugEnabled()) {
				log.debug("populateOutletInfo: PDU descriptor does not contain " + 
							 "any outlets to be populated...");
			}
			return;
		}

		for (Iterator<Outlet> iter = descriptorOutlets.getOutlet().iterator(); iter.hasNext();) {
			Outlet descriptorOutlet = iter.next();
			if (log.isDebugEnabled()) {
				log.debug("populateOutletInfo: processing descriptor outlet " + descriptorOutlet.getOrdinal());
			}
			// Keeps the index in range. For example, descriptor outlet 9 is skipped when only 8
			// outlets were collected.
			if (descriptorOutlet.getOrdinal() > dataCollectedOutlets.getOutletCount()) {
				log.warn("Skipping descriptor outlet # " + descriptorOutlet.getOrdinal() + " as only " +
						 dataCollectedOutlets.getOutletCount() + " outlets were collected!!!");
				continue;
			}
			// Index lookup by position, not a search by ordinal.
			Outlet dataCollectedOutlet = dataCollectedOutlets.getOutlet(descriptorOutlet.getOrdinal() - 1);
			if (dataCollectedOutlet == null) {
				log.warn("Unable to find matching collected outlet for descriptor " +
						 "outlet " + descriptorOutlet.getOrdinal());
				continue;
			}
			
			//Set outlet name
			descriptorOutlet.setName(dataCollectedOutlet.getName());

			OutletSensors descriptorOutletSensors = descriptorOutlet.getSensors();
			if (descriptorOutletSensors == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No outlet sensors defined for outlet, " +
							 "skipping...");
				}
				continue;
			}

			SwitchStateSensor descriptorSwitchStateSensor = descriptorOutletSensors.getSwitchStateSensor();
			if (descriptorSwitchStateSensor == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No switch state sensor defined for outlet, " +
							 "skipping...");
				}
				continue;
			}
			
			OutletSensors collectedOutletSensors = dataCollectedOutlet.getSensors();
			if (collectedOutletSensors == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No outlet sensors collected for outlet, " +
							 "setting to not available...");
				}
				descriptorSwitchStateSensor.setAvailable(false);
				continue;
			}
			
			SwitchStateSensor collectedSwitchStateSensor = collectedOutletSensors.getSwitchStateSensor();
			if ( collectedSwitchStateSensor == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No switch state sensor collected for outlet, " +
							 "setting to not available...");
				}
				descriptorSwitchStateSensor.setAvailable(false);
				continue;
			}
			
			// Only the state is copied; the sensor's availability is not set on this path.
			descriptorSwitchStateSensor.setState(collectedSwitchStateSensor.getState());
		}
		
	}
	
	private void populateEnvMeters(List<EnvMeterEntry> envMeterEntries, PduDescriptor descriptor) {
		// Fills the probes by position. An entry flagged as both temperature and humidity writes
		// its single value to both meters.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		EnvironmentalProbes environmentalProbes = descriptor.getEnvironmentalProbes();
		// A descriptor with no probes, from the template or from
		// addEnvMeterToDynamicPduDescriptor, gets no environmental readings.
		if ( environmentalProbes == null ) {
			return;
		}
		int i = 0;
		for (EnvMeterEntry envMeterEntry : envMeterEntries) {
			// Probes are paired with entries by position, not by ordinal. The descriptor's probe
			// list must be in the same order as envMeterEntries; entries past its end are dropped.
			if (i >= environmentalProbes.getEnvironmentalProbeCount()) {
				break;
			}
			EnvironmentalProbe environmentalProbe = environmentalProbes.getEnvironmentalProbe(i);
			environmentalProbe.setOrdinal(envMeterEntry.getOrdinal());
			environmentalProbe.setName(envMeterEntry.getName());
			environmentalProbe.setLabel(envMeterEntry.getIdentifier());
			if (log.isDebugEnabled()) {
				log.debug("Probe Name " + environmentalProbe.getName() + ", Probe Label" + environmentalProbe.getLabel());
			}

			EnvironmentalProbeMeters envMeters = environmentalProbe.getMeters();
			
			HumidityMeter humidityMeter = envMeters.getHumidityMeter();
			// A reading is written only when the probe has the meter and the entry is flagged for
			// it, so a template probe whose meters don't match the entry's flags stays without a
			// reading.
			if ( humidityMeter != null && envMeterEntry.isHumiditySensor()) {
				if (log.isDebugEnabled()) {
					log.debug("Populating Humidity Meter");
				}
				ReadingValue rValue = new ReadingValue();
				rValue.setValue(envMeterEntry.getValue());
				humidityMeter.addReadingValues(rValue);
		
				humidityMeter.setAvailable(true);
			}
			
			TemperatureMeter tempMeter = envMeters.getTemperatureMeter();
			if ( tempMeter != null && envMeterEntry.isTempSensor()) {
				if (log.isDebugEnabled()) {
					log.debug("Populating Temp Meter");
				}
				ReadingValue rValue = new ReadingValue();
				rValue.setValue(envMeterEntry.getValue());
				tempMeter.addReadingValues(rValue);
				tempMeter.setAvailable(true);
			}
			// Advances to the next probe only after this one has been filled, keeping probes and
			// entries in step.
			i++;
		}
		
	}
}
