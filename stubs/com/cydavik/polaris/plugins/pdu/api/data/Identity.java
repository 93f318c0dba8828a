/* Stand-in for the host's API: the host's handle on one managed PDU. */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Identity {

	private final long m_pduHandle;

	public Identity(long pduHandle) {
		m_pduHandle = pduHandle;
	}

	public long getPduHandle() {
		return m_pduHandle;
	}

	@Override
	public String toString() {
		return "Identity[pduHandle=" + m_pduHandle + "]";
	}
}
