/*
 * Represents one check message as a format string, an id and an argument list, mapped by Jackson
 * to the JSON keys BaseFormat, ID and ArgumentList.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBPreRecoveryCheckMessage {

	public String baseFormat;
	public String id;
	public List<NBPreRecoveryCheckMessageArgument> args;

	/**
	 * The text fields start as empty strings rather than null, but args starts null, so getArgs
	 * returns null until setArgs supplies a list.
	 */
	public NBPreRecoveryCheckMessage() {
		baseFormat = "";
		id = "";
		args = null;
	}

	@JsonProperty("BaseFormat")
	public String getBaseFormat() {
		return baseFormat;
	}

	public void setBaseFormat(String baseFormat) {
		this.baseFormat = baseFormat;
	}

	@JsonProperty("ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("ArgumentList")
	public List<NBPreRecoveryCheckMessageArgument> getArgs() {
		return args;
	}

	public void setArgs(List<NBPreRecoveryCheckMessageArgument> args) {
		this.args = args;
	}
}
