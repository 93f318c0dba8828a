/* Stand-in for the host's API: what a discovery reports to the host. */
package com.cydavik.polaris.plugins.pdu.api.data;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;

public class DiscoverResults {

	private final Constants.DiscoverStatusEnum m_status;
	private final boolean m_supported;
	private final String m_model;
	private final OperationalStatusTypes m_operationalStatus;

	public DiscoverResults(Constants.DiscoverStatusEnum status, boolean supported, String model,
			OperationalStatusTypes operationalStatus) {
		m_status = status;
		m_supported = supported;
		m_model = model;
		m_operationalStatus = operationalStatus;
	}

	public Constants.DiscoverStatusEnum getStatus() {
		return m_status;
	}

	public boolean isSupported() {
		return m_supported;
	}

	public String getModel() {
		return m_model;
	}

	public OperationalStatusTypes getOperationalStatus() {
		return m_operationalStatus;
	}
}
