/*
 * Pairs two lists of pre-recovery check results: per-item validation lists and global validations.
 * Each list is stored and returned as the same ArrayList reference, with no copying.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

/**
 * This class contains the instant recovery validations before starting the VMware ESX virtual machine.
 * */
public class NBPreRecoveryCheckInstantRestoreValidation{
	public NBPreRecoveryCheckInstantRestoreValidation() {
	    // Intentionally empty
	}
	
	/**
	 * Both lists are null until their setters are called, so readers must check for null before
	 * iterating.
	 */
	public ArrayList<NBPreRecoveryCheckIRValidationList> preRecChk = null;
	public ArrayList<NBPreRecoveryCheckRestoreValidation> globalValiationList = null;
	
	public ArrayList<NBPreRecoveryCheckRestoreValidation> getGlobalValiationList() {
		return globalValiationList;
	}
	public void setGlobalValiationList(
			ArrayList<NBPreRecoveryCheckRestoreValidation> globalValiationList) {
		this.globalValiationList = globalValiationList;
	}
	public ArrayList<NBPreRecoveryCheckIRValidationList> getPreRecChk() {
		return preRecChk;
	}
	public void setPreRecChk(ArrayList<NBPreRecoveryCheckIRValidationList> preRecChk) {
		this.preRecChk = preRecChk;
	}	
}
