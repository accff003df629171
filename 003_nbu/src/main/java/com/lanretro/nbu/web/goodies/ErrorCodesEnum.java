/*
 * Exit codes 1 to 6 of the tools; each constant carries its number, returned by errorCode().
 */
package com.lanretro.nbu.web.goodies;

/**
 * Exit codes of UserDetails and ServiceConfig.
 */
public enum ErrorCodesEnum {
	INVALID_ARGUMENT_COUNT(1),
	NO_CONSOLE_ERROR(2),
	ENCRYPT_DECRYPT_EXCEPTION(3),
	INPUT_VALIDATION_ERROR(4),
	EXCEPTION(5),
	SC_CONFIG_ERROR(6);

	private final int errorCode;

	ErrorCodesEnum(int errorCode) {
		this.errorCode = errorCode;
	}

	public int errorCode() {
		return errorCode;
	}
}
