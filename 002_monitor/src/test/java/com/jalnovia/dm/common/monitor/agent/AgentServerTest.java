/*
 * Tests AgentServer startup against configs written by ConfigOnClassPath, with a Manageable that
 * records its init and destroy calls in calls. A disabled config must call neither, a busy http
 * port must fail after init, and a missing config file must fail in the constructor.
 */
package com.jalnovia.dm.common.monitor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnovia.dm.common.monitor.ConfigOnClassPath;
import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.management.Manageable;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;

public class AgentServerTest {

	@Rule
	public ConfigOnClassPath classPath = new ConfigOnClassPath();

	private final StringBuffer calls = new StringBuffer();

	private AgentServer agent(String xml) throws Exception {
		classPath.use(xml);
		AgentServer server = new AgentServer();
		server.setManageableInstance(new Manageable() {
			public void init() {
				calls.append("init;");
			}

			public void destroy() {
				calls.append("destroy;");
			}
		});
		return server;
	}

	@Test
	public void disabledStartsNothing() throws Exception {
		agent("<monitor type=\"http\" enable=\"false\"><http port=\"8082\"/></monitor>").startup();
		assertEquals("", calls.toString());
	}

	@Test
	public void httpPortInUseGivesMonitorException() throws Exception {
		// Port 0 gives a free port that this socket then holds, so the agent's bind on it fails.
		ServerSocket busy = new ServerSocket(0);
		try {
			agent("<monitor type=\"http\"><http port=\"" + busy.getLocalPort() + "\"/></monitor>").startup();
			fail("the port is in use");
		} catch (MonitorException e) {
			// init has already run when the bind fails, and destroy is not called on the way out.
			assertEquals("init;", calls.toString());
		} finally {
			busy.close();
		}
	}

	@Test(expected = MonitorException.class)
	public void missingConfigFileGivesMonitorException() throws Exception {
		new AgentServer("no-such-config.xml");
	}

}
