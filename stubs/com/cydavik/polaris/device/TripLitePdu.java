/*
 * Stand-in for a TripLite PDU (a device): an SNMP agent on SNMP4J, on 127.0.0.1 at the port given,
 * that answers SNMPv1 and v2c (one community) and SNMPv3 (one user, SHA-256 and AES-128) GET,
 * GETNEXT, GETBULK and SET requests from a data file of "OID type value" lines (types INTEGER,
 * Gauge32, STRING, OID). A SET stores the value while the stand-in runs; a SET of the outlet
 * control column also sets the outlet's state column, as the device does when it switches.
 *
 * Usage: TripLitePdu DATA-FILE PORT [COMMUNITY [V3-USER AUTH-PASSWORD PRIV-PASSWORD]]
 */
package com.cydavik.polaris.device;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class TripLitePdu implements CommandResponder, AutoCloseable {

	private static final OID OUTLET_CONTROL = new OID("1.3.6.1.4.1.850.100.1.10.2.1.4");
	private static final OID OUTLET_STATE = new OID("1.3.6.1.4.1.850.100.1.10.2.1.2");

	private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
	private final OctetString m_community;
	private final Snmp m_snmp;

	public TripLitePdu(Path dataFile, int port, String community, String v3User, String authPassword, String privPassword)
			throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			String[] fields = line.trim().split("\\s+", 3);
			if (fields.length == 3 && !fields[0].startsWith("#")) {
				m_values.put(new OID(fields[0]), parse(fields[1], fields[2]));
			}
		}
		m_community = new OctetString(community);
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
				new OctetString(MPv3.createLocalEngineID(new OctetString("TripLite-" + port))), 0);
		usm.addUser(new UsmUser(new OctetString(v3User), AuthHMAC192SHA256.ID, new OctetString(authPassword), PrivAES128.ID,
				new OctetString(privPassword)));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	public static void main(String[] args) throws Exception {
		try (TripLitePdu pdu = new TripLitePdu(Paths.get(args[0]), Integer.parseInt(args[1]), arg(args, 2, "public"),
				arg(args, 3, "admin"), arg(args, 4, "authpassword"), arg(args, 5, "privpassword"))) {
			System.out.println("TripLite PDU stand-in answering on 127.0.0.1/" + args[1] + " from " + args[0]);
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@Override
	public void close() throws IOException {
		m_snmp.close();
	}

	@Override
	public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || (event.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM
				&& !m_community.equals(new OctetString(event.getSecurityName())))) {
			return;
		}
		boolean v1 = event.getMessageProcessingModel() == MPv1.ID;
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		switch (request.getType()) {
			case PDU.GET:
			case PDU.GETNEXT:
				for (int i = 0; i < response.size(); i++) {
					OID oid = response.get(i).getOid();
					OID key = request.getType() == PDU.GETNEXT ? m_values.higherKey(oid) : (m_values.containsKey(oid) ? oid : null);
					if (key == null && v1) {
						response.setErrorStatus(PDU.noSuchName);
						response.setErrorIndex(i + 1);
						break;
					}
					response.set(i, key != null ? new VariableBinding(key, m_values.get(key))
							: new VariableBinding(oid, request.getType() == PDU.GET ? Null.noSuchInstance : Null.endOfMibView));
				}
				break;
			case PDU.GETBULK:
				// The non-repeaters once each, then the repeaters row by row, as RFC 3416 orders them.
				response.clear();
				int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), request.size());
				OID[] cursors = new OID[request.size()];
				for (int i = 0; i < cursors.length; i++) {
					cursors[i] = request.get(i).getOid();
				}
				// A max-repetitions of zero or less still gives one row of repeaters here. In RFC
				// 3416, zero asks for no repeater rows. With 0 non-repeaters and 2 OIDs,
				// max-repetitions 0 returns 2 bindings, not none.
				for (int repetition = 0; repetition < Math.max(request.getMaxRepetitions(), 1); repetition++) {
					for (int i = repetition == 0 ? 0 : nonRepeaters; i < cursors.length; i++) {
						OID next = m_values.higherKey(cursors[i]);
						response.add(next == null ? new VariableBinding(cursors[i], Null.endOfMibView) : new VariableBinding(next, m_values.get(next)));
						cursors[i] = next == null ? cursors[i] : next;
					}
				}
				break;
			case PDU.SET:
				for (int i = 0; i < request.size(); i++) {
					VariableBinding vb = request.get(i);
					// Values stored for bindings before a failing one stay stored. RFC 3416
					// differs: a SET that fails on any binding changes no value.
					if (!m_values.containsKey(vb.getOid())) {
						response.setErrorStatus(v1 ? PDU.noSuchName : PDU.notWritable);
						response.setErrorIndex(i + 1);
						break;
					}
					// The variable is stored as sent. No syntax check is made, though an RFC 3416
					// agent answers wrongType for a mismatch, so a STRING binding can replace an
					// INTEGER value here.
					m_values.put(vb.getOid(), vb.getVariable());
					if (vb.getOid().startsWith(OUTLET_CONTROL)) {
						m_values.put(new OID(OUTLET_STATE).append(vb.getOid().last()), vb.getVariable());
					}
				}
				break;
			default:
				return;
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (MessageException e) {
			System.err.println("TripLite PDU stand-in: no response sent: " + e.getMessage());
		}
	}

	private static Variable parse(String type, String value) {
		switch (type) {
			case "INTEGER":
				return new Integer32(Integer.parseInt(value));
			case "Gauge32":
				return new Gauge32(Long.parseLong(value));
			case "OID":
				return new OID(value);
			case "STRING":
				return new OctetString(value);
			default:
				throw new IllegalArgumentException("unknown type " + type + " in the data file");
		}
	}

	private static String arg(String[] args, int index, String fallback) {
		return args.length > index ? args[index] : fallback;
	}
}
