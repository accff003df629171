/*
 * Mutable holder pairing a list of NBIRCommandData with an integer command type, exposed through
 * bean-style getters and setters.
 */
package com.gartedor.nbu.model;

import com.lanretro.nbu.netbackup4j.model.NBIRCommandData;

import java.util.ArrayList;

public class NBIRCommandDataList {
	private ArrayList<NBIRCommandData> commandDataList;
	private int irCommandType;

	/**
	 * Because the list starts empty, the getter returns a non-null list unless the setter is given
	 * null. irCommandType stays 0 until set.
	 */
	public NBIRCommandDataList() {
		commandDataList = new ArrayList<NBIRCommandData>();
	}

	public ArrayList<NBIRCommandData> getCommandDataList() {
		return commandDataList;
	}

	/**
	 * Stores the given list itself without copying, so later changes by the caller show through
	 * the getter.
	 */
	public void setCommandDataList(ArrayList<NBIRCommandData> commandDataList) {
		this.commandDataList = commandDataList;
	}	

	public int getIrCommandType() {
		return irCommandType;
	}

	public void setIrCommandType(int irCommandType) {
		this.irCommandType = irCommandType;
	}

}
