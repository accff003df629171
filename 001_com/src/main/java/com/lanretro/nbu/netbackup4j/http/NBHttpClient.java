/*
 * Sends GET and POST requests carrying an auth token header to the NetBackup REST service and
 * returns the response body as a string. Each call builds a fresh DefaultHttpClient with timeouts
 * from NBHttpParams and an https scheme from the shared NBSSLConnectionManager factory, runs the
 * request, then shuts the client down. Any status other than 200 becomes an NBException holding
 * the HTTP code and reason plus the NetBackup description and id parsed from the error body.
 */
package com.lanretro.nbu.netbackup4j.http;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.netbackup4j.model.NBException;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.security.cert.CertificateException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NBHttpClient {
	private final String authToken;
	private NBHttpParams params;
	private final String authHeader = "service-auth-token";

	public NBHttpClient(String authToken) {
		this.authToken = authToken;
		this.params = new NBHttpParams();
	}

	public NBHttpClient(String authToken, NBHttpParams params) {
		this.authToken = authToken;
		this.params = params;
	}

	private void checkForError(HttpResponse r) throws NBException,
			ParseException, IOException {
		// Only exactly 200 counts as success, so a 201 or 204 also throws. The body is read before
		// throwing so the NetBackup error fields can be pulled from it, and an empty body leaves a
		// bare NBException that carries only the HTTP status.
		if (r.getStatusLine().getStatusCode() != 200) {
			NBException enb = new NBException();
			String errorJson = EntityUtils.toString(r.getEntity());
			// only parse when there is something
			if (!errorJson.isEmpty())
				enb = getNetBackupError(errorJson);

			enb.setHttpErrorCode(r.getStatusLine().getStatusCode());
			enb.setHttpErrorMessage(r.getStatusLine().getReasonPhrase());
			throw enb;
		}
	}

	public String get(URI url) throws IOException, Exception {
		DefaultHttpClient client = this.getHttpClient();
		try {
			HttpResponse response = client.execute(this.getGetMethod(url, client));
			checkForError(response);
			String json = EntityUtils.toString(response.getEntity());
			LogFactory.getLog(NBHttpClient.class).debug("Http response: " + json);
			return json;
		} finally {
			// Shutting down in finally releases the per-call client even when checkForError
			// throws, which is why each request needs a new client.
			client.getConnectionManager().shutdown();
		}
	}

	public String post(URL url, String jsonIn) throws HttpException,
			IOException, Exception {
		HttpClient client = this.getHttpClient();
		try {
			HttpResponse httpResponse = client.execute(this.getPostMethod(url,
					jsonIn));
			checkForError(httpResponse);
			return EntityUtils.toString(httpResponse.getEntity());
		} finally {
			// This is how you release resources associated with client
			client.getConnectionManager().shutdown();
		}
	}

	private HttpGet getGetMethod(URI url, DefaultHttpClient client)
			throws Exception {
		HttpGet method = new HttpGet(url);
		// Allows one retry, and false for requestSentRetryEnabled means a request whose bytes were
		// already sent is not resent.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1,
				false));
		Logger.info("GET method url:" + url.toString());
		method.setHeader(this.authHeader, this.authToken);
		return method;
	}

	private HttpPost getPostMethod(URL url, String json) throws Exception {
		HttpPost method = new HttpPost(url.toString());

		method.setHeader("Content-Type", "application/json");
		method.setHeader(this.authHeader, this.authToken);
		StringEntity e = new StringEntity(json, "application/json", "UTF-8");
		method.setEntity(e);
		Logger.info("POST method url:" + url.toString());
		return method;
	}

	private DefaultHttpClient getHttpClient() throws CertificateException,
			Exception {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Timeouts default to 5000 ms for connecting and 300000 ms for socket reads unless the
		// configuration file overrides them.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				params.getConnectionTimeoutMs());
		HttpConnectionParams.setSoTimeout(httpParams,
				params.getSocketTimeoutMs());

		SSLSocketFactory socketFactory = NBSSLConnectionManager
				.BuildSSLSocketFactory();

		/* Register the custom SSL Socket Factory to handle SSL encrypted connection */
		Scheme sch = new Scheme("https", socketFactory, 443);
		// Registering the scheme makes https on port 443 use the factory built from the NetBackup
		// CA keystore; the first call in the process loads that keystore and later calls reuse the
		// cached factory.
		httpClient.getConnectionManager().getSchemeRegistry().register(sch);
		return httpClient;
	}

	private NBException getNetBackupError(String errResponseJson) {
		// parse Json for NetBackup specific errors
		String description = "";
		int nbuErrorCode = 0;
		// use the streaming parser
		JsonFactory f = new JsonFactory();
		try {
			JsonParser jp = f.createJsonParser(errResponseJson);
			// Scans tokens until the first END_OBJECT or end of input, matching fields by name at
			// any depth, so a nested object's end stops the scan early. For {"id": 1234,
			// "description": "x"} the result is code 1234 with description x.
			while (jp.nextToken() != JsonToken.END_OBJECT && jp.hasCurrentToken()) {
				String fieldname = jp.getCurrentName();
				if (fieldname == null)
					continue;

				if ("description".equals(fieldname)) {
					jp.nextToken();
					description = jp.getText();
				}
				if ("id".equals(fieldname)) {
					jp.nextToken();
					nbuErrorCode = jp.getIntValue();
				}
			}
		} catch (JsonParseException e) {
			LogFactory
					.getLog(NBHttpClient.class)
					.error("Failed to parse NetBackup Error Code from the response due to JsonParseException: "
							+ e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogFactory
					.getLog(NBHttpClient.class)
					.error("Failed to parse NetBackup Error Code from the response due to IOException: "
							+ e.toString());
			e.printStackTrace();
		}
		// After a parse failure, fields read before the error are kept, and unread ones stay at an
		// empty description and code 0.
		return new NBException(description, nbuErrorCode);
	}

}
