/*
 * Base for agent listeners that run on their own thread. Subclasses supply a controller and
 * receive the shared MBean map before starting. sleep loops in one-minute pauses until
 * interrupted.
 */
package com.jalnovia.dm.common.monitor.agent;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class Listener implements Runnable {

	private static final Logger logger = Logger.getLogger(Listener.class);

	protected Map<String, Object> dynamicMBeans;

	public abstract AgentController getAgentController();

	public void sleep() {
		try {
			while (true) {
				Thread.sleep(60000);
			}
		} catch (InterruptedException e) {
			logger.warn("监控管理的线程运行时错误!", e);
		}
	}

	public void setDynamicMBeans(Map<String, Object> mapMBeans) {
		this.dynamicMBeans = mapMBeans;
	}

}
