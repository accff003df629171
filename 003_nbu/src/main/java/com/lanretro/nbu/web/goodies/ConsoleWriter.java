package com.lanretro.nbu.web.goodies;

/**
 * Writes each message as a line on standard output.
 */
public class ConsoleWriter implements IWriter {

	public ConsoleWriter() {
	}

	@Override
	public void write(String message) {
		System.out.println(message);
	}

	@Override
	public void close() {
		System.out.flush();
	}
}
