/*
 * Answers the platform's capability queries for TripLite PDUs with fixed values that ignore the
 * Identity passed in. Outlet power control and outlet renaming are reported as supported. Single
 * sign-on, firmware upgrades, bulk configuration, readings-only polling, data logging, sensor
 * renaming, admin credential checks and inlet-level current and voltage are not.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;

public class Capabilities implements IPduCapabilities {

	@Override
	public boolean supportsSingleSignOn(Identity ref) {
		return false;
	}

	@Override
	public boolean supportsFirmwareUpgrades(Identity ref) {
		return false;
	}

	@Override
	public boolean supportsBulkConfiguration(Identity ref) {
		return false;
	}

	@Override
	public boolean supportsOutletPowerControl(Identity ref)
		throws  PluginApiPersistenceException {
		// No lookup takes place, so the declared PluginApiPersistenceException is never thrown
		// here.
		return true;
	}

	@Override
	public boolean supportsOutletRenaming(Identity ref) {
		return true;
	}

	@Override
	public boolean supportsReadingsOnlyPoll(Identity ref) {
		return false;
	}

	@Override
	public boolean supportsDataLogging(Identity ref) {
		return false;
	}

	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity ref)
			throws PluginApiPersistenceException {
		return false;
	}

	@Override
	public boolean supportsAdminCredentialCheck(Identity ref)
		throws PluginApiPersistenceException {
		return false;
	}

	@Override
	public boolean supportsInletLevelCurrentAndVoltage(Identity ref)
			throws PluginApiPersistenceException {
		return false;
	}

}
