/*
 * getInstance opens the file in append mode as UTF-8 and turns an open failure into an
 * InstantiationException naming the file. write puts each message on its own line and flushes at
 * once, so the file is current even before close.
 */
package com.lanretro.nbu.web.goodies;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Appends each message as a line to a file, with no prefix (it also writes the .url file).
 */
public class LogWriter implements IWriter {

	private final String logFileName;
	private final PrintWriter out;

	private LogWriter(String logFileName, PrintWriter out) {
		this.logFileName = logFileName;
		this.out = out;
	}

	public static LogWriter getInstance(String logFileName) throws InstantiationException {
		try {
			return new LogWriter(logFileName, new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(logFileName, true), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			// Only the IOException's text is kept in the message; the cause is not attached.
			throw new InstantiationException("Cannot open " + logFileName + ": " + e);
		}
	}

	public String getLogFileName() {
		return logFileName;
	}

	@Override
	public void write(String message) {
		out.println(message);
		out.flush();
	}

	@Override
	public void close() {
		out.close();
	}
}
