/* Stand-in for the host's API: texts for SNMP errors, from SNMP4J's own texts where it has them. */
package com.cydavik.polaris.plugins.pdu.api.utils;

import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.OID;

public class SnmpErrorUtils {

	private static final Map<OID, Integer> s_reportToUsmError = Map.of(
			SnmpConstants.usmStatsUnsupportedSecLevels, SnmpConstants.SNMPv3_USM_UNSUPPORTED_SECURITY_LEVEL,
			SnmpConstants.usmStatsNotInTimeWindows, SnmpConstants.SNMPv3_USM_NOT_IN_TIME_WINDOW,
			SnmpConstants.usmStatsUnknownUserNames, SnmpConstants.SNMPv3_USM_UNKNOWN_SECURITY_NAME,
			SnmpConstants.usmStatsUnknownEngineIDs, SnmpConstants.SNMPv3_USM_UNKNOWN_ENGINEID,
			SnmpConstants.usmStatsWrongDigests, SnmpConstants.SNMPv3_USM_AUTHENTICATION_FAILURE,
			SnmpConstants.usmStatsDecryptionErrors, SnmpConstants.SNMPv3_USM_DECRYPTION_ERROR);

	public static String getPduErrorMessage(int errorStatus) {
		return PDU.toErrorStatusText(errorStatus);
	}

	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		return AbstractVariable.getSyntaxString(syntax);
	}

	public static String getSnmpv3ReportErrorMessage(PDU report) {
		if (report.size() == 0) {
			return "SNMPv3 report without variable bindings";
		}
		Integer usmError = s_reportToUsmError.get(report.get(0).getOid());
		return usmError != null ? SnmpConstants.usmErrorMessage(usmError) : "SNMPv3 report " + report.get(0);
	}
}
