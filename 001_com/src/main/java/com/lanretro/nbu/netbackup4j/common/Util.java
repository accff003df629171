package com.lanretro.nbu.netbackup4j.common;

import com.lanretro.nbu.netbackup4j.model.NBMasterServer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Util {
	public static String PROTOCOL = "https";
	public static String NBWEBSERVICE = "nbwebservice";

	public static String getBaseURL(NBMasterServer master) {
		return PROTOCOL + "://" + master.getName() + ":" + master.getPort()
				+ "/nbwebservice";
	}

	public static String percentEncode(String input)
			throws UnsupportedEncodingException {
		// URL Encoding converts space into "+",
		// percent encoding needs "%20" instead.
		String encoded = URLEncoder.encode(input, "UTF-8");
		encoded = encoded.replace("+", "%20");
		return encoded;
	}

	public static String percentDecode(String input)
			throws UnsupportedEncodingException {
		// The reverse of percentEncode: a literal "+" stays "+" (URL decoding would make it a
		// space), and "%20" and "%2B" decode to a space and "+".
		return URLDecoder.decode(input.replace("+", "%2B"), "UTF-8");
	}

	public static String percentEncodeDatastore(String input) {
		// Percent encode only the "%" and " "(space) characters
		// of data store names.
		String encodedDatastore = input.replace("%", "%25");
		encodedDatastore = encodedDatastore.replace(" ", "%20");
		return encodedDatastore;
	}
}
