/*
 * Bundles the connection settings for one master server and hands out three facades, for server,
 * image and job resources, each built at construction from its own NBMasterServer holding the same
 * name, port and token. The settings are final, so a client stays bound to one server, and the
 * getters expose the name, port and facades but not the token.
 */
package com.lanretro.nbu.netbackup4j.client;

import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.nbfacade.NBImageFacade;
import com.lanretro.nbu.netbackup4j.nbfacade.NBJobFacade;
import com.lanretro.nbu.netbackup4j.nbfacade.NBServerFacade;

public class NBRestClient {
	private final String master;
	private final int port;
	private final String authToken;

	private final NBServerFacade serverResource;
	private final NBImageFacade imageResource;
	private final NBJobFacade jobResource;

	public NBRestClient(String masterName, int masterPort, String authToken) {
		this.master = masterName;
		this.port = masterPort;
		this.authToken = authToken;

		serverResource = new NBServerFacade(new NBMasterServer(master, this.port,
				this.authToken));
		imageResource = new NBImageFacade(new NBMasterServer(master, this.port,
				this.authToken));
		jobResource = new NBJobFacade(new NBMasterServer(master, this.port,
				this.authToken));
	}

	public String getMaster() {
		return master;
	}

	public int getPort() {
		return port;
	}

	public NBServerFacade getServerFacade() {
		return serverResource;
	}

	public NBImageFacade getImageFacade() {
		return imageResource;
	}

	public NBJobFacade getJobFacade() {
		return jobResource;
	}
}
