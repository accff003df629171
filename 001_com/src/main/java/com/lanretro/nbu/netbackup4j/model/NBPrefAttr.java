/*
 * Carries one preference attribute: a string key and value plus integer minimum, maximum, error
 * code and value type, available as public fields and through accessors. The ints default to 0 and
 * the strings to null until set. toString prints all six fields in declaration order.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBPrefAttr {
	public String attrKey;
	public String attrVal;
	public int attrMinVal;
	public int attrMaxVal;
	public int attrErrorCode;
	public int attrValType;
	
	
	/**
	 * The empty constructor lets the bean be created first and filled later by setters or direct
	 * field assignment.
	 */
	public NBPrefAttr() {
		
	}

	public String getAttrKey() {
		return attrKey;
	}

	public void setAttrKey(String attrKey) {
		this.attrKey = attrKey;
	}

	public String getAttrVal() {
		return attrVal;
	}

	public void setAttrVal(String attrVal) {
		this.attrVal = attrVal;
	}

	public int getAttrMinVal() {
		return attrMinVal;
	}

	public void setAttrMinVal(int attrMinVal) {
		this.attrMinVal = attrMinVal;
	}

	public int getAttrMaxVal() {
		return attrMaxVal;
	}

	public void setAttrMaxVal(int attrMaxVal) {
		this.attrMaxVal = attrMaxVal;
	}

	public int getAttrErrorCode() {
		return attrErrorCode;
	}

	public void setAttrErrorCode(int attrErrorCode) {
		this.attrErrorCode = attrErrorCode;
	}

	public int getAttrValType() {
		return attrValType;
	}

	public void setAttrValType(int attrValType) {
		this.attrValType = attrValType;
	}

	@Override
	public String toString() {
		return "NBPrefAttr [attrKey=" + attrKey + ", attrVal=" + attrVal + ", attrMinVal=" + attrMinVal
				+ ", attrMaxVal=" + attrMaxVal + ", attrErrorCode=" + attrErrorCode + ", attrValType=" + attrValType
				+ "]";
	}

    
}
