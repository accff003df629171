/*
 * Guards web service requests by requiring a client certificate in the service-auth-token header,
 * except for paths on a configured bypass list. doFilter drops the first segment of the request
 * URI and checks what remains against CSConfigUtils.getByPassURLs(). For any other path it turns
 * the header's tabs back into newlines and validates the certificate together with the caller's
 * host. A missing or rejected token gets a 401 response, and the chain is never reached.
 */
package com.lanretro.nbu.webadmin.webservice.servlet;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.lanretro.nbu.sf.util.CSConfigUtils;
import com.lanretro.nbu.wsf.config.https.utils.X509CertificateChainValidator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NBWSAuthenticationFilter implements Filter
{

    private static final ILogger logger = LoggerFactory.getLogger(NBWSAuthenticationFilter.class);

    @Override
    public void destroy()
    {
        return;
    }

    private boolean validateClientCertificate(String clientCertificate, String remoteHost)
    {
        X509CertificateChainValidator validator = new X509CertificateChainValidator();
        return validator.validateClientCertificate(clientCertificate, remoteHost);
    }
    
    /**
     * Returns the index of occurrence n+1 of c, with n counted from zero, or -1 when there are
     * fewer occurrences. For "/a/b" with n=1, the first indexOf gives 0 and one loop pass gives 2,
     * so 2 is returned.
     */
    private static int nthOccurrence(String str, char c, int n) 
    {
        int pos = str.indexOf(c, 0);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(c, pos+1);

        return pos;
    }
    
    /**
     * Drops the first path segment by cutting at the second '/'. For example, "/ws/config/hosts"
     * has its second slash at index 3, which yields "/config/hosts". A URI with only one slash,
     * such as "/ws", yields an empty string.
     */
    private String getRequestedResourcePath(String requestURI)
    {
        String requestedResourcePath = "";
        
        int pos = nthOccurrence(requestURI,'/',1);
        if (-1 != pos)
        {
            requestedResourcePath = requestURI.substring(pos);
        }
        return requestedResourcePath;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest)servletRequest;
        HttpServletResponse resp = (HttpServletResponse)servletResponse;
        if (logger.isDebugEnabled())
        {
            logger.debug("Received request to access resource : " + getRequestedResourcePath(req.getRequestURI()));
        }
        // Bypass entries are compared against the trimmed form built above, so they must leave out
        // the first segment of the URI.
        if (! CSConfigUtils.getByPassURLs().contains(getRequestedResourcePath(req.getRequestURI())))
        {
            String serviceAuthToken = req.getHeader("service-auth-token");
            if (serviceAuthToken == null || serviceAuthToken.isEmpty())
            {
                logger.error(" No authentication token found for accessing the secured URI " + req.getRequestURI());
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
    
            // Replace tabs with new lines
            serviceAuthToken = serviceAuthToken.replaceAll("\t", "\n");
            if (logger.isDebugEnabled())
            {
                logger.debug("Received client certificate :" + serviceAuthToken);
            }
    
            // Validation receives the caller's host as well as the certificate, and a new
            // validator is built for every request.
            boolean bValidCerticate = validateClientCertificate(serviceAuthToken, req.getRemoteHost());
            if (!bValidCerticate)
            {
                logger.error("Invalid service-auth-token.");
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            else if(logger.isDebugEnabled())
            {
                logger.debug("Valid service auth token found.");
            }
        }
        // Reached only for bypassed paths or after a token has validated, since both 401 branches
        // return before this point.
        chain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {

    }

}
