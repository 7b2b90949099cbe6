package com.jalnovia.dm.common.monitor.console;

import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.agent.http.socket.SocketClient;

import java.io.IOException;
import java.net.URLEncoder;

public class HttpProcessor extends Processor {

	private static final String ENCODE = "GBK";

	/**
	 * One SocketClient, opened in the constructor against the given port, serves every request
	 * made by this instance.
	 */
	private SocketClient socket;

	private static final String host = "127.0.0.1";
	
	public HttpProcessor(int httpPort) throws MonitorException {
		try {
			socket = new SocketClient(host, httpPort);
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor出错!", e);
		}

	}

	public void callMBean(String objectname, String methodname)
			throws MonitorException {
		String response = "";
		try {
		StringBuffer sb = new StringBuffer();
		// The operation name appears both in the path and as the action query parameter, and
		// unlike the object name it is not URL-encoded.
		sb.append(
				"GET /InvokeAction//" + URLEncoder.encode(objectname, ENCODE)
						+ "/action=" + methodname + "?action=" + methodname
						+ " HTTP/1.1").append("\n");
		sb.append("Accept: */*").append("\n");
		sb.append("Host: 127.0.0.1" ).append("\n");
		sb.append("Connection: close ").append("\n");
			socket.send(sb.toString());
			response = socket.receive();
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor的Socket连接出错!", e);
		}
		showResponse(response); 

	}

	public void showMBean() throws MonitorException {
		StringBuffer sb = new StringBuffer();
		sb.append("GET / HTTP/1.1").append("\n");
		sb.append("Accept: */*").append("\n");
		sb.append("Host: 127.0.0.1" ).append("\n");
		sb.append("Connection: close ").append("\n");
		String response = "";
		try {
			socket.send(sb.toString());
			response = socket.receive();
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor的Socket连接出错!", e);
		}
		showResponse(response);
	}

	public void showMBean(String objectname) throws MonitorException {
		String response = "";
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(
					"GET /ViewObjectRes//"
							+ URLEncoder.encode(objectname, ENCODE)
							+ " HTTP/1.1").append("\n");
			sb.append("Accept: */*").append("\n");
			sb.append("Host: 127.0.0.1" ).append("\n");
			sb.append("Connection: close ").append("\n");
			socket.send(sb.toString());
			response = socket.receive();
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor的Socket连接出错!", e);
		}
		showResponse(response);
	}

	public void showRuntimInfo() throws MonitorException {
		String response = "";
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(
					"GET /ViewObjectRes//"
							+ URLEncoder.encode("java.lang:type=Runtime", ENCODE)
							+ " HTTP/1.1").append("\n");
			sb.append("Accept: */*").append("\n");
			sb.append("Host: 127.0.0.1" ).append("\n");
			sb.append("Connection: close ").append("\n");
			socket.send(sb.toString());
			response = socket.receive();
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor的Socket连接出错!", e);
		}
		showResponse(response);

	}

	public void showVmInfo() throws MonitorException {
		String response = "";
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(
					"GET /ViewObjectRes//"
							+ URLEncoder.encode("java.lang:type=Memory", ENCODE)
							+ " HTTP/1.1").append("\n");
			sb.append("Accept: */*").append("\n");
			sb.append("Host: 127.0.0.1" ).append("\n");
			sb.append("Connection: close ").append("\n");
			socket.send(sb.toString());
			response = socket.receive();
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor的Socket连接出错!", e);
		}
		showResponse(response);

	}

	public void shutdown() throws MonitorException {
		String response = "";
		StringBuffer sb = new StringBuffer();
		// The object name in this path is written already encoded, while the other methods encode
		// theirs at run time.
		sb.append(
				"GET /InvokeAction//jalnovia%2Emonitor%3Aname%3DController/"
						+ "action=shutdown?action=shutdown" + " HTTP/1.1")
				.append("\n");
		sb.append("Accept: */*").append("\n");
		sb.append("Host: 127.0.0.1" ).append("\n");
		sb.append("Connection: close ").append("\n");
		try {
			socket.send(sb.toString());
			response = socket.receive();
		} catch (IOException e) {
			throw new MonitorException("创建HttpProcessor的Socket连接出错!", e);
		}

		// Leading spaces are stripped so that the status line is the first line examined.
		while (response.startsWith(" ")) {
			response = response.substring(1);
		}
		String[] results = response.split("\n", 30);
		// Success needs at least one newline, a first line holding " 200 " past its start, and the
		// text "uccessful" after the first character, which matches both Successful and
		// successful. For example, "HTTP/1.1 200 OK" has " 200 " at index 8. Any other reply is
		// printed raw.
		if (results != null && results.length > 1
				&& results[0].indexOf(" 200 ") > 0
				&& response.indexOf("uccessful") > 0) {
			System.out.println("已成功调用Shutdown命令.应用程序正常退出.");
		} else {
			System.err.println("调用Shutdown命令失败!");
			showResponse(response);
		}
	}

	private void showResponse(String response){
		System.out.println("HTTP监控方式下的HTML回应内容如下所示：\n");
		System.out.println(response);
	}
}
