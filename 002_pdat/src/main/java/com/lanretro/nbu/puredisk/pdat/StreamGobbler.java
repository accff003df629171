package com.lanretro.nbu.puredisk.pdat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one stream of a process on its own thread, line by line, into data.
 */
public class StreamGobbler extends Thread
{
	/**
	 * What has been read so far, every line ended with "\n"; never null.
	 */
	public volatile String data = "";

	private InputStream is;

	public StreamGobbler(InputStream is)
	{
		this.is = is;
	}

	public void run()
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null)
				data = data + line + "\n";
			br.close();
		}
		catch (IOException e)
		{
			data = data + e.getMessage() + "\n";
		}
	}
}
