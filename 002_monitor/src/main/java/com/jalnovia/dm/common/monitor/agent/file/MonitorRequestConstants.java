/*
 * Command strings that FileListener compares with a request's command; any other value gets a
 * status-1 unsupported reply.
 */
package com.jalnovia.dm.common.monitor.agent.file;

/**
 * 
 * 用于描述MonitorRequest.command应该使用的常量
 * 
 */
public final class MonitorRequestConstants {

	public static final String CMD_SHUTDOWN = "shutdown";

	public static final String CMD_CALL = "call";

	public static final String CMD_SHOWVM = "showvm";

	public static final String CMD_SHOWRUNTIME = "showruntime";

}
