/* Stand-in for the host's API: a plug-in's switching of outlets. */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduPowerControl {

	void doOutletStateChange(Identity identity, int outletRefId, int newState)
			throws PluginApiPersistenceException, PluginApiActionException;
}
