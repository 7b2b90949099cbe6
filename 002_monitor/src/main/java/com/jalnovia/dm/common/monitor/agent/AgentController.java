/*
 * Base controller whose shutdown returns at once, while a named thread waits 300 ms and then exits
 * the JVM with status 1; an interrupted sleep skips the exit.
 */
package com.jalnovia.dm.common.monitor.agent;

import com.jalnovia.dm.common.monitor.MonitorException;

/**
 * MBean控制器，控制应用程序关闭
 */
public abstract class AgentController {

	/**
	 * 启动一个线程以延时停止应用程序的运行
	 * 
	 * @see java.lang.Runtime
	 */
	public void shutdown() throws MonitorException {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
					Runtime.getRuntime().exit(1);
				} catch (InterruptedException e) {
				}
			}
		}, "aidmlib-monitor AgentController shutdown").start();
	}

}
