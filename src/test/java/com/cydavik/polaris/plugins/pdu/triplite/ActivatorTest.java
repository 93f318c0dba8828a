/*
 * Checks that starting a host opens the plug-in's shared SNMP session and that stopping the host
 * closes it. Also checks that the capabilities command reports exactly two supported features and
 * refuses a readings-only poll. Each test starts its own host on a free port.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.host.PluginHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;

class ActivatorTest {

	@Test
	void startOpensTheSharedSessionAndStopClosesIt() throws Exception {
		PluginHost host = Fixture.host(Fixture.freePort());
		Snmp session = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		// The session's first transport is kept so that the same object can be checked again after
		// stop.
		TransportMapping<?> transport = session.getMessageDispatcher().getTransportMappings().iterator().next();
		assertTrue(transport.isListening());
		host.stop();
		assertFalse(transport.isListening());
	}

	@Test
	void capabilitiesReportPowerControlAndRenamingOnlyAndReadingsOnlyPollIsRefused() throws Exception {
		PluginHost host = Fixture.host(Fixture.freePort());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			host.run(new String[] { "capabilities" }, new PrintStream(out, true));
		} finally {
			host.stop();
		}
		String answers = out.toString();
		assertTrue(answers.contains("supportsOutletPowerControl: true"), answers);
		assertTrue(answers.contains("supportsOutletRenaming: true"), answers);
		// Splitting on ': false' with limit -1 gives one more piece than the number of matches,
		// trailing empty piece included. So eight unsupported capabilities give nine pieces.
		assertEquals(8, answers.split(": false", -1).length - 1, answers);
		assertTrue(answers.contains("readings-only poll: refused"), answers);
	}
}
