/*
 * Servlet filter that passes a request on in two cases: its URI is in the configured bypass
 * collection, or it carries a non-empty token in the configured auth header that
 * DummyAuthenticator verifies. The bypass test looks up the whole request URI as one element, so a
 * URI with an extra segment is not bypassed. A missing token, a rejected token and an exception
 * from verification each end in a 401, and the chain is not called.
 */
package com.lanretro.nbu.wsf.filter.servlet.authentication;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.lanretro.nbu.sf.authentication.dummy.DummyAuthenticator;
import com.lanretro.nbu.sf.authentication.dummy.DummyCredentialInfo;
import com.lanretro.nbu.sf.exception.CommonServicesException;
import com.lanretro.nbu.sf.util.CSConfigUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A dummy authentication filter for checking the authentication token
 * 
 *
 */
public class DummyAuthenticationFilter implements Filter {

	private static final ILogger logger = LoggerFactory.getLogger(DummyAuthenticationFilter.class);
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain chain)
			throws IOException, ServletException {
		final HttpServletRequest req = (HttpServletRequest)servletRequest;
		final HttpServletResponse resp = (HttpServletResponse)servletResponse;
		
		
		//bypass the authentication filter if the URI is one of the allowed ones
		if(!CSConfigUtils.getByPassURLs().contains(req.getRequestURI())) {
			
			final String authToken = req.getHeader(CSConfigUtils.getAuthHeader());
			// A null value (header absent) and an empty value are both treated as no token. A
			// value of only spaces is not empty and goes on to verification.
			if(authToken == null || authToken.isEmpty()) {
				logger.error(" No authentication token found for accessing the secured URI " + req.getRequestURI());
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			} 
			
			try {
				if(!new DummyAuthenticator().verify(new DummyCredentialInfo(authToken))) {
					logger.error("Invalid authentication token");
					resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}
			} catch (final CommonServicesException e) {
				// An exception from the verifier gets the same 401 as a rejected token, and the
				// exception itself is not logged.
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
		}
		// Reached only for a bypassed URI or after a verified token, because every rejection
		// returns first.
		chain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
	}
}
