/*
 * Stand-in for the PDU management server that loads this plug-in (the host program). It keeps the
 * settings of one managed PDU, starts the plug-in's Activator as the host does, runs one job
 * through the plug-in's own classes, prints the result and stops the Activator.
 *
 * Settings (system properties): pdu.address (127.0.0.1 unless set), polaris.snmp.port (161
 * unless set), pdu.model (the stored model), and one account: pdu.community for SNMP, or
 * pdu.v3.user, pdu.v3.auth and pdu.v3.priv for SNMPv3.
 *
 * Jobs: capabilities | discover | descriptor | poll | outlet N on|off | rename N NAME | traps PORT
 */
package com.cydavik.polaris.host;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;
import com.cydavik.polaris.plugins.pdu.triplite.Activator;
import com.cydavik.polaris.plugins.pdu.triplite.Capabilities;
import com.cydavik.polaris.plugins.pdu.triplite.Discovery;
import com.cydavik.polaris.plugins.pdu.triplite.MetaData;
import com.cydavik.polaris.plugins.pdu.triplite.Poller;
import com.cydavik.polaris.plugins.pdu.triplite.PowerControl;
import com.cydavik.polaris.plugins.pdu.triplite.Trap;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PluginHost implements AccountFactory, IdentityFactory {

	private static final OID SYS_OBJECT_ID = new OID("1.3.6.1.2.1.1.2.0");

	private final Properties m_settings;
	private final Identity m_identity = new Identity(1);
	private final Activator m_activator = new Activator();

	public PluginHost(Properties settings) throws Exception {
		m_settings = settings;
		AbstractAccountFactory.setInstance(this);
		AbstractIdentityFactory.setInstance(this);
		AbstractPduDescriptorFactory.setInstance(new DescriptorFactory());
	}

	public static void main(String[] args) throws Exception {
		PluginHost host = new PluginHost(System.getProperties());
		host.start();
		try {
			host.run(args, System.out);
		} finally {
			host.stop();
		}
	}

	public Identity getIdentity() {
		return m_identity;
	}

	public void start() throws Exception {
		m_activator.start(null);
	}

	public void stop() throws Exception {
		m_activator.stop(null);
	}

	public void run(String[] args, PrintStream out) throws Exception {
		String job = args.length > 0 ? args[0] : "";
		switch (job) {
			case "capabilities":
				IPduCapabilities capabilities = new Capabilities();
				Method[] questions = IPduCapabilities.class.getMethods();
				Arrays.sort(questions, Comparator.comparing(Method::getName));
				for (Method question : questions) {
					out.println(question.getName() + ": " + question.invoke(capabilities, m_identity));
				}
				PollResults readingsOnly = new Poller().doReadingsOnlyPoll(m_identity);
				out.println("readings-only poll: " + (readingsOnly == null ? "refused" : readingsOnly.getPollStatus()));
				break;
			case "discover":
				String sysObjectId = readSysObjectId();
				Discovery discovery = new Discovery();
				out.println("sysObjectID: " + sysObjectId
						+ (sysObjectId == null ? "" : ", supported: " + discovery.supportsSystemObjectId(sysObjectId)));
				DiscoverResults found = discovery.discover(m_identity, sysObjectId);
				out.println("status: " + found.getStatus() + ", supported: " + found.isSupported() + ", model: "
						+ found.getModel() + ", operational status: " + found.getOperationalStatus());
				break;
			case "descriptor":
				print(new Poller().getDynamicPduDescriptor(getModelName(m_identity), m_identity), out);
				break;
			case "poll":
				PollResults polled = new Poller().doPoll(m_identity);
				out.println("poll status: " + polled.getPollStatus());
				print(polled.getPduDescriptor(), out);
				break;
			case "outlet":
				try {
					new PowerControl().doOutletStateChange(m_identity, Integer.parseInt(args[1]), "on".equals(args[2]) ? 1 : 0);
					out.println("outlet " + args[1] + " switched " + args[2]);
				} catch (Exception e) {
					out.println("outlet " + args[1] + " not switched: " + e);
				}
				break;
			case "rename":
				try {
					out.println("rename outlet " + args[1] + ": " + new MetaData().setOutletName(m_identity, Integer.parseInt(args[1]), args[2]));
				} catch (Exception e) {
					out.println("rename outlet " + args[1] + " failed: " + e);
				}
				break;
			case "traps":
				listenForTraps(Integer.parseInt(args[1]), out);
				break;
			default:
				out.println("jobs: capabilities | discover | descriptor | poll | outlet N on|off | rename N NAME | traps PORT");
		}
	}

	@Override
	public Credentials getCredentials(AccountType type, Identity identity) {
		if (type == AccountType.SNMPV3) {
			String user = m_settings.getProperty("pdu.v3.user");
			return user == null ? null
					: new Credentials(user, m_settings.getProperty("pdu.v3.auth"), m_settings.getProperty("pdu.v3.priv"));
		}
		String community = m_settings.getProperty("pdu.community");
		return community == null ? null : new Credentials(community);
	}

	@Override
	public String getIpAddress(Identity identity) {
		return m_settings.getProperty("pdu.address", "127.0.0.1");
	}

	@Override
	public String getModelName(Identity identity) {
		return m_settings.getProperty("pdu.model");
	}

	/**
	 * As the host does before it asks a plug-in to discover: the device's sysObjectID, read with
	 * the stored account (SNMPv3 first), or null when nothing answers.
	 */
	private String readSysObjectId() {
		Credentials credentials = getCredentials(AccountType.SNMPV3, m_identity);
		if (credentials == null) {
			credentials = getCredentials(AccountType.SNMP, m_identity);
		}
		if (credentials == null) {
			return null;
		}
		try {
			SnmpUtils snmpUtils = new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession());
			Variable value = snmpUtils.getOidValue(getIpAddress(m_identity), credentials, SYS_OBJECT_ID, SYS_OBJECT_ID.size());
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private void listenForTraps(int port, PrintStream out) throws Exception {
		Trap trap = new Trap();
		try (Snmp listener = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)))) {
			listener.addCommandResponder(new CommandResponder() {
				@Override
				public <A extends Address> void processPdu(CommandResponderEvent<A> received) {
					printEvent(trap, received.getPDU(), out);
				}
			});
			listener.listen();
			out.println("listening for traps on 127.0.0.1/" + port);
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	private void printEvent(Trap trap, PDU received, PrintStream out) {
		try {
			Event event = trap.trapToEvent(m_identity, received);
			if (event == null) {
				out.println("trap discarded: " + received);
				return;
			}
			StringBuilder params = new StringBuilder();
			for (EventParam param : event.getEventParams()) {
				params.append(' ').append(param.getParamKey()).append('=').append(param.getParamValue());
			}
			out.println("event: trap " + event.getTrapOid() + ", config id " + event.getEventConfigId() + ", params:" + params);
		} catch (Exception e) {
			out.println("trap not converted: " + e);
		}
	}

	private static void print(PduDescriptor descriptor, PrintStream out) throws Exception {
		if (descriptor == null) {
			out.println("no descriptor");
			return;
		}
		Marshaller marshaller = JAXBContext.newInstance(PduDescriptor.class).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(descriptor, out);
		out.println();
	}
}
