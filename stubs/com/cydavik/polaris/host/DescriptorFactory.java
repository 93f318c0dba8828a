/*
 * Stand-in for the host's PduDescriptorFactory: it reads descriptor XML with Jakarta XML Binding,
 * keeps the XML of each model and hands out a descriptor of the caller's own on every call.
 */
package com.cydavik.polaris.host;

import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

public class DescriptorFactory extends AbstractPduDescriptorFactory {

	private final Map<String, byte[]> m_xmlByModel = new ConcurrentHashMap<String, byte[]>();
	private final JAXBContext m_context;

	public DescriptorFactory() throws JAXBException {
		m_context = JAXBContext.newInstance(PduDescriptor.class);
	}

	@Override
	public PduDescriptor getCachedStaticPduDescriptor(String model) {
		byte[] xml = m_xmlByModel.get(model);
		return xml == null ? null : read(xml);
	}

	/**
	 * @return the descriptor read, or null when the stream holds no descriptor
	 */
	@Override
	public PduDescriptor updateStaticPduDescriptorCacheFromStream(String model, InputStream stream) {
		try (InputStream in = stream) {
			byte[] xml = in.readAllBytes();
			PduDescriptor descriptor = read(xml);
			if (descriptor != null) {
				m_xmlByModel.put(model, xml);
			}
			return descriptor;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Single phase when the inlets' poles carry L1 alone, three phase when they carry L2 or L3.
	 */
	@Override
	public PhaseType determinePhaseTypeFromInletInfo(PduDescriptor descriptor) {
		Set<LineIdentifiers> lines = EnumSet.noneOf(LineIdentifiers.class);
		if (descriptor.getInlets() != null) {
			for (Inlet inlet : descriptor.getInlets().getInlet()) {
				if (inlet.getPoles() != null) {
					for (InletPole pole : inlet.getPoles().getPole()) {
						lines.add(pole.getLine());
					}
				}
			}
		}
		if (lines.contains(LineIdentifiers.L2) || lines.contains(LineIdentifiers.L3)) {
			return PhaseType.THREE;
		}
		return lines.contains(LineIdentifiers.L1) ? PhaseType.SINGLE : null;
	}

	private PduDescriptor read(byte[] xml) {
		try {
			return (PduDescriptor) m_context.createUnmarshaller().unmarshal(new ByteArrayInputStream(xml));
		} catch (JAXBException e) {
			return null;
		}
	}
}
