/*
 * Groups two lists, vc and master, with an error number and message into one result. Both lists
 * are null until set, nbError starts at 0 and nbMsg at null, so readers should null-check before
 * iterating.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

public class NBVCenterMasterMap {
	public ArrayList<NBVCenterInfo> vc;
	public ArrayList<NBMasterServerInfo> master;
	public int nbError;
	public String nbMsg;
	
	public NBVCenterMasterMap() {
		
	}

	public int getNbError() {
		return nbError;
	}

	public void setNbError(int nbError) {
		this.nbError = nbError;
	}

	public String getNbMsg() {
		return nbMsg;
	}

	public void setNbMsg(String nbMsg) {
		this.nbMsg = nbMsg;
	}

	public ArrayList<NBVCenterInfo> getVc() {
		return vc;
	}

	public void setVc(ArrayList<NBVCenterInfo> vc) {
		this.vc = vc;
	}

	public ArrayList<NBMasterServerInfo> getMaster() {
		return master;
	}

	public void setMaster(ArrayList<NBMasterServerInfo> master) {
		this.master = master;
	}
}
