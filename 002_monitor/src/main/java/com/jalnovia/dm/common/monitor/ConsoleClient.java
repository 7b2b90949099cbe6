/*
 * Command-line console that reads the monitor XML config from the classpath, picks a Processor by
 * the configured type, and hands the user's arguments to it. run must call readConfiguration
 * before choosing, because the enable, type, directory, service URL and port fields are only
 * filled there. A type other than file or jmx, including a missing one, is treated as HTTP. In
 * that case a processor is built only if a local socket to the configured port connects. Help or
 * empty arguments print usage without reading the config at all.
 */
package com.jalnovia.dm.common.monitor;

import com.jalnovia.dm.common.monitor.agent.AgentServer;
import com.jalnovia.dm.common.monitor.conf.ConfigUtil;
import com.jalnovia.dm.common.monitor.console.FileProcessor;
import com.jalnovia.dm.common.monitor.console.HttpProcessor;
import com.jalnovia.dm.common.monitor.console.JmxProcessor;
import com.jalnovia.dm.common.monitor.console.Processor;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import org.dom4j.Document;
import org.dom4j.Element;

public class ConsoleClient {

	private int httpPort;
	private String enable;
	private String type;
	private String fileDirectory;
	private String serviceURL;

	public static void main(String[] args) throws Exception {
		ConsoleClient client = new ConsoleClient();
		client.run(args);
	}

	/**
	 * 按配置的方式(HTTP、File或JMX)运行监控命令行
	 */
	protected void run(String[] args) throws MonitorException {
		// Null, empty, -h or --help arguments print usage and return before the config is read, so
		// help works even without a valid config file.
		if (args == null || args.length == 0 || args[0].equalsIgnoreCase("-h")
				|| args[0].equalsIgnoreCase("--help")) {
			printUsage();
		} else {
			readConfiguration();
			// enable must equal "true" in any letter case; a missing attribute gives null and
			// falls to the disabled message.
			if ("true".equalsIgnoreCase(enable)) {
				Processor proc = null;
				if (AgentServer.MONITORTYPE_FILE.equals(type)) {
					proc = new FileProcessor(fileDirectory);
				} else if (AgentServer.MONITORTYPE_JMX.equals(type)) {
					proc = new JmxProcessor(serviceURL);
				} else if (connectSocket()) {
					proc = new HttpProcessor(httpPort);
				}
				if (proc != null) {
					// Checking and running the options belongs to the chosen Processor; rejected
					// arguments print an error, then the usage text.
					if (proc.validateOption(args))
						proc.processOption(args);
					else {
						System.out.println("请输入正确的参数!\n");
						printUsage();
					}
				}
			} else {
				System.out.println("公共监控管理系统没有启用!\n");
			}
		}
	}

	/**
	 * 测试本地Socket端口是否监听成功
	 */
	private boolean connectSocket() {
		try {
			// Connecting and closing at once only checks that something listens on the loopback
			// port; no data is sent.
			Socket sc = new Socket("127.0.0.1", httpPort);
			sc.close();
			sc = null;
			return true;
		} catch (ConnectException e) {
			System.err.println("无法连接本地端口" + httpPort + ",公共监控管理系统没有启用!\n");
			return false;
		} catch (IOException e) {
			System.err.println("连接本地端口" + httpPort + "时发生异常!\n");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打印使用说明
	 */
	private void printUsage() {
		StringBuffer msg = new StringBuffer();
		msg
				.append("Usage:  java com.jalnovia.dm.common.monitor.ConsoleClient [选项] <参数>")
				.append("\n");
		msg.append("选项:").append("\n");
		msg.append("\t-h,--help").append("\n");
		msg.append("\t\t打印帮助消息并退出").append("\n");
		msg.append("\t-s --shutdown").append("\n");
		msg.append("\t\t关闭监控程序和被管理的应用程序").append("\n");
		msg.append("\t-c --call <objectname> <methodname>").append("\n");
		msg
				.append("\t\t通过指定MBean的ObjectName和对应的方法名来调用自注册的MBean")
				.append("\n");
		msg.append("\t-v --showvm").append("\n");
		msg.append("\t\t显示Java虚拟机的信息").append("\n");
		msg.append("\t-r --showruntime").append("\n");
		msg.append("\t\t显示系统运行时信息").append("\n");
		System.out.println(msg.toString());
	}

	/**
	 * 读取配置文件的配置
	 * @throws MonitorException
	 */
	private void readConfiguration() throws MonitorException {
		try {
			Document doc = ConfigUtil
					.getDocument(ConfigUtil
							.loadInputStreamFromClassPath(AgentServer.CONFIG_FILE));

			Element emRoot = doc.getRootElement();
			enable = emRoot.attributeValue("enable");
			type = emRoot.attributeValue("type");
			Element httpNode = emRoot.element("http");
			if (AgentServer.MONITORTYPE_FILE.equals(type)) {
				Element fileNode = emRoot.element("file");
				// A missing file element or a blank directory attribute falls back to
				// ConfigUtil.getClassPath(), the same fallback FileListener uses on the agent
				// side.
				fileDirectory = fileNode == null ? null : fileNode.attributeValue("directory");
				if (fileDirectory == null || fileDirectory.trim().length() == 0) {
					fileDirectory = ConfigUtil.getClassPath();
				}
			} else if (AgentServer.MONITORTYPE_JMX.equals(type)) {
				// JMX mode takes its service URL from a separate properties file, not from the
				// XML.
				serviceURL = ConfigUtil.loadPropertiesFromClassPath(
						AgentServer.JMX_PROPERTY_FILE).getProperty("serviceURL");
			} else if (httpNode == null) {
				throw new MonitorException("配置文件" + AgentServer.CONFIG_FILE
						+ "格式不合法!");
			} else {
				String port = httpNode.attributeValue("port");
				// A missing or non-numeric port makes parseInt throw NumberFormatException, which
				// the catch below turns into a MonitorException.
				httpPort = Integer.parseInt(port);
			}

		} catch (Exception e) {
			throw new MonitorException("读取" + AgentServer.CONFIG_FILE
					+ "配置文件时出错!", e);
		}
	}

}
