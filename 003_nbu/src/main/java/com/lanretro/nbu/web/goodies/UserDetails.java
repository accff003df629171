/*
 * Prompts on the console for a password, encrypts it with EncryptionUtils and writes the result to
 * the file named by the first argument, replacing any existing file. Failures end the JVM with an
 * ErrorCodesEnum code: a missing argument, no console, encryption errors, or write errors. If the
 * console returns no input, nothing is written and the program ends normally.
 */
package com.lanretro.nbu.web.goodies;

import java.io.Console;
import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class UserDetails
{
	/**
	 * These static fields carry the password and target path from main into getCreds and
	 * writeToFile.
	 */
	private static String password = null;
	private static String tmpPassfile = null;
	
	public static void main(String[] args)
	{
		if (args == null || args.length == 0 || args[0].isEmpty()) {
			System.exit(ErrorCodesEnum.INVALID_ARGUMENT_COUNT.errorCode());
		}

		tmpPassfile = args[0];
		getCreds();
	}

	private static void getCreds()
	{
		String encryptedPassword = null;
		Console console = System.console();
		// System.console() returns null when the JVM has no interactive console, for example when
		// input is piped, so the prompt cannot be shown.
		if (console == null) {
			System.err.println("Unable to get the console.");
			System.exit(ErrorCodesEnum.NO_CONSOLE_ERROR.errorCode());
		}
		
		// Read the nbwebsvc user password from the console
		char[] inputChars = console.readPassword("\nEnter password of the nbwebsvc user : ");
		if (inputChars != null)
		{
			try {
				password = new String(inputChars);
				encryptedPassword = EncryptionUtils.encrypt(password);
			} catch (GeneralSecurityException e) {
				System.err.println("Unable to encrypt the password.");
				System.exit(ErrorCodesEnum.ENCRYPT_DECRYPT_EXCEPTION.errorCode());
			} catch (UnsupportedEncodingException e) {
				System.err.println("Unable to encrypt the password.");
				System.exit(ErrorCodesEnum.ENCRYPT_DECRYPT_EXCEPTION.errorCode());
			}
			
			writeToFile(encryptedPassword, tmpPassfile);
		}
		return;
	}

	private static void writeToFile(final String data, final String fileName)  {

		if (fileName == null || fileName.trim().length() == 0)
			System.exit(ErrorCodesEnum.INPUT_VALIDATION_ERROR.errorCode());

		PrintWriter writer = null;
		try
		{
			File file = new File(fileName);
			// An existing file is removed first. If that fails, the program exits with an error
			// without writing.
			if (file.exists()) {
				boolean deleted = file.delete();
				if (!deleted) {
					System.err.println("Unable to delete file : " + fileName);
					System.exit(ErrorCodesEnum.EXCEPTION.errorCode());
				}
			}

			// The PrintWriter creates the file, and closing it in finally flushes the encrypted
			// text before the method returns.
			writer = new PrintWriter(file);
			writer.write(data);
		} catch (Exception e) {
			System.exit(ErrorCodesEnum.EXCEPTION.errorCode());
		} finally {
			if (writer != null)
				writer.close();
		}
	}
}
