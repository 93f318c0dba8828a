/* Stand-in for the host's API: what the host asks a plug-in it may do for a PDU. */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduCapabilities {

	boolean supportsSingleSignOn(Identity ref);

	boolean supportsFirmwareUpgrades(Identity ref);

	boolean supportsBulkConfiguration(Identity ref);

	boolean supportsOutletPowerControl(Identity ref) throws PluginApiPersistenceException;

	boolean supportsOutletRenaming(Identity ref);

	boolean supportsReadingsOnlyPoll(Identity ref);

	boolean supportsDataLogging(Identity ref);

	boolean supportsEnvironmentalSensorRenaming(Identity ref) throws PluginApiPersistenceException;

	boolean supportsAdminCredentialCheck(Identity ref) throws PluginApiPersistenceException;

	boolean supportsInletLevelCurrentAndVoltage(Identity ref) throws PluginApiPersistenceException;
}
