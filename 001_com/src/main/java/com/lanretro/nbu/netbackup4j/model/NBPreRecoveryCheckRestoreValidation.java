package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One check of the master's pre-recovery check reply ("RestoreValidationList" element), read
 * with the keys "ID", "BaseDescription" and "Result" ("pass" or "fail"). The plug-in adds checks
 * of its own with ids 1001 to 1004.
 */
public class NBPreRecoveryCheckRestoreValidation {
	public String id;
	public String baseDescription;
	public String result;

	public NBPreRecoveryCheckRestoreValidation() {
		id = "";
		baseDescription = "";
		result = "";
	}

	@JsonProperty("ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("BaseDescription")
	public String getBaseDescription() {
		return baseDescription;
	}

	public void setBaseDescription(String baseDescription) {
		this.baseDescription = baseDescription;
	}

	@JsonProperty("Result")
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "NBPreRecoveryCheckRestoreValidation [id=" + id + ", baseDescription="
				+ baseDescription + ", result=" + result + "]";
	}
}
