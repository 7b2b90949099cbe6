/*
 * Serializable reply the agent writes back in file mode: the uuid of the request it answers,
 * status 0 for success, and the output text in body.
 */
package com.jalnovia.dm.common.monitor.agent.file;

import java.io.Serializable;

/**
 * File监控方式下代理程序对命令请求的回应，status=0表示成功
 */
public class MonitorResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private int status;

	private String body;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
