/*
 * Serializable command the console sends to the agent in file mode: a uuid tying it to its
 * response, a command name and its arguments.
 */
package com.jalnovia.dm.common.monitor.agent.file;

import java.io.Serializable;

/**
 * File监控方式下管理控制台发出的命令请求
 * 
 * @see MonitorRequestConstants
 */
public class MonitorRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private String command;

	private String[] args;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String[] getArgs() {
		return args;
	}

	public void setArgs(String[] args) {
		this.args = args;
	}

}
