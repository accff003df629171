package com.lanretro.nbu.web.goodies;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Settings of the tools, read from goodies.properties beside this class, and the file swap that
 * puts an edited server.xml in place.
 */
public class GoodiesUtil {

	private static final String PROPERTIES_FILE = "goodies.properties";
	private static Properties properties;

	public static synchronized String readProperty(String key) {
		if (properties == null) {
			Properties props = new Properties();
			try (InputStream in = GoodiesUtil.class.getResourceAsStream(PROPERTIES_FILE)) {
				if (in != null) {
					props.load(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			properties = props;
		}
		return properties.getProperty(key);
	}

	/**
	 * Replaces targetFile with tempFile.
	 */
	public static void renameFile(String appName, String targetFile, String tempFile, IWriter writer)
			throws IOException, InterruptedException, InstantiationException {
		Files.move(new File(tempFile).toPath(), new File(targetFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
		writer.write("Updated " + targetFile + " for " + appName);
	}
}
