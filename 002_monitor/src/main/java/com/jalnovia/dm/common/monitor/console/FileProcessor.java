/*
 * Sends console commands to a running agent through a directory-backed FileSocket and prints each
 * reply. Every command method builds a MonitorRequest with a fresh random UUID and a command
 * constant, then passes it to listenFileSocket, which sends it and polls for the answer.
 * printResponse then writes the status and body to standard output. Any failure, including an
 * interrupted wait, is wrapped in MonitorException.
 */
package com.jalnovia.dm.common.monitor.console;

import com.jalnovia.dm.common.monitor.MonitorException;
import com.jalnovia.dm.common.monitor.agent.file.MonitorRequest;
import com.jalnovia.dm.common.monitor.agent.file.MonitorRequestConstants;
import com.jalnovia.dm.common.monitor.agent.file.MonitorResponse;
import com.jalnovia.dm.common.monitor.agent.file.socket.FileSocket;

import java.io.IOException;
import java.util.UUID;

public class FileProcessor extends Processor {

	private FileSocket socket;

	/**
	 * The FileSocket is created once from the given directory and shared by every command sent
	 * through this instance.
	 */
	public FileProcessor(String directory) throws MonitorException {
		try {
			socket = new FileSocket(directory);
		} catch (IOException e) {
			throw new MonitorException("创建FileProcessor出错!", e);
		}
	}

	@Override
	public void callMBean(String objectname, String methodname) throws MonitorException {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(UUID.randomUUID().toString());
		request.setCommand(MonitorRequestConstants.CMD_CALL);
		String[] args = { objectname, methodname };
		request.setArgs(args);
		try {
			printResponse(listenFileSocket(request));
		} catch (Exception e) {
			throw new MonitorException("File监控方式的Console交互出错!", e);
		}
	}

	@Override
	public void showRuntimInfo() throws MonitorException {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(UUID.randomUUID().toString());
		request.setCommand(MonitorRequestConstants.CMD_SHOWRUNTIME);
		try {
			printResponse(listenFileSocket(request));
		} catch (Exception e) {
			throw new MonitorException("File监控方式的Console交互出错!", e);
		}
	}

	@Override
	public void showVmInfo() throws MonitorException {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(UUID.randomUUID().toString());
		request.setCommand(MonitorRequestConstants.CMD_SHOWVM);
		try {
			printResponse(listenFileSocket(request));
		} catch (Exception e) {
			throw new MonitorException("File监控方式的Console交互出错!", e);
		}
	}

	@Override
	public void shutdown() throws MonitorException {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(UUID.randomUUID().toString());
		request.setCommand(MonitorRequestConstants.CMD_SHUTDOWN);
		try {
			printResponse(listenFileSocket(request));

		} catch (Exception e) {
			throw new MonitorException("File监控方式的Console交互出错!", e);
		}
	}

	/**
	 * Sends CMD_CALL with no args. The objectname overload sends one arg and callMBean sends two,
	 * so in this code the argument count is the only thing that tells these three requests apart.
	 */
	@Override
	public void showMBean() throws MonitorException {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(UUID.randomUUID().toString());
		request.setCommand(MonitorRequestConstants.CMD_CALL);
		try {
			printResponse(listenFileSocket(request));
		} catch (Exception e) {
			throw new MonitorException("File监控方式的Console交互出错!", e);
		}
	}

	@Override
	public void showMBean(String objectname) throws MonitorException {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(UUID.randomUUID().toString());
		request.setCommand(MonitorRequestConstants.CMD_CALL);
		String[] args = { objectname };
		request.setArgs(args);
		try {
			printResponse(listenFileSocket(request));
		} catch (Exception e) {
			throw new MonitorException("File监控方式的Console交互出错!", e);
		}
	}

	private void printResponse(MonitorResponse response) {
		// A status of 0 counts as success, and any other value counts as failure.
		String status = response.getStatus() == 0 ? "成功" : "失败";
		System.out.println("命令回应" + status + ",回应内容如下:\n" + response.getBody());
	}

	/**
	 * 发送命令并循环监听返回结果
	 */
	private MonitorResponse listenFileSocket(MonitorRequest request) throws IOException, InterruptedException {
		// Waits with no upper bound: it checks for a reply every 300 ms and returns only once
		// receive yields a non-null response, so the caller stays blocked until a reply is
		// written.
		socket.send(request);
		while (true) {
			if (socket.hasResponse()) {
				MonitorResponse response = socket.receive();
				if (response != null) {
					return response;
				}
			}
			Thread.sleep(300);
		}
	}
}
