/*
 * Holds a server's name, port and auth token, filled by the three-argument constructor. The empty
 * constructor leaves null, 0 and null, which only writes to the public fields can change.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBMasterServer {
	public String name;
	public int port;
	public String authToken;

	public NBMasterServer() {

	}

	public NBMasterServer(String name, int port, String authToken) {
		this.name = name;
		this.port = port;
		this.authToken = authToken;
	}

	public String getName() {
		return this.name;
	}

	public int getPort() {
		return this.port;
	}

	public String getAuthToken() {
		return this.authToken;
	}
}
