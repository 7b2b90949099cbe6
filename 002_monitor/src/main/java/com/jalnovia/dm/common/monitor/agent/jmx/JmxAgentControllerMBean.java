/*
 * Standard MBean interface; shutdown is the only operation JMX clients see.
 */
package com.jalnovia.dm.common.monitor.agent.jmx;

import com.jalnovia.dm.common.monitor.MonitorException;

public interface JmxAgentControllerMBean {
	
	public void shutdown() throws MonitorException;
	
}
