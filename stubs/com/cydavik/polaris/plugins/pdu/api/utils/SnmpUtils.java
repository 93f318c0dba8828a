/*
 * Stand-in for the host's API: the host's SNMP helpers, doing their work on SNMP4J. The agent's
 * UDP port is the host setting "polaris.snmp.port" (a system property), 161 unless set.
 */
package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableUtils;

public class SnmpUtils {

	public static final String PORT_SETTING = "polaris.snmp.port";

	private final Snmp m_snmp;

	public SnmpUtils(Snmp snmp) {
		m_snmp = snmp;
	}

	/**
	 * Sends one request for the bindings and stores each answer as text under the name of the
	 * binding asked for at the same position. GETNEXT asks each OID without its last
	 * sub-identifier, so that the answer is the instance named.
	 */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType, boolean leaveOutExceptions) throws SnmpProtocolException {
		VariableBinding[] asked = new VariableBinding[varbinds.length];
		for (int i = 0; i < varbinds.length; i++) {
			OID oid = new OID(varbinds[i].getOid());
			if (pduType == PDU.GETNEXT) {
				oid.trim(1);
			}
			asked[i] = new VariableBinding(oid);
		}
		PDU response = send(ipAddress, credentials, pduType, asked);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < varbinds.length && i < response.size(); i++) {
			VariableBinding answer = response.get(i);
			if ((leaveOutExceptions && answer.isException()) || !answer.getOid().equals(varbinds[i].getOid())) {
				continue;
			}
			values.put(names.get(varbinds[i]), answer.getVariable().toString());
		}
		return values;
	}

	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable variable)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		send(ipAddress, credentials, PDU.SET, new VariableBinding(oid, variable));
	}

	/**
	 * One GET of the OID; the answer counts when its first oidSize sub-identifiers are the OID's.
	 *
	 * @return the answer, or null when no value comes back
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int oidSize)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		PDU response = send(ipAddress, credentials, PDU.GET, new VariableBinding(oid));
		if (response.size() == 0 || response.get(0).isException() || response.get(0).getOid().leftMostCompare(oidSize, oid) != 0) {
			return null;
		}
		return response.get(0).getVariable();
	}

	/**
	 * @return the variable of the first binding whose OID starts with the given one, or null
	 */
	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID oid) {
		for (VariableBinding vb : varbinds) {
			if (vb.getOid().startsWith(oid)) {
				return vb.getVariable();
			}
		}
		return null;
	}

	/**
	 * A v2c community target for an SNMP account; an SNMPv3 authPriv user target, with the user
	 * added to the session's USM, for an SNMPv3 account.
	 */
	public static Target<UdpAddress> credentialsToTarget(Snmp snmp, Credentials credentials, String ipAddress) {
		UdpAddress address = new UdpAddress(ipAddress + "/" + Integer.getInteger(PORT_SETTING, 161));
		OctetString userName = new OctetString(credentials.getUserName());
		if (!credentials.isSnmpV3()) {
			CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(address, userName);
			target.setVersion(SnmpConstants.version2c);
			return target;
		}
		snmp.getUSM().addUser(new UsmUser(userName, AuthHMAC192SHA256.ID, new OctetString(credentials.getAuthPassword()),
				PrivAES128.ID, new OctetString(credentials.getPrivPassword())));
		UserTarget<UdpAddress> target = new UserTarget<UdpAddress>();
		target.setAddress(address);
		target.setSecurityName(userName);
		target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
		target.setVersion(SnmpConstants.version3);
		return target;
	}

	/**
	 * The device answers on the network of the host, so timeouts are short; a write is given
	 * longer than a read.
	 */
	public static void setTargetTimeoutAndRetries(Target<?> target, SnmpApiConstants.RequestType requestType) {
		target.setTimeout(requestType == SnmpApiConstants.RequestType.SNMP_WRITE ? 2000 : 500);
		target.setRetries(0);
	}

	public static TableUtils getTableWalker(Snmp snmp) {
		return new TableUtils(snmp, new DefaultPDUFactory());
	}

	/**
	 * One request, a SET with the write timeout and any other with the read timeout.
	 *
	 * @return the response, which carries no error status
	 */
	private PDU send(String ipAddress, Credentials credentials, int pduType, VariableBinding... varbinds)
			throws SnmpProtocolException {
		Target<?> target = credentialsToTarget(m_snmp, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, pduType == PDU.SET ? SnmpApiConstants.RequestType.SNMP_WRITE
				: SnmpApiConstants.RequestType.SNMP_READ);
		PDU request = DefaultPDUFactory.createPDU(target, pduType);
		request.addAll(varbinds);
		ResponseEvent<?> event;
		try {
			event = m_snmp.send(request, target);
		} catch (IOException e) {
			throw new SnmpProtocolException(e.getLocalizedMessage());
		}
		PDU response = event.getResponse();
		if (response == null) {
			throw new SnmpProtocolException(event.getError() != null ? event.getError().getMessage() : "SNMP_ERROR_TIMEOUT");
		}
		if (response.getType() == PDU.REPORT) {
			throw new SnmpProtocolException(SnmpErrorUtils.getSnmpv3ReportErrorMessage(response));
		}
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpProtocolException(SnmpErrorUtils.getPduErrorMessage(response.getErrorStatus()));
		}
		return response;
	}
}
