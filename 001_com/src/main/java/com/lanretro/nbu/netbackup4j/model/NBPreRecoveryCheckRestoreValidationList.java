/*
 * Wraps the RestoreValidationList array of a response. list stays null until setList runs, so an
 * absent key leaves it null.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBPreRecoveryCheckRestoreValidationList {
	public List<NBPreRecoveryCheckRestoreValidation> list = null;

	@JsonProperty("RestoreValidationList")
	public List<NBPreRecoveryCheckRestoreValidation> getList() {
		return list;
	}

	public void setList(List<NBPreRecoveryCheckRestoreValidation> list) {
		this.list = list;
	}
}
