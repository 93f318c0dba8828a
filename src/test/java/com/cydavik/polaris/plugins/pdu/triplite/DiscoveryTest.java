/*
 * Checks discovery by system object id. A device built from ups-layout.txt answers with its model.
 * A missing account, a port with nothing listening, or a device under another enterprise id fails.
 * Each discovery runs in a host of its own, and that host is stopped before the result is checked.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.device.TripLitePdu;
import com.cydavik.polaris.host.PluginHost;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscoveryTest {

	/**
	 * Stops the host in finally, so a discovery that throws still leaves no host running.
	 */
	private static DiscoverResults discover(int port, String... settings) throws Exception {
		PluginHost host = Fixture.host(port, settings);
		try {
			return new Discovery().discover(host.getIdentity(), "1.3.6.1.4.1.850.1.1");
		} finally {
			host.stop();
		}
	}

	/**
	 * isSupported is expected to be true exactly when the status is Success, so one helper checks
	 * both.
	 */
	private static void assertResult(DiscoverResults result, DiscoverStatusEnum status, String model, OperationalStatusTypes operationalStatus) {
		assertEquals(status, result.getStatus());
		assertEquals(status == DiscoverStatusEnum.Success, result.isSupported());
		assertEquals(model, result.getModel());
		assertEquals(operationalStatus, result.getOperationalStatus());
	}

	@Test
	void discoversTheModelATripLiteDeviceReports() throws Exception {
		int port = Fixture.freePort();
		try (TripLitePdu device = Fixture.device("ups-layout.txt", port)) {
			assertResult(discover(port, Fixture.COMMUNITY), DiscoverStatusEnum.Success, "PDUMH20HVATNET", OperationalStatusTypes.OK);
			// With both accounts stored the SNMPv3 user is used, so a wrong community does not matter.
			assertResult(discover(port, Fixture.join(new String[] { "pdu.community", "wrong" }, Fixture.V3_USER)),
					DiscoverStatusEnum.Success, "PDUMH20HVATNET", OperationalStatusTypes.OK);
		}
	}

	@Test
	void failsWithoutAccountWithoutAnswerAndForAnotherMaker(@TempDir Path dir) throws Exception {
		int port = Fixture.freePort();
		// With no settings at all the result is Failed_NoCredentials and NOAUTH. With a community
		// but nothing listening on the port, it is Failed and NOCONTACT.
		assertResult(discover(port), DiscoverStatusEnum.Failed_NoCredentials, null, OperationalStatusTypes.NOAUTH);
		assertResult(discover(port, Fixture.COMMUNITY), DiscoverStatusEnum.Failed, null, OperationalStatusTypes.NOCONTACT);

		Path otherMaker = dir.resolve("other.txt");
		// The copy swaps the id the layout reports for one under 99999. A device that answers but
		// belongs to another maker must then give Failed while its status stays OK.
		Files.writeString(otherMaker, Files.readString(Path.of("stubs/data/ups-layout.txt"))
				.replace("OID 1.3.6.1.4.1.850.1.1", "OID 1.3.6.1.4.1.99999.1"));
		try (TripLitePdu device = Fixture.device(otherMaker, port)) {
			assertResult(discover(port, Fixture.COMMUNITY), DiscoverStatusEnum.Failed, null, OperationalStatusTypes.OK);
		}
	}

	@Test
	void supportsSystemObjectIdsUnderTheTripLitePrefixOnly() {
		// This id is not the one passed to discover above, yet it is accepted: only the 850 prefix
		// decides.
		assertTrue(new Discovery().supportsSystemObjectId("1.3.6.1.4.1.850.1.2"));
		assertFalse(new Discovery().supportsSystemObjectId("1.3.6.1.4.1.99999.1"));
	}
}
