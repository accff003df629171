package com.lanretro.nbu.web.goodies;

/**
 * Where the tools write their messages.
 */
public interface IWriter {

	void write(String message);

	void close();
}
