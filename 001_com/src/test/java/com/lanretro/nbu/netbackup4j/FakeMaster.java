package com.lanretro.nbu.netbackup4j;

import com.lanretro.nbu.netbackup4j.common.Util;
import com.lanretro.nbu.netbackup4j.http.NBSSLConnectionManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Test double for the master server: plain HTTP on 127.0.0.1 answering each path with a canned
 * reply, recording every request. While it runs, the client uses "http" and a default socket
 * factory (so no truststore is needed); stop() puts both back.
 */
public class FakeMaster implements HttpHandler {
	public final List<String> requests = new ArrayList<String>(); // "METHOD path?rawquery"
	public final List<String> bodies = new ArrayList<String>();
	public final List<String> tokens = new ArrayList<String>();
	private final Map<String, Object[]> replies = new HashMap<String, Object[]>();
	private final HttpServer server;

	public FakeMaster() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		Util.PROTOCOL = "http";
		NBSSLConnectionManager.socketFactory = SSLSocketFactory.getSocketFactory();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Replies to "METHOD path" (path under /nbwebservice, query not compared); others get 404/227. */
	public FakeMaster on(String methodAndPath, int status, String body) {
		replies.put(methodAndPath, new Object[] { status, body });
		return this;
	}

	public void stop() {
		server.stop(0);
		Util.PROTOCOL = "https";
		NBSSLConnectionManager.resetSSLSocketFactory();
	}

	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/nbwebservice", "");
			String query = ex.getRequestURI().getRawQuery();
			requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
			tokens.add(ex.getRequestHeaders().getFirst("service-auth-token"));
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			bodies.add(body.toString("UTF-8"));
			Object[] reply = replies.get(ex.getRequestMethod() + " " + path);
			if (reply == null) {
				reply = new Object[] { 404, "{\"id\":227,\"description\":\"no reply for " + path + "\"}" };
			}
			byte[] out = ((String) reply[1]).getBytes("UTF-8");
			ex.sendResponseHeaders((Integer) reply[0], out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
