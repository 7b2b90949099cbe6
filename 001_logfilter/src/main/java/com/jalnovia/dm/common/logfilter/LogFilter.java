/*
 * Logs each HTTP request that declares a body, then passes it on down the filter chain. For a
 * positive content length it reads exactly that many bytes through a BufferedRequestWrapper,
 * writes the URI and the body (decoded as UTF-8) to the log4j debug level and to standard output,
 * and forwards the wrapper in place of the original request.
 */
package com.jalnovia.dm.common.logfilter;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LogFilter
        implements Filter
{
    protected FilterConfig filterConfig;
    private static final Logger logger = Logger.getLogger(LogFilter.class);

    public LogFilter()
    {
    }

    public void init(FilterConfig filterconfig)
            throws ServletException
    {
        filterConfig = filterconfig;
    }

    public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterchain)
            throws IOException, ServletException
    {
        ServletRequest request = servletrequest;
        HttpServletRequest httpservletrequest = (HttpServletRequest) servletrequest;
        int length = httpservletrequest.getContentLength();
        // getContentLength returns -1 when the length is unknown, so such bodies and empty ones
        // skip logging and the original request is forwarded.
        if(length > 0)
        {
            BufferedRequestWrapper bufferedrequestwrapper = new BufferedRequestWrapper(httpservletrequest, length);
            InputStream inputstream = bufferedrequestwrapper.getInputStream();
            byte content[] = new byte[length];
            // Read the whole body from the buffered copy so it can be logged
            for(int offset = 0; offset < length;)
            {
                // read may return fewer bytes than asked, so offset advances by count; on -1 the
                // loop stops and the unfilled tail stays zero.
                int count = inputstream.read(content, offset, length - offset);
                if(count < 0)
                    break;
                offset += count;
            }

            logger.debug("server got a request:");
            logger.debug("uri:" + httpservletrequest.getRequestURI());
            logger.debug("body:\n" + new String(content, "utf-8"));
            System.out.println("server got a request:");
            System.out.println("uri:" + httpservletrequest.getRequestURI());
            System.out.println("body:\n" + new String(content, "utf-8"));
            // Downstream handlers receive the wrapper whose stream was read above.
            request = bufferedrequestwrapper;
        }
        filterchain.doFilter(request, servletresponse);
    }

    public void setFilterConfig(FilterConfig filterconfig)
    {
        filterConfig = filterconfig;
    }

    public void destroy()
    {
        filterConfig = null;
    }

}
