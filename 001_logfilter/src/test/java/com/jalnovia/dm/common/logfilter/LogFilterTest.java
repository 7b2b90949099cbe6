/*
 * Runs LogFilter in an embedded Jetty server in front of an echo servlet, sends real HTTP
 * requests, and checks both the echoed response and what the filter prints to System.out.
 * startJetty starts the server and then swaps System.out for an in-memory stream, and each test
 * resets that stream before its request and inspects it afterwards. The helper request() finds the
 * port actually bound and returns the response body decoded as UTF-8.
 */
package com.jalnovia.dm.common.logfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LogFilter in Jetty, listed in front of a servlet that echoes the body it reads.
 */
public class LogFilterTest
{
    /**
     * Shared by all tests; started once in startJetty and stopped in stopJetty.
     */
    private static Server server;

    /**
     * Collects everything printed while System.out is redirected; tests reset it so only their own
     * request's output is checked.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Kept so stopJetty can put the real System.out back.
     */
    private static final PrintStream stdout = System.out;

    /** Echoes the body, read by reader when the query says so, else by stream. */
    public static class EchoServlet extends HttpServlet
    {
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws IOException
        {
            StringBuilder body = new StringBuilder();
            // The query "reader" takes the getReader path and anything else getInputStream, so
            // both ways of reading the body behind the filter are exercised.
            if("reader".equals(request.getQueryString()))
            {
                Reader reader = request.getReader();
                for(int c; (c = reader.read()) >= 0;)
                    body.append((char) c);
            }
            else
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream in = request.getInputStream();
                for(int b; (b = in.read()) >= 0;)
                    bytes.write(b);
                // Decoded as UTF-8 to match the bytes request() sends.
                body.append(bytes.toString("UTF-8"));
            }
            // Set before getWriter so the echoed text is encoded as UTF-8, which request()
            // decodes.
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print(body);
        }
    }

    @BeforeClass
    public static void startJetty() throws Exception
    {
        // Port 0 lets the system pick a free port; request() reads it back from the first
        // connector.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // Mapped to every path for plain requests, so the filter handles /echo before the servlet
        // does.
        context.addFilter(LogFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(EchoServlet.class, "/echo");
        server.setHandler(context);
        server.start();
        // Redirected only after server.start(), so output printed during startup is not captured.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    @AfterClass
    public static void stopJetty() throws Exception
    {
        System.setOut(stdout);
        server.stop();
    }

    private static String request(String method, String query, String body) throws IOException
    {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/echo?" + query).openConnection();
        conn.setRequestMethod(method);
        // Without a body no output stream is opened, so a GET carries no content.
        if(body != null)
        {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        for(int b; (b = in.read()) >= 0;)
            bytes.write(b);
        return bytes.toString("UTF-8");
    }

    @Test
    public void postBodyIsPrintedAndReachesTheServletWhole() throws Exception
    {
        StringBuilder body = new StringBuilder();
        // 2000 lines mixing CJK characters and ASCII give a body of roughly 30 KB in UTF-8, so the
        // filter's printed copy and the echo are compared over a large multi-byte body.
        for(int i = 0; i < 2000; i++)
            body.append("第").append(i).append("行 line\n");
        printed.reset();
        assertEquals(body.toString(), request("POST", "stream", body.toString()));
        String out = printed.toString("UTF-8");
        // The filter prints a fixed header with the URI and then the body, and the whole body must
        // follow that header unchanged.
        assertTrue(out.contains("server got a request:\nuri:/echo\nbody:\n" + body));
        // The reader path must decode by the charset sent in the Content-Type header.
        assertEquals("中文 by reader", request("POST", "reader", "中文 by reader"));
    }

    @Test
    public void requestWithoutBodyPassesThroughUntouched() throws Exception
    {
        printed.reset();
        assertEquals("", request("GET", "stream", null));
        // A GET with no body must produce no log block at all.
        assertFalse(printed.toString("UTF-8").contains("server got a request:"));
    }
}
