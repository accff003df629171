/*
 * Holds a mutable list of proxy servers that starts empty; setServerlist swaps in the caller's
 * list instance.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

public class NBVmwareProxyList {
	private List<NBVmwareProxy> serverlist = new ArrayList<NBVmwareProxy>();

	public List<NBVmwareProxy> getServerlist() {
		return serverlist;
	}

	public void setServerlist(List<NBVmwareProxy> serverlist) {
		this.serverlist = serverlist;
	}

}
