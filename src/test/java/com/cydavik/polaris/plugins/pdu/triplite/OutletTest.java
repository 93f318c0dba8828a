/*
 * Checks outlet switching and renaming through PowerControl and MetaData, confirming each change
 * with a fresh poll. Outlet ids 0 and 100 are expected to give IllegalArgumentException. A device
 * error or an interrupted wait gives PluginApiActionException. A host without a stored account
 * gives PluginApiPersistenceException.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.device.TripLitePdu;
import com.cydavik.polaris.host.PluginHost;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.junit.jupiter.api.Test;

class OutletTest {

	/**
	 * A community plus the model that ups-layout.txt reports.
	 */
	private static final String[] SETTINGS = Fixture.join(Fixture.COMMUNITY, new String[] { "pdu.model", "PDUMH20HVATNET" });

	/**
	 * Outlet ids start at 1 but the outlet list starts at 0, so outlet 3 is entry 2.
	 */
	private static Outlet polledOutlet(PluginHost host, int ordinal) {
		return new Poller().doPoll(host.getIdentity()).getPduDescriptor().getOutlets().getOutlet(ordinal - 1);
	}

	@Test
	void switchesAndRenamesOutletsAsTheNextPollShows() throws Exception {
		int port = Fixture.freePort();
		PluginHost host = Fixture.host(port, SETTINGS);
		try (TripLitePdu device = Fixture.device("ups-layout.txt", port)) {
			// State 0 is expected to open outlet 2's switch, and state 1 to close it again.
			new PowerControl().doOutletStateChange(host.getIdentity(), 2, 0);
			assertEquals(SensorStateType.OPEN, polledOutlet(host, 2).getSensors().getSwitchStateSensor().getState());
			new PowerControl().doOutletStateChange(host.getIdentity(), 2, 1);
			assertEquals(SensorStateType.CLOSED, polledOutlet(host, 2).getSensors().getSwitchStateSensor().getState());

			assertTrue(new MetaData().setOutletName(host.getIdentity(), 3, "Rack-A"));
			assertEquals("Rack-A", polledOutlet(host, 3).getName());
		} finally {
			host.stop();
		}
	}

	@Test
	void refusesOutletIdsOutsideOneToNinetyNine() throws Exception {
		PluginHost host = Fixture.host(Fixture.freePort(), SETTINGS);
		try {
			for (int outlet : new int[] { 0, 100 }) {
				assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(host.getIdentity(), outlet, 1));
				assertThrows(IllegalArgumentException.class, () -> new MetaData().setOutletName(host.getIdentity(), outlet, "x"));
			}
		} finally {
			host.stop();
		}
	}

	@Test
	void switchingFailsWhenTheDeviceRefusesTheSetOrTheWaitIsInterrupted() throws Exception {
		int port = Fixture.freePort();
		PluginHost host = Fixture.host(port, SETTINGS);
		Identity pdu = host.getIdentity();
		try {
			try (TripLitePdu device = Fixture.device("ups-layout.txt", port)) {
				// The device has no outlet 50 and answers the SET with an error status.
				assertThrows(PluginApiActionException.class, () -> new PowerControl().doOutletStateChange(pdu, 50, 1));
			}
			// Nothing answers now, and the wait for an answer is interrupted well before it ends.
			Thread caller = Thread.currentThread();
			// After 500 ms this helper interrupts the test thread, which is meant to be waiting
			// for an answer that never comes. If the helper is itself interrupted, it ends without
			// interrupting the test thread.
			Thread interrupter = new Thread(() -> {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				caller.interrupt();
			});
			interrupter.start();
			assertThrows(PluginApiActionException.class, () -> new PowerControl().doOutletStateChange(pdu, 2, 1));
			// Joining ensures the interrupt has been delivered before the flag is cleared in
			// finally.
			interrupter.join();
		} finally {
			// Clears any interrupt left on the test thread so it cannot disturb host.stop or later
			// tests.
			Thread.interrupted();
			host.stop();
		}
	}

	@Test
	void failsWithoutAccountAndWithoutAnswer() throws Exception {
		PluginHost host = Fixture.host(Fixture.freePort());
		Identity pdu = host.getIdentity();
		try {
			// With no settings stored, both calls fail with PluginApiPersistenceException.
			assertThrows(PluginApiPersistenceException.class, () -> new PowerControl().doOutletStateChange(pdu, 2, 1));
			assertThrows(PluginApiPersistenceException.class, () -> new MetaData().setOutletName(pdu, 2, "x"));
		} finally {
			host.stop();
		}
		// A new host with an account but no device listening, reusing the first host's identity.
		// Switching then throws, while renaming only returns false.
		host = Fixture.host(Fixture.freePort(), SETTINGS);
		try {
			assertThrows(PluginApiActionException.class, () -> new PowerControl().doOutletStateChange(pdu, 2, 1));
			assertFalse(new MetaData().setOutletName(pdu, 2, "x"));
		} finally {
			host.stop();
		}
	}
}
