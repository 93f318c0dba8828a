/*
 * Checks polling. The ups-layout data over a community, and the real-values layout over SNMPv3,
 * must become a descriptor with unit, inlet poles, inlet power, outlets and environmental probes.
 * Missing settings or a silent device must give the expected status. The dotted firmware
 * comparison is checked too. Every host is stopped in finally.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.device.TripLitePdu;
import com.cydavik.polaris.host.PluginHost;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

import java.util.List;

import org.junit.jupiter.api.Test;

class PollerTest {

	static PollResults poll(int port, String... settings) throws Exception {
		PluginHost host = Fixture.host(port, settings);
		try {
			return new Poller().doPoll(host.getIdentity());
		} finally {
			host.stop();
		}
	}

	/**
	 * Requires exactly one reading per meter. A poll that appended to an earlier descriptor would
	 * leave two readings, so the repeated poll below would fail.
	 */
	private static double reading(Meter meter) {
		assertEquals(1, meter.getReadingValues().size());
		return meter.getReadingValues().get(0).getValue();
	}

	/**
	 * The poles of the first inlet; these layouts are expected to give a single inlet.
	 */
	static List<InletPole> poles(PduDescriptor descriptor) {
		return descriptor.getInlets().getInlet().get(0).getPoles().getPole();
	}

	@Test
	void pollsTheUpsLayoutAndASecondPollDoesNotAddToTheFirst() throws Exception {
		int port = Fixture.freePort();
		PluginHost host = Fixture.host(port, Fixture.join(Fixture.COMMUNITY, new String[] { "pdu.model", "PDUMH20HVATNET" }));
		try (TripLitePdu device = Fixture.device("ups-layout.txt", port)) {
			// Two polls in one host must give identical descriptors, not accumulated ones.
			for (int i = 0; i < 2; i++) {
				PollResults results = new Poller().doPoll(host.getIdentity());
				assertEquals(PollStatusEnum.Success, results.getPollStatus());
				PduDescriptor descriptor = results.getPduDescriptor();
				assertEquals("pdu-lab-4", descriptor.getUnit().getName());
				assertEquals("12.04.0052", descriptor.getUnit().getFirmwareRevision());
				assertEquals(OperationalStatusTypes.OK, descriptor.getUnit().getOperationalStatus());
				assertEquals(PhaseType.THREE, descriptor.getUnit().getPhase());

				List<InletPole> poles = poles(descriptor);
				// Three lines, then the ground pole, in this order.
				assertEquals(List.of(LineIdentifiers.L1, LineIdentifiers.L2, LineIdentifiers.L3, LineIdentifiers.GND),
						poles.stream().map(InletPole::getLine).toList());
				assertEquals(12.5, reading(poles.get(0).getMeters().getCurrentMeter()));
				assertEquals(231.0, reading(poles.get(1).getMeters().getVoltageMeter()));
				// (12 A * 230 V + 8 A * 231 V + 4 A * 229 V) / 1.73, the amps cut to whole amps
				double activePower = reading(descriptor.getInlets().getInlet().get(0).getMeters().getActivePowerMeter());
				// 2760 + 1848 + 916 = 5524, so about 3193.06 is expected. The first pole's 12.5 A
				// counts as 12 here.
				assertEquals(5524 / 1.73, activePower, 1e-9);
				// In this layout apparent power equals active power. The real-values layout below
				// sets no apparent meter at all.
				assertEquals(activePower, reading(descriptor.getInlets().getInlet().get(0).getMeters().getApparentPowerMeter()));

				List<Outlet> outlets = descriptor.getOutlets().getOutlet();
				assertEquals(4, outlets.size());
				// The third outlet, index 2, is named Switch and is open; the fourth is closed.
				assertEquals("Switch", outlets.get(2).getName());
				assertEquals(SensorStateType.OPEN, outlets.get(2).getSensors().getSwitchStateSensor().getState());
				assertEquals(SensorStateType.CLOSED, outlets.get(3).getSensors().getSwitchStateSensor().getState());
				// Probe 0 carries temperature and probe 1 humidity.
				assertEquals(24.0, reading(descriptor.getEnvironmentalProbes().getEnvironmentalProbe(0).getMeters().getTemperatureMeter()));
				assertEquals(45.0, reading(descriptor.getEnvironmentalProbes().getEnvironmentalProbe(1).getMeters().getHumidityMeter()));
			}
		} finally {
			host.stop();
		}
	}

	@Test
	void pollsTheRealValuesLayoutOverSnmpV3() throws Exception {
		int port = Fixture.freePort();
		try (TripLitePdu device = Fixture.device("real-values-layout.txt", port)) {
			PollResults results = poll(port, Fixture.join(Fixture.V3_USER, new String[] { "pdu.model", "PDU3VN6L2130" }));
			assertEquals(PollStatusEnum.Success, results.getPollStatus());
			PduDescriptor descriptor = results.getPduDescriptor();
			assertEquals(4780.0, reading(descriptor.getInlets().getInlet().get(0).getMeters().getActivePowerMeter()));
			// Over SNMPv3, active power is read directly as 4780, and the apparent power meter
			// stays null.
			assertNull(descriptor.getInlets().getInlet().get(0).getMeters().getApparentPowerMeter());
			List<InletPole> poles = poles(descriptor);
			assertEquals(11.0, reading(poles.get(0).getMeters().getCurrentMeter()));
			assertEquals(207.0, reading(poles.get(2).getMeters().getVoltageMeter()));
		}
	}

	@Test
	void pollFailsWithoutAccountOrModelAndReportsLostContactWhenTheDeviceIsGone() throws Exception {
		int port = Fixture.freePort();
		// A model without an account gives Failed_NoCredentials, and an account without a model
		// gives Failed. Nothing listens on this port in either case.
		assertEquals(PollStatusEnum.Failed_NoCredentials, poll(port, "pdu.model", "PDUMH20HVATNET").getPollStatus());
		assertEquals(PollStatusEnum.Failed, poll(port, Fixture.COMMUNITY).getPollStatus());

		// With both settings but no device, the poll still succeeds, marking the unit LOSTCOMM and
		// keeping the configured model.
		PollResults lost = poll(port, Fixture.join(Fixture.COMMUNITY, new String[] { "pdu.model", "PDUMH20HVATNET" }));
		assertEquals(PollStatusEnum.Success, lost.getPollStatus());
		assertEquals(OperationalStatusTypes.LOSTCOMM, lost.getPduDescriptor().getUnit().getOperationalStatus());
		assertEquals("PDUMH20HVATNET", lost.getPduDescriptor().getUnit().getModel());
	}

	@Test
	void firmwareComparison() {
		Poller poller = new Poller();
		// The second version must be at least the first. 12.04.0055.1 counts as newer for its
		// extra part. 12.04 counts as older because it lacks the third part.
		assertTrue(poller.isFirmwareGreaterThanOrEqualTo("12.04.0055", "12.04.0055"));
		assertTrue(poller.isFirmwareGreaterThanOrEqualTo("12.04.0055", "12.04.0060"));
		assertTrue(poller.isFirmwareGreaterThanOrEqualTo("12.04.0055", "12.04.0055.1"));
		assertFalse(poller.isFirmwareGreaterThanOrEqualTo("12.04.0055", "12.03.9999"));
		assertFalse(poller.isFirmwareGreaterThanOrEqualTo("12.04.0055", "12.04"));
	}
}
