package com.cydavik.polaris.plugins.pdu.triplite;

import com.cydavik.polaris.device.TripLitePdu;
import com.cydavik.polaris.host.PluginHost;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

/**
 * Starts the TripLite PDU stand-in on a free port and the plug-in inside the host stand-in, as
 * the README's commands do.
 */
final class Fixture {

	static final String[] COMMUNITY = { "pdu.community", "public" };
	static final String[] V3_USER = { "pdu.v3.user", "admin", "pdu.v3.auth", "authpassword", "pdu.v3.priv", "privpassword" };

	/**
	 * A free UDP port below the ephemeral range, so that no SNMP session the plug-in opens later
	 * is given the same port.
	 */
	static int freePort() throws IOException {
		for (int port = 20000 + new Random().nextInt(10000);; port++) {
			try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
				return port;
			} catch (SocketException inUse) {
				continue;
			}
		}
	}

	static TripLitePdu device(Path dataFile, int port) throws IOException {
		return new TripLitePdu(dataFile, port, "public", "admin", "authpassword", "privpassword");
	}

	static TripLitePdu device(String dataFile, int port) throws IOException {
		return device(Path.of("stubs/data", dataFile), port);
	}

	/**
	 * The host with the given settings, name and value in turn, its plug-in started and pointed
	 * at the port.
	 */
	static PluginHost host(int port, String... settings) throws Exception {
		System.setProperty(SnmpUtils.PORT_SETTING, String.valueOf(port));
		Properties properties = new Properties();
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		PluginHost host = new PluginHost(properties);
		host.start();
		return host;
	}

	static String[] join(String[]... settings) {
		return Arrays.stream(settings).flatMap(Arrays::stream).toArray(String[]::new);
	}
}
