/*
 * Reads a password from the process console without echo, throwing IOException when there is no
 * console or readPassword returns null.
 */
package com.lanretro.nbu.web.goodies;

import java.io.Console;
import java.io.IOException;

/**
 * Reads a password from the console without echo.
 */
public class MaskPassword {

	public static String readPassword(String prompt) throws IOException {
		Console console = System.console();
		if (console == null) {
			throw new IOException("No console to read the password from");
		}
		// The prompt is passed as an argument to "%s", so a % in it is not read as a format.
		char[] password = console.readPassword("%s", prompt);
		if (password == null) {
			throw new IOException("No password entered");
		}
		return new String(password);
	}
}
