package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

/**
 * One vCenter of the master's "VcenterServerList" reply (its AppServerName). masters starts empty
 * and collects the master servers that know this vCenter.
 */
public class NBVCenterInfo {
	public String name;
	public ArrayList<String> masters = new ArrayList<String>();

	public NBVCenterInfo() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getMasters() {
		return masters;
	}

	public void setMasters(ArrayList<String> masters) {
		this.masters = masters;
	}

	@Override
	public String toString() {
		return "NBVCenterInfo [name=" + name + ", masters=" + masters + "]";
	}
}
