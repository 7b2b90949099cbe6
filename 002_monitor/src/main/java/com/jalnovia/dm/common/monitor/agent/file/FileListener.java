/*
 * Runnable for file mode. run registers the MBeans with the controller, then polls a
 * FileServerSocket in the configured directory. Each received MonitorRequest is dispatched on its
 * command, and the reply is sent back carrying the request's uuid. A non-positive poll interval
 * becomes 1000 ms, and a blank directory falls back to the classpath, as in the console. A failure
 * on a single request is logged and polling goes on. Only a failure creating the socket or an
 * interrupt during the sleep ends the thread.
 */
package com.jalnovia.dm.common.monitor.agent.file;

import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.agent.AgentController;
import com.jalnovia.dm.common.monitor.agent.Listener;
import com.jalnovia.dm.common.monitor.agent.file.socket.FileServerSocket;
import com.jalnovia.dm.common.monitor.conf.ConfigUtil;
import com.jalnovia.dm.common.monitor.conf.Configuration;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 本地文件监听器。实现了Runnable接口
 * 
 * 在监听本地文件夹的过程中，支持管理控制台的各种命令
 * </pre>
 */
public class FileListener extends Listener {

	private static final Logger logger = Logger.getLogger(FileListener.class);

	private Configuration config;

	private FileAgentController controller;

	public FileListener(Configuration config) {
		super();
		this.config = config;
		this.controller = new FileAgentController(config);
	}

	@Override
	public AgentController getAgentController() {
		return this.controller;
	}

	/**
	 * 运行Monitor通过本地文件通信方式时的服务线程
	 * @see Runnable#run()
	 */
	public void run() {
		try {
			// A registration failure is only logged; polling still starts with whatever beans were
			// put before the error.
			controller.registerMBeans(this.dynamicMBeans);
		} catch (Exception e) {
			logger.warn("启用File监控方式，获取并注册MBean时出错!", e);
		}
		int fileFrequency = config.getFileFrequency();
		String fileDirectory = config.getFileDirectory();
		if (fileFrequency <= 0) {
			fileFrequency = 1000;
		}
		if(fileDirectory == null || fileDirectory.trim().length() == 0){
			fileDirectory = ConfigUtil.getClassPath();
		}
		try {
			FileServerSocket sSocket = new FileServerSocket(fileDirectory);
			while (true) {
				try {
					// Each pass handles at most one request and then sleeps, so at the default
					// 1000 ms roughly one request per second is served.
					if (sSocket.hasRequest()) {
						MonitorRequest request = sSocket.receive();
						if (request != null) {
							MonitorResponse response = executeCommand(request);
							sSocket.send(response);
						}
					}
				} catch (Exception e) {
					logger.warn("启用File监控方式，在监听和执行用户命令请求时出错!", e);
				}
				// The sleep sits outside the inner try, so an interrupt reaches the outer catch
				// and ends the thread.
				Thread.sleep(fileFrequency);
			}
		} catch (Exception e) {
			logger.warn("启用File监控方式，在监听和执行用户命令请求时出错!", e);
		}
	}

	/**
	 * 处理请求请求实例，并调用AgentController方法
	 */
	private MonitorResponse executeCommand(MonitorRequest request) {
		String cmd = request.getCommand();
		if (MonitorRequestConstants.CMD_SHUTDOWN.equals(cmd)) {
			MonitorResponse response = new MonitorResponse();
			response.setStatus(0);
			response.setUuid(request.getUuid());
			response.setBody("成功调用Shutdown命令");
			// controller.shutdown returns before the delayed exit thread fires, so run can still
			// send this success reply.
			try {
				controller.shutdown();
			} catch (MonitorException e) {
				logger.debug("File监控方式执行shutdown命令时出错!", e);
				response.setStatus(1);
				response.setBody("调用Shutdown命令时出错!");
			}
			return response;
		} else if (MonitorRequestConstants.CMD_CALL.equals(cmd)) {
			// With no arguments, all object names are listed. One argument shows that bean's
			// methods. Two or more invoke args[1] on args[0], and extra arguments are ignored.
			String[] args = request.getArgs();
			if (args == null || args.length == 0) {
				MonitorResponse response = controller.showMBean();
				response.setUuid(request.getUuid());
				return response;
			} else {
				if (args.length == 1) {
					MonitorResponse response = controller.showMBean(args[0]);
					response.setUuid(request.getUuid());
					return response;
				} else if (args.length >= 2) {
					MonitorResponse response = controller.executeMBean(args[0],
							args[1]);
					response.setUuid(request.getUuid());
					return response;
				}
			}
		} else if (MonitorRequestConstants.CMD_SHOWVM.equals(cmd)) {
			MonitorResponse response = controller.showVmInfo();
			response.setUuid(request.getUuid());
			return response;
		} else if (MonitorRequestConstants.CMD_SHOWRUNTIME.equals(cmd)) {
			MonitorResponse response = controller.showRuntimInfo();
			response.setUuid(request.getUuid());
			return response;
		}
		// Unknown or null commands end here with a status-1 reply; every call branch returns
		// before this point.
		MonitorResponse response = new MonitorResponse();
		response.setStatus(1);
		response.setUuid(request.getUuid());
		response.setBody("不支持的命令:" + cmd);
		return response;
	}

}
