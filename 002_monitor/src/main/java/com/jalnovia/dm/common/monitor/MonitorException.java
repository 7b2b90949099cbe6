/*
 * Checked exception for the monitor framework; both constructors prefix the message with a fixed
 * framework label.
 */
package com.jalnovia.dm.common.monitor;

/**
 * 监控管理系统中自定义的异常类
 */
public class MonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	public MonitorException(String message) {
		super("监控管理框架:" + message);
	}

	public MonitorException(String message, Throwable cause) {
		super("监控管理框架:" + message, cause);
	}
}
