package com.lanretro.nbu.netbackup4j.model;

/**
 * One VMware backup host of the master's proxy list: its Name and NetBackupVersion. The version
 * stays 0 when the reply gives none after the name.
 */
public class NBVmwareProxy {
	public String name;
	public int version;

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

	@Override
	public String toString() {
		return "NBVmwareProxy [name=" + name + ", version=" + version + "]";
	}
}
