/*
 * Controller for file mode that keeps its own map from object name to MBean object and answers
 * listener commands with MonitorResponse values: status 0 on success, 1 on failure, with a text
 * body. registerMBeans must run before the show and execute methods can find anything. It copies
 * the programmatically registered beans first, then instantiates each bean declared in the XML by
 * class name, so a declared bean replaces a registered one with the same name. shutdown calls the
 * Manageable's destroy, then schedules the base class's delayed JVM exit.
 */
package com.jalnovia.dm.common.monitor.agent.file;

import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.agent.AgentController;
import com.jalnovia.dm.common.monitor.conf.Configuration;
import com.jalnovia.dm.common.monitor.conf.MBeanDescription;
import com.jalnovia.dm.common.monitor.management.Manageable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * MBean控制器，提供两个公共方法
 * 
 * <pre>
 * 1. 注册Dynamic Mbeans
 * 2. 控制应用程序关闭
 * </pre>
 * 
 */
public class FileAgentController extends AgentController {

	private static final Logger logger = Logger
			.getLogger(FileAgentController.class);

	private Configuration config;

	/**
	 * Filled only by registerMBeans; its keys are object names.
	 */
	private Map<String, Object> mbeansMap;

	public FileAgentController(Configuration config) {
		this.config = config;
		this.mbeansMap = new HashMap<String, Object>();
	}

	protected void registerMBeans(Map<String, Object> dynamicMBeans)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {

		if (dynamicMBeans != null) {
			for (String key : dynamicMBeans.keySet()) {
				mbeansMap.put(key, dynamicMBeans.get(key));
			}
		}
		// 监控配置文件Xml中声明的MBean
		MBeanDescription[] mbeans = this.config.getMbeans();
		if (mbeans != null) {
			for (MBeanDescription mBean : mbeans) {
				// newInstance needs an accessible no-arg constructor; any failure is thrown out of
				// registerMBeans, so beans already put stay in the map and later ones are never
				// loaded.
				Object objBean = Class.forName(mBean.getClassname())
						.newInstance();
				mbeansMap.put(mBean.getObjectname(), objBean);
			}
		}
	}

	@Override
	public void shutdown() throws MonitorException {
		try {
			Manageable instance = config.getManageableInstance();
			if (instance != null) {
				// If destroy throws, the exception propagates and the JVM exit is never scheduled.
				instance.destroy();
			}
		} catch (Exception e) {
			logger.warn("进行被管应用程序的资源回收工作时出错!", e);
			throw new MonitorException("进行被管应用程序的资源回收工作时出错!", e);
		}
		super.shutdown();
	}

	/**
	 * 调用MBean里的方法执行,异常返回结果status=1
	 * 
	 * @param objectname
	 * @param methodname
	 */
	public MonitorResponse executeMBean(Object objectname, String methodname) {
		// The parameter is an Object, but the map's keys are Strings, so only a String argument
		// can match.
		Object obj = mbeansMap.get(objectname);
		MonitorResponse response = new MonitorResponse();
		if (obj == null) {
			response.setStatus(1);
			response.setBody("执行MBean方法失败!找不到MBean：" + objectname);
			return response;
		}
		Method[] methods = obj.getClass().getMethods();
		boolean isInvoked = false;
		Object objResult = null;
		try {
			for (int i = 0; i < methods.length; i++) {
				// Matching is by name only, and the call passes no arguments. Whichever same-named
				// public method getMethods returns first is used, and one that takes parameters
				// makes invoke throw, which is reported as status 1.
				if (methods[i].getName().equals(methodname)) {
					objResult = methods[i].invoke(obj);
					isInvoked = true;
					break;
				}
			}
		} catch (Exception e) {
			logger.debug("监控管理框架:执行MBean方法失败!", e);
			response.setStatus(1);
			// For an InvocationTargetException the cause holds the invoked method's own exception,
			// so its message is the useful one.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			response.setBody("监控管理框架:执行MBean方法失败!\r\n"
					+ cause.getMessage());
			return response;
		}

		// A void method leaves objResult null, so only the class and method names are reported.
		if (isInvoked) {
			response.setStatus(0);
			StringBuffer sb = new StringBuffer("已成功调用MBean方法!");
			sb.append("类名：" + obj.getClass().getCanonicalName()).append(
					",方法名：" + methodname);
			if (objResult != null) {
				sb.append("\n结果类型为:" + objResult.getClass().getCanonicalName());
				sb.append("\n结果值为:" + objResult);
			}
			response.setBody(sb.toString());
		} else {
			response.setStatus(1);
			response.setBody("执行MBean方法失败!找不到类名："
					+ obj.getClass().getCanonicalName() + "的对应方法：" + methodname);
		}
		return response;
	}

	/**
	 * 显示虚拟机信息
	 */
	public MonitorResponse showVmInfo() {
		MonitorResponse response = new MonitorResponse();
		response.setStatus(0);

		StringBuffer body = new StringBuffer();

		body.append("成功获取VM信息如下:").append("\r\n");
		// Shifting right by 10 divides a byte count by 1024 to give KB; for example, 2097152 bytes
		// becomes 2048KB.
		body.append("totalMemory=").append(Runtime.getRuntime().totalMemory() >> 10).append(
				"KB\r\n");
		body.append("maxMemory=").append(Runtime.getRuntime().maxMemory() >> 10).append(
				"KB\r\n");
		body.append("freeMemory=").append(Runtime.getRuntime().freeMemory() >> 10).append(
				"KB\r\n");

		response.setBody(body.toString());
		return response;
	}

	/**
	 * 显示系统运行时信息
	 */
	public MonitorResponse showRuntimInfo() {
		MonitorResponse response = new MonitorResponse();
		response.setStatus(0);

		StringBuffer body = new StringBuffer();

		Properties pps = System.getProperties();
		body.append("成功获取System信息如下:").append("\r\n");
		body.append("java.home=" + pps.getProperty("java.home")).append("\r\n");
		body.append("java.version=" + pps.getProperty("java.version")).append(
				"\r\n");
		body.append("java.vendor=" + pps.getProperty("java.vendor")).append(
				"\r\n");
		body.append("java.vm.version=" + pps.getProperty("java.vm.version"))
				.append("\r\n");
		body.append(
				"os.info="
						+ (pps.getProperty("os.name") + " "
								+ pps.getProperty("os.version") + " " + pps
								.getProperty("os.arch"))).append("\r\n");
		body.append("user.country=" + pps.getProperty("user.country"))
				.append("\r\n");
		body.append("user.language=" + pps.getProperty("user.language"))
				.append("\r\n");

		response.setBody(body.toString());
		return response;
	}

	/**
	 * MBean个数为多少，及Objectname
	 */
	public MonitorResponse showMBean() {
		MonitorResponse response = new MonitorResponse();
		response.setStatus(0);
		// The count covers both registered and config-declared beans, after any same-name
		// replacements.
		int count = mbeansMap.size();
		StringBuffer sb = new StringBuffer("MBean个数为=" + count
				+ ",Objectname列表如下所示：\n");
		Set<String> set = mbeansMap.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String objectname = it.next();
			sb.append(objectname).append("\n");
		}
		response.setBody(sb.toString());
		return response;
	}

	public MonitorResponse showMBean(String objectname) {
		MonitorResponse response = new MonitorResponse();
		response.setStatus(0);
		Object obj = mbeansMap.get(objectname);
		if (obj == null) {
			response.setStatus(1);
			response.setBody("MBean(Objectname=" + objectname + ")不存在!");
			return response;
		}
		Method[] methods = obj.getClass().getMethods();
		StringBuffer sb = new StringBuffer("MBean(Objectname=" + objectname
				+ ")的方法列表如下所示：\n");
		// Lists every public method, including those inherited from Object, with return type and
		// name but no parameter types.
		for (int i = 0; i < methods.length; i++) {
			sb.append("\t"
					+ methods[i].getReturnType().getCanonicalName() + " "
					+ methods[i].getName()).append("\n");
		}
		response.setBody(sb.toString());
		return response;
	}

}
