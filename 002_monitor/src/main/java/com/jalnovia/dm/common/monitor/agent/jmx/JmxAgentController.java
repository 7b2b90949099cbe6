/*
 * Agent controller whose shutdown first destroys the managed application instance taken from the
 * configuration and then runs the base shutdown. A failure in that step is logged and rethrown as
 * MonitorException, and the base shutdown is then skipped. Its MBean interface makes shutdown an
 * operation JMX clients can call.
 */
package com.jalnovia.dm.common.monitor.agent.jmx;

import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.agent.AgentController;
import com.jalnovia.dm.common.monitor.agent.http.HttpListener;
import com.jalnovia.dm.common.monitor.conf.Configuration;
import com.jalnovia.dm.common.monitor.management.Manageable;

import org.apache.log4j.Logger;

public class JmxAgentController extends AgentController implements JmxAgentControllerMBean {
	
    private static final Logger logger = Logger.getLogger(HttpListener.class);
	
    private Configuration config;
    
    public JmxAgentController(Configuration configuration) {
        super();
        this.config = configuration;
    }
   
    @Override
    public void shutdown() throws MonitorException {
        try {
            Manageable instance = config.getManageableInstance();
            if (instance != null) {
                instance.destroy();
            }    
        } catch (Exception e) { 
        	logger.warn("进行被管应用程序的资源回收工作时出错!", e);
        	throw new MonitorException("进行被管应用程序的资源回收工作时出错!", e);
        }
        super.shutdown();
    }

}
