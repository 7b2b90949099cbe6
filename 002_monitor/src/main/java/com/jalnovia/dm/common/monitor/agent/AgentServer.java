/*
 * Embeds the monitoring agent in an application. The constructor loads the Configuration; callers
 * may then attach a Manageable and register MBean objects by name. startup runs the instance's
 * init and starts one listener, chosen by the configured type, on a daemon thread. MBeans should
 * be registered before startup, since the map is handed to the listener there. shutdown delegates
 * to the listener's controller and does nothing if startup never created a listener.
 */
package com.jalnovia.dm.common.monitor.agent;

import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.agent.file.FileListener;
import com.jalnovia.dm.common.monitor.agent.http.HttpListener;
import com.jalnovia.dm.common.monitor.agent.jmx.JmxListener;
import com.jalnovia.dm.common.monitor.conf.ConfigUtil;
import com.jalnovia.dm.common.monitor.conf.Configuration;
import com.jalnovia.dm.common.monitor.management.Manageable;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 标准化的监控代理程序
 */
public class AgentServer {

	private static final Logger logger = Logger.getLogger(AgentServer.class);

	public static final String MONITORTYPE_HTTP = "http";

	public static final String MONITORTYPE_FILE = "file";

	public static final String MONITORTYPE_JMX = "jmx";

	public static final String CONFIG_FILE = "monitor-config.xml";

	public static final String JMX_PROPERTY_FILE = "monitor-jmx.property";

	private Listener listener;

	private Configuration config;

	/**
	 * Maps an object name to its MBean object; the same map reference is passed to the listener at
	 * startup.
	 */
	private Map<String, Object> mapMBeans;

	public AgentServer() throws MonitorException {
		this(CONFIG_FILE);
	}

	public AgentServer(String configFile) throws MonitorException {
		try {
			this.config = ConfigUtil.readConfiguration(configFile);
			this.mapMBeans = new HashMap<String, Object>();
		} catch (MonitorException e) {
			logger.warn(e);
			throw e;
		}
	}

	public void setManageableInstance(Manageable instance) {
		this.config.setManageableInstance(instance);
	}

	public void registerMBean(Object obj, String objectname) {
		mapMBeans.put(objectname, obj);
	}

	public void startup() throws MonitorException {
		// A disabled config returns without init or a listener, which also leaves shutdown a
		// no-op.
		if (!config.isEnabled()) {
			logger.info("公共监控管理系统没有开启.");
			return;
		}

		try {
			Manageable instance = config.getManageableInstance();
			if (instance != null) {
				logger.debug("Manageable实例的类名为:"
						+ instance.getClass().getCanonicalName());
				// init runs before any listener starts, and any exception from it aborts startup.
				instance.init();
			}
		} catch (Exception e) {
			logger.warn("运行被管程序的初始化工作出错!", e);
			throw new MonitorException("运行被管程序的初始化工作出错!", e);
		}

		this.listener = null;
		if (MONITORTYPE_FILE.equals(config.getType())) {
			this.listener = new FileListener(config);
			logger.info("公共监控管理系统以File的方式启动");
		} else if (MONITORTYPE_JMX.equals(config.getType())) {
			this.listener = new JmxListener(config);
			logger.info("公共监控管理系统以JMX的方式启动");
		} else {
			try {
				// Binding and closing a ServerSocket checks that the port is free before the HTTP
				// listener is built; a port already in use throws IOException and startup fails.
				new ServerSocket(config.getHttpPort()).close();
			} catch (IOException e) {
				logger.warn("启动公共监控管理程序出错，该端口已被占用!", e);
				throw new MonitorException("启动公共监控管理程序出错，该端口已被占用!", e);
			}

			this.listener = new HttpListener(config);
			logger.info("公共监控管理系统以HTTP的方式启动，端口:" + config.getHttpPort());
		}
		this.listener.setDynamicMBeans(this.mapMBeans);
		Thread th = new Thread(listener, "aidmlib-monitor AgentServer starup");
		// As a daemon thread, the listener does not keep the JVM alive once the application's own
		// threads end.
		th.setDaemon(true);
		th.start();
	}

	public void shutdown() throws MonitorException {
		if (this.listener != null) {
			this.listener.getAgentController().shutdown();
		}
	}

}
