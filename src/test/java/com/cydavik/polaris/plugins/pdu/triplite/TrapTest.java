/*
 * Checks turning SNMPv1 enterprise-specific alarm traps into host events. The specific trap
 * number, the alarm state and the detail text together choose the event configuration id. The
 * alarm bindings give the sensor number and device index params. Traps of other numbers or
 * versions give null.
 */
package com.cydavik.polaris.plugins.pdu.triplite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConstants.Name;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

class TrapTest {

	private static final Identity PDU_IDENTITY = new Identity(1);

	/**
	 * An alarm trap as the device sends it, for alarm 7 of device 1.
	 */
	private static PDU alarmTrap(int specificTrap, String detail, int state) {
		// All four bindings end in row 7 of one alarm table. Their 7 and 1 values are expected
		// back as externalSensorNumber 7 and proxyIndex 1, and the state binding carries the alarm
		// state.
		PDUv1 trap = new PDUv1();
		trap.setType(PDU.V1TRAP);
		trap.setEnterprise(new OID("1.3.6.1.4.1.850.100"));
		trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		trap.setSpecificTrap(specificTrap);
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.850.100.1.6.2.1.1.7"), new Integer32(7)));
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.850.100.1.6.2.1.4.7"), new OctetString(detail)));
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.850.100.1.6.2.1.5.7"), new Integer32(1)));
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.850.100.1.6.2.1.8.7"), new Integer32(state)));
		return trap;
	}

	private static Long configId(PDU trap) throws Exception {
		return new Trap().trapToEvent(PDU_IDENTITY, trap).getEventConfigId();
	}

	@Test
	void criticalTemperatureAlarmBecomesAnEventWithSensorAndDeviceParams() throws Exception {
		Event event = new Trap().trapToEvent(PDU_IDENTITY, alarmTrap(3, "Probe Temperature High", 1));
		// The trap OID is the enterprise with the specific trap number appended: 850.100 plus 3.
		assertEquals("1.3.6.1.4.1.850.100.3", event.getTrapOid());
		assertEquals(Name.envOverTemperatureCritical.getConfigId(), event.getEventConfigId());
		Map<String, String> params = event.getEventParams().stream()
				.collect(Collectors.toMap(param -> param.getParamKey(), param -> param.getParamValue()));
		assertEquals(Map.of("externalSensorNumber", "7", "proxyIndex", "1"), params);
	}

	@Test
	void choosesTheConfigIdByStateAndSensorAndDiscardsOtherTraps() throws Exception {
		// Trap 3 with state 1 is critical and with state 2 a warning, and the detail text picks
		// temperature or humidity. Trap 4 gives the clear event, and trap 5 gives none.
		assertEquals(Name.envOverTemperatureWarning.getConfigId(), configId(alarmTrap(3, "Probe Temperature High", 2)));
		assertEquals(Name.envOverHumidityCritical.getConfigId(), configId(alarmTrap(3, "Probe Humidity High", 1)));
		assertEquals(Name.envOverHumidityCriticalClear.getConfigId(), configId(alarmTrap(4, "Probe Humidity", 2)));
		assertNull(new Trap().trapToEvent(PDU_IDENTITY, alarmTrap(5, "Probe Humidity High", 1)));

		// The same bindings sent as a v2 trap are expected to give null, so only the v1 form
		// becomes an event.
		PDU v2Trap = new PDU();
		v2Trap.setType(PDU.TRAP);
		v2Trap.addAll(alarmTrap(3, "Probe Temperature High", 1).toArray());
		assertNull(new Trap().trapToEvent(PDU_IDENTITY, v2Trap));
	}
}
