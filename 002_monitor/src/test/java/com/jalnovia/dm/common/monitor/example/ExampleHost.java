/*
 * Host program for the console tests: it embeds an AgentServer with a Manageable that prints its
 * init and destroy calls, registers Greeting, starts the agent, prints the start line the tests
 * wait for, then blocks.
 */
package com.jalnovia.dm.common.monitor.example;

import com.jalnovia.dm.common.monitor.agent.AgentServer;
import com.jalnovia.dm.common.monitor.management.Manageable;

/**
 * 示例宿主程序：嵌入监控代理并保持运行，monitor-config.xml取自classpath
 */
public class ExampleHost {

	public static void main(String[] args) throws Exception {
		AgentServer server = new AgentServer();
		server.setManageableInstance(new Manageable() {
			public void init() {
				System.out.println("example host: init");
			}

			public void destroy() {
				System.out.println("example host: destroy");
			}
		});
		server.registerMBean(new Greeting(), "example:name=Greeting");
		server.startup();
		System.out.println("example host: started");
		// Joining its own thread never returns, so the JVM lives until the agent's shutdown or a
		// kill ends it.
		Thread.currentThread().join();
	}

}
