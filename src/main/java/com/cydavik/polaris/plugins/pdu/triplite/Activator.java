package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

/**
 * OSGi bundle activator for the TripLite plugin. SNMP setup and teardown are left to the base
 * class, and start and stop only log around them.
 */
public class Activator extends AbstractSnmpActivator {

	public Activator() {
		super();
	}
	
	private static final String LOG4J_CATEGORY = "Polaris.TripLite.Plugin";

	@Override
	public void start(BundleContext context) throws Exception {
		// Matched by the popPrefix in the finally block, so the thread's prefix stack returns to
		// the depth it had before, even when activation throws.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(this.getClass()).info("TripLite Plugin Activating");
			
			super.activateSnmp();
		
			ThreadLogger.getLogger(this.getClass()).info("TripLite Plugin Activated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(this.getClass()).info("TripLite Plugin Deactivating");
		
			super.deactivateSnmp();
			
			ThreadLogger.getLogger(this.getClass()).info("TripLite Plugin Deactivated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}
}
