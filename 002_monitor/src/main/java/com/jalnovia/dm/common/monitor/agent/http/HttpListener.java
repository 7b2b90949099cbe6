/*
 * Exposes the monitoring MBeans through the platform MBean server and an HTML adaptor. The
 * constructor builds the controller from the configuration. run then registers the controller,
 * registers the HTML adaptor and starts it on the configured HTTP port, and registers the
 * inherited dynamic MBeans and the MBeans named in the configuration. Unlike the JMX listener, run
 * does not call sleep, so it returns once registration ends.
 */
package com.jalnovia.dm.common.monitor.agent.http;

import com.jalnovia.dm.common.monitor.agent.AgentController;
import com.jalnovia.dm.common.monitor.agent.Listener;
import com.jalnovia.dm.common.monitor.agent.jmx.JmxAgentController;
import com.jalnovia.dm.common.monitor.conf.Configuration;
import com.jalnovia.dm.common.monitor.conf.MBeanDescription;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class HttpListener extends Listener {
    
	private static final Logger logger = Logger.getLogger(HttpListener.class);
	
    private Configuration config;
    
    private JmxAgentController controller;
    
    public HttpListener(Configuration config) {
        this.config = config;
        this.controller = new JmxAgentController(config);
    }

    @Override
    public AgentController getAgentController() {
        return controller;
    }
    
    public void run() {
		// Each object name must be free on the platform server; a taken name makes registerMBean
		// throw, which ends run at that step and leaves earlier registrations in place.
		try {
			// 获取平台的MBeanServer
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // 注册Agent Controller
            server.registerMBean(controller, new ObjectName("jalnovia.monitor:name=Controller"));
            
            // 注册HTTP的MBean
            HtmlAdaptorServer htmlAdaptor = new HtmlAdaptorServer();
            server.registerMBean(htmlAdaptor, new ObjectName("jalnovia.monitor:name=HtmlAdaptor"));
            
            // 启动HTTP的MBean
            htmlAdaptor.setPort(config.getHttpPort());
            htmlAdaptor.start();
            
            if (dynamicMBeans != null) {
				for (String key : dynamicMBeans.keySet()) {
					// Each key of the inherited dynamicMBeans map serves as the object name of its
					// value.
					server.registerMBean(dynamicMBeans.get(key), new ObjectName(key));
				}
			}
            
            MBeanDescription[] mbeans = config.getMbeans();
            if (mbeans != null) {
                for (MBeanDescription mBean : mbeans) {
                    // The configured class needs a public no-argument constructor, since it is
                    // created by reflection.
                    Object objBean = Class.forName(mBean.getClassname()).newInstance();
                    server.registerMBean(objBean, new ObjectName(mBean.getObjectname()));
                }
            }
		} catch (Exception e) {
			logger.warn("启动HTTP的MBeanServer并注册MBean时出错!", e);
		}
	}

}
