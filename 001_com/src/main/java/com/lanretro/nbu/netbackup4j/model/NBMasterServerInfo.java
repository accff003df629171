package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

/**
 * One entry of the master's "MasterServerList" reply: the machine name and its NetBackup version
 * as an int (812000 is 8.1.2). vcenters starts empty and collects the vCenter names this master
 * serves. Not the same as NBMasterServer, which holds the connection target.
 */
public class NBMasterServerInfo {
	public String name;
	public int version;
	public ArrayList<String> vcenters = new ArrayList<String>();

	public NBMasterServerInfo() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public ArrayList<String> getVcenters() {
		return vcenters;
	}

	public void setVcenters(ArrayList<String> vcenters) {
		this.vcenters = vcenters;
	}

	@Override
	public String toString() {
		return "NBMasterServerInfo [name=" + name + ", version=" + version
				+ ", vcenters=" + vcenters + "]";
	}
}
