package com.lanretro.nbu.web.goodies;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Checks that the ports of a TomcatPorts can be bound on this host.
 */
public class PortFinder {

	/**
	 * True if each port that is set can be bound now.
	 */
	public static boolean arePortsAvailable(boolean verbose, TomcatPorts ports) {
		return isAvailable(verbose, ports.getHttpsPort()) && isAvailable(verbose, ports.getShutdownPort());
	}

	private static boolean isAvailable(boolean verbose, Integer port) {
		if (port == null) {
			return true;
		}
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			if (verbose) {
				System.out.println("Port " + port + " is not available: " + e.getMessage());
			}
			return false;
		}
	}
}
