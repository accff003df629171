/*
 * Acts as a reverse proxy inside the filter chain. init loads the URL mappings once into a static
 * Proxy, and doFilter asks amIProxy for the first mapping whose path prefixes the request URI. On
 * a match, processRequest builds the target URL from the mapping plus the rest of the path info.
 * It copies the method, headers and any body onto an HttpURLConnection, then copies status,
 * headers and body back to the client. Without a match the request goes to the next filter.
 * Response headers are set before the body is written, and the connection is disconnected once the
 * exchange ends or fails.
 */
package com.lanretro.nbu.wsf.filter.servlet.proxy;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.lanretro.nbu.wsf.config.ForwardToDetails;
import com.lanretro.nbu.wsf.config.LoggingUtils;
import com.lanretro.nbu.wsf.config.Proxy;
import com.lanretro.nbu.wsf.config.URLDetails;
import com.lanretro.nbu.wsf.config.https.utils.HttpsUtils;
import com.lanretro.nbu.wsf.config.utils.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards requests whose URI matches a path configured in
 * config/proxy-url-mappings.xml to the configured request handler and copies
 * the handler's response back to the originator. All other requests are
 * passed on to the next filter in the chain.
 * 
 */

public class ServletProxyFilter implements Filter {

    private static final String EQUALS = "=";
    private static final String AMPERSAND = "&";
    private static final ILogger logger = LoggerFactory.getLogger(ServletProxyFilter.class);
    private static final String HTTP_HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    private static final String UTF8_ENCODING = "UTF-8";
    /**
     * Shared by every instance and written by each init call. It is null when the mapping file
     * could not be read or parsed; amIProxy then matches nothing and every request passes down the
     * chain.
     */
    private static Proxy proxyConfiguration;

    public void init(FilterConfig filterConfig) throws ServletException {

        // Resolved against the classpath, so the file must be packaged under config/ in the
        // application.
        final InputStream proxyFileInputStream = this.getClass().getClassLoader().getResourceAsStream("config/proxy-url-mappings.xml");
        // XMLUtils returns null instead of throwing, so a bad mapping file does not stop the
        // filter from starting; it only disables proxying.
        proxyConfiguration = XMLUtils.getProxyConfig(proxyFileInputStream);

        // validate the proxy configuration in-memory representation.
        validateProxyConfiguration(proxyConfiguration);
    }

    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain)
            throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;


        logger.error("Entering the proxy filter and the incoming request is :" + httpRequest.getRequestURI());

        // Null means no configured path is a prefix of the request URI.
        ForwardToDetails forwardToDetails = amIProxy(httpRequest);

        if (forwardToDetails != null) {
            if (logger.isDebugEnabled())          logger.debug("This request can't be handled by WSL. Forwarding to appropriate request handler.");

            // The chain is not continued for a proxied request: the back end's answer is the whole
            // response.
            processRequest(httpRequest, httpResponse, forwardToDetails);
        } else {
            filterChain.doFilter(servletRequest, servletResponse);
            logger.exiting("Exiting the proxy filter");
        }
    }

    /**
     * This method helps in identifying the position of the nth occurrence of
     * any character in a given string
     * 
     * @param str
     *            The string which contains this character
     * @param c
     *            The character to be searched for
     * @param n
     *            The nth time this character occurrence needs to be calculated
     *            from the beginning of the string
     * @return
     */
    private static int nthOccurrence(String str, char c, int n) {
        // Finds the first occurrence, then moves forward n more times, so n counts from zero. For
        // "/a/b/c", '/' and n = 1, pos goes 0, then 2. If the character runs out first, -1 is
        // returned.
        int pos = str.indexOf(c, 0);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(c, pos + 1);
        return pos;
    }

    /**
     * This method computes the path parameters that have to be appended to the
     * URI of the request.
     * 
     * @param pathInfo
     *            The path info part of the URI
     * @return
     */
    private String getPathParameters(String pathInfo) {

        String pathParam = "";
        // Drops the first segment of the path info and keeps the rest with its leading slash.
        // "/jobs/42/logs" gives "/42/logs", while "/jobs" has no second slash and gives "". The
        // servlet API returns null path info when there is no extra path. That null makes indexOf
        // throw NullPointerException, which the generic catch in processRequest wraps in
        // ServletException.
        int pos = nthOccurrence(pathInfo, '/', 1);
        if (pos != -1) {
            pathParam = pathInfo.substring(pos);
        }

        return pathParam;
    }

    private void processRequest(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse,
            ForwardToDetails forwardToDetails) throws ServletException, IOException {

        URI cwsURI = null;

        HttpURLConnection connection = null;
        
        try {
            String pathParam = getPathParameters(httpServletRequest.getPathInfo());

            // The mapping's target path is joined directly to that remainder: target "/cws" with
            // "/42/logs" becomes "/cws/42/logs".
            String cwsPath = forwardToDetails.getPath() + pathParam;
            if (logger.isDebugEnabled())   logger.debug("CWS path :" + cwsPath);

            // The query goes on as the client sent it, still encoded: the parameter map would decode
            // it and, for a form POST, consume the body.
            final String query = httpServletRequest.getQueryString();
            // An empty query is left off. The constructor quotes illegal characters in the path,
            // the query is appended as it is, and toASCIIString below encodes non-ASCII ones.
            if (query != null && query.length() > 0) {
                cwsURI = new URI(new URI(forwardToDetails.getProtocol(), null, forwardToDetails.getHost(),
                        Integer.parseInt(forwardToDetails.getPort()), cwsPath, null, null).toASCIIString() + "?" + query);
            } else {
                cwsURI = new URI(forwardToDetails.getProtocol(), null, forwardToDetails.getHost(),
                        Integer.parseInt(forwardToDetails.getPort()), cwsPath, null, null);
            }

            // toASCIIString percent-encodes any non-ASCII characters, so URL receives only ASCII.
            final URL cwsServerAddress = new URL(cwsURI.toASCIIString());

            logger.debug("Forwarding request to (with encoding) Core Web Services : " + cwsServerAddress);

            String protocol = forwardToDetails.getProtocol();

            // The scheme test ignores case, so "HTTPS" also takes the TLS branch. Any other value
            // is opened on the plain branch.
            if (protocol.equalsIgnoreCase("https")) {
                connection = (HttpsURLConnection) cwsServerAddress.openConnection();
                // The socket factory is installed before the connection is used. A failure here
                // raises a ServletException inside the outer try, and the generic catch below
                // wraps it once more.
                try {
                    // Setting SSL Socket Factory
                    (new HttpsUtils()).setSSLSocketFactory((HttpsURLConnection) connection);
                } catch (final Exception e) {
                    logger.error(e);
                    throw new ServletException(e);
                }
            } else {
                connection = (HttpURLConnection) cwsServerAddress.openConnection();
            }
            // The read timeout is in milliseconds: 3,600,000 ms is one hour of waiting for
            // back-end data.
            connection.setReadTimeout(3600000);

            if (logger.isDebugEnabled())  logger.debug("Setting the request method :" + httpServletRequest.getMethod());

            // Set before anything touches the connection's streams, because HttpURLConnection
            // rejects a method change once connected.
            connection.setRequestMethod(httpServletRequest.getMethod());
            
            // Copies every incoming header, including Host and Content-Length, with one value per
            // name: getHeader returns the first value, so repeated headers are cut to it. They are
            // added here, before any stream or response code is requested, because request
            // properties can't be set after the connection opens.
            final Map<String, String> headers = getHeaderMap(httpServletRequest);
            final Set<Map.Entry<String, String>> headerEntries = headers.entrySet();
            for (final Map.Entry<String, String> e : headerEntries) {
                final String key = e.getKey();
                final String value = e.getValue();

                connection.addRequestProperty(key, value);
            }

            if (httpServletRequest.getMethod().equalsIgnoreCase("GET")) {
                
                // For GET, the response-code call inside processResponse is what sends the
                // request; no body is written.
                processResponse(httpServletResponse, connection);
                
            } else if (httpServletRequest.getMethod().equalsIgnoreCase("POST")
                    || httpServletRequest.getMethod().equalsIgnoreCase("PUT")) {

                // The body must be written before the response is read, since asking for the
                // response code first would send the request without it.
                processRequest(httpServletRequest, connection);

                processResponse(httpServletResponse, connection);
            } else if (httpServletRequest.getMethod().equalsIgnoreCase("DELETE")) {

                // DELETE is sent with output enabled but no body written, and connect opens the
                // connection before processResponse reads the answer.
                connection.setDoOutput(true);
                connection.setRequestMethod("DELETE");
                connection.connect();

                processResponse(httpServletResponse, connection);
            } else if (httpServletRequest.getMethod().equalsIgnoreCase("HEAD")) {
                connection.setRequestMethod("HEAD");
                connection.connect();

                // HEAD copies status and headers only, including the back end's Content-Length,
                // and writes no body. A method other than the five handled here gets neither
                // headers nor a body from this method.
                setResponseHeaders(httpServletResponse, connection);
            }
        } catch (MalformedURLException e) {
            logger.error("MalformedURLException ", e);
            throw new ServletException(e);
        } catch (IOException e) {
            logger.error("IOException ", e);
            // IOException and NumberFormatException go up unchanged. The other failures are
            // wrapped in ServletException, which fits the throws clause.
            throw e;
        } catch (NumberFormatException e) {
            logger.error("NumberFormatException", e);
            throw e;
        } catch (URISyntaxException e) {
            logger.error("URISyntaxException ", e);
            throw new ServletException(e);
        } catch (final Exception e) {
            logger.error("Exception ", e);
            throw new ServletException(e);
        } finally {
            if (connection != null) {
                // Runs after the response has been copied or after any failure, so the back-end
                // connection is released on both paths.
                connection.disconnect();
            }
        }

        logger.error("Request with URI " + httpServletRequest.getRequestURI() + " processed successfully...");
    }

    private void processRequest(final HttpServletRequest request, final HttpURLConnection connection) throws IOException {
        // Output must be enabled before getOutputStream, or HttpURLConnection refuses to hand out
        // a stream.
        connection.setDoOutput(true);
        connection.setDoInput(true);

        OutputStream os  = null;

        try {
            os = connection.getOutputStream();
            // The whole body is read into memory before the first byte goes out. An empty body is
            // sent as zero bytes.
            final byte[] requestBody = getRequestBody(request);
            if (logger.isDebugEnabled())    logger.debug("Forwarding Request body : " + new String(requestBody, UTF8_ENCODING));
            os.write(requestBody);
            os.flush();
        } finally {
            if(os != null) {
                // Closing the stream completes the request body; processResponse reads the answer
                // afterwards.
                os.close();
            }
        }
    }

    private void processResponse(HttpServletResponse response, HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;

        // Integer division picks the status class. 200 and 204 give 2 and read the normal stream.
        // 404 gives 4 and 500 gives 5, and both read the error stream, because getInputStream
        // would throw for them.
        if (!((connection.getResponseCode() / 100) == 2)) {
            logger.error("The CWS server returned error. Error code returned :" + connection.getResponseCode());
            inputStream = connection.getErrorStream();
        } else {
            inputStream = connection.getInputStream();
        }

        // Headers and status are set before the body is written, because they can't change once
        // output is committed. An error status with no body still reaches the client.
        setResponseHeaders(response, connection);

        if (inputStream != null) {

            try {
                setResponse(response, inputStream);
            } finally {
                inputStream.close();
            }
        }

        logger.exiting("Exiting processResponse...");
    }

    private Map<String, String> getParameterMap(final HttpServletRequest request) {

        final Map<String, String> requestMap = new HashMap<String, String>();
        final Enumeration<?> requestParamNames = request.getParameterNames();
        while (requestParamNames.hasMoreElements()) {
            final String requestParamName = (String) requestParamNames.nextElement();
            final String requestParamValue = request.getParameter(requestParamName);

            if (logger.isDebugEnabled()) {
                logger.debug("Request param name : " + requestParamName);
                logger.debug("Request param value : " + requestParamValue);
            }

            requestMap.put(requestParamName, requestParamValue);
        }

        return requestMap;
    }

    private String getQuery(final Map<String, String> paramMap) {
        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> headerEntries = paramMap.entrySet();

        int iCount = 0;

        for (final Map.Entry<String, String> e : headerEntries) {
            iCount++;
            final String key = e.getKey();
            final String value = e.getValue();

            query.append(key);
            query.append(EQUALS);
            query.append(value);

            if (iCount < headerEntries.size()) {
                query.append(AMPERSAND); // This is required to separate out the params.
            }
        }

        if (logger.isDebugEnabled())         logger.debug("Query to be forwarded : " + query.toString());
        return query.toString();
    }

    /**
     * Copies the back end's headers, then its content length, type and status onto the servlet
     * response. Callers run this before any body byte is written.
     */
    private void setResponseHeaders(final HttpServletResponse response, final HttpURLConnection connection) throws IOException {

        final Map<String, String> responseHeaderMap = getResponseHeaders(connection);

        final Set<Map.Entry<String, String>> headerEntries = responseHeaderMap.entrySet();
        
        if (logger.isDebugEnabled())      logger.debug("Response headers received from request handler :" + headerEntries);
        
        // Iterate through the headers and set the appropriate values.
        for (final Map.Entry<String, String> e : headerEntries) {
            final String key = e.getKey();
            final String value = e.getValue();

            // Transfer-Encoding is dropped because the body is re-sent from a fully buffered array
            // with an explicit Content-Length. The comparison is case-sensitive, so only this
            // exact spelling is filtered.
            if (!key.equals(HTTP_HEADER_TRANSFER_ENCODING )) {
                response.addHeader(key, value);
            }
        }

        // setResponse later replaces this with the byte count of the body it copies; a HEAD
        // answer keeps the back end's.
        response.setContentLength(connection.getContentLength());
        response.setContentType(connection.getContentType());
        response.setStatus(connection.getResponseCode());
    }

    /**
     * Method that returns headers for the response of the forwarded request
     * 
     * @param connection
     * @return a map of header keys/values
     */
    private Map<String, String> getResponseHeaders(final HttpURLConnection connection) {
        final Map<String, String> responseHeaderMap = new HashMap<String, String>();

        // Field 0 of HttpURLConnection is the status line, whose key is null, so it is only logged
        // and the loop starts at 1.
        String header = connection.getHeaderField(0);
        
        if (logger.isDebugEnabled())        logger.debug("connection.getHeaderField(0) : " + header);
        
        // The loop ends at the first index with no value. For a name sent more than once,
        // getHeaderField(key) returns the last value and the map keeps one entry, so the client
        // gets a single value per header name.
        for (int i = 1; (header = connection.getHeaderField(i)) != null; i++) {
            final String key = connection.getHeaderFieldKey(i);
            final String value = connection.getHeaderField(key);

            responseHeaderMap.put(key, value);
        }
        
        return responseHeaderMap;
    }

    private byte[] getResponseBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        try {
            // Copies in 8192-byte chunks until read returns -1. The whole body ends up in memory,
            // bounded only by the heap.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
        } catch (IOException e) {
            logger.error("IOException", e);
            throw e;
        }

        return body.toByteArray();
    }

    private void setResponse(final HttpServletResponse response, final InputStream in) throws IOException {
        // The back end's bytes as they came: Content-Length is their count.
        byte[] bytes = getResponseBody(in);

        if (logger.isDebugEnabled()) {
            LoggingUtils.print(new String(bytes, UTF8_ENCODING));
        }

        // Replaces the length set earlier with the exact count of buffered bytes: 1234 bytes give
        // Content-Length 1234, even if the back end announced none.
        response.setContentLength(bytes.length);
        try {
            response.getOutputStream().write(bytes);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw e;
        } finally {
            // Closing the servlet output stream commits and ends the response, so nothing can be
            // written to it after this method.
            try {
                if (response.getOutputStream() != null) {
                    response.getOutputStream().close();
                }
            } catch (IOException e) {
                logger.error("IOException", e);
                throw e;
            }
        }
    }

    private byte[] getRequestBody(final HttpServletRequest request) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        InputStream inputStream = null;
        try {
            // Closed in finally whether or not reading succeeded, so the request body can't be
            // read again after this call.
            inputStream = request.getInputStream();
            if (inputStream != null) {

                byte[] buffer = new byte[8192];
                for (int n; (n = inputStream.read(buffer)) != -1;) {
                    body.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            logger.error("IOException", e);
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error("IOException", e);
                    throw e;
                }
            }
        }

        return body.toByteArray();
    }

    private Map<String, String> getHeaderMap(final HttpServletRequest request) {
        final Map<String, String> headerMap = new HashMap<String, String>();

        final Enumeration<?> requestHeaderNames = request.getHeaderNames();
        
        while(requestHeaderNames.hasMoreElements()) {
            final String requestHeaderName = (String) requestHeaderNames.nextElement();
            final String requestHeaderValue = request.getHeader(requestHeaderName);

            headerMap.put(requestHeaderName, requestHeaderValue);
        }
        return headerMap;
    }

    public void destroy() {
    }

    private ForwardToDetails amIProxy(final ServletRequest request) {
        final HttpServletRequest httpRequest = (HttpServletRequest) request;

        final String requestURI = httpRequest.getRequestURI();
        
        if (logger.isDebugEnabled())         logger.debug("Incoming request URI :" + requestURI);

        if (proxyConfiguration != null) {
            // Mappings are tried in the order getUrlDetails returns them, and the first path that
            // is a plain string prefix of the URI wins. A shorter path listed earlier shadows a
            // longer one, and "/api" also matches "/apiv2/x".
            for (final URLDetails details : proxyConfiguration.getUrlDetails()) {
                if (requestURI.startsWith(details.getPath())) {

                    if (logger.isDebugEnabled()) {
                        logger.debug("Acting as a proxy for this incoming request.");
                        logger.debug("Need to forward this request to : ");
                        logger.debug("Host : " + details.getForwardToDetails().getHost());
                        logger.debug("Port : " + details.getForwardToDetails().getPort());
                        logger.debug("Path : " + details.getForwardToDetails().getPath());
                    }
                    // Returned as is; processRequest reads protocol, host, port and path from it.
                    return details.getForwardToDetails();
                }
            }
        }
        return null;
    }
    
    /**
     * Hook for validating the proxy configuration; currently performs no checks.
     * @param proxyConfig an in-memory representation of the proxy configuration.
     */
    private void validateProxyConfiguration(Proxy proxyConfig) {
    }
}
