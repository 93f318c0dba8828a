/* Stand-in for the host's API: the host's cache of static PDU descriptors. */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.InputStream;

public interface PduDescriptorFactory {

	/**
	 * @return a descriptor of the caller's own for the model, or null when none is cached
	 */
	PduDescriptor getCachedStaticPduDescriptor(String model);

	/**
	 * Reads descriptor XML, caches it under the model and returns a descriptor of the caller's own.
	 */
	PduDescriptor updateStaticPduDescriptorCacheFromStream(String model, InputStream stream);

	PhaseType determinePhaseTypeFromInletInfo(PduDescriptor descriptor);
}
