/*
 * Defines the console commands that every monitoring transport must supply, and turns command-line
 * options into calls on them. validateOption checks the first argument against the known switches,
 * and processOption dispatches on the same switches. A MonitorException from a command is printed
 * as a stack trace instead of being rethrown.
 */
package com.jalnovia.dm.common.monitor.console;

import com.jalnovia.dm.common.monitor.MonitorException;

public abstract class Processor {

	/**
	 * Call this before processOption, which reads args[0] without checking the length. Switches
	 * match case-insensitively.
	 */
	public boolean validateOption(String[] args) {
		if (args.length < 1) {
			return false;
		}
		String cmd = args[0];
		if (!(cmd.equalsIgnoreCase("-s") || cmd.equalsIgnoreCase("--shutdown")
				|| cmd.equalsIgnoreCase("-c") || cmd.equalsIgnoreCase("--call")
				|| cmd.equalsIgnoreCase("-v") || cmd.equalsIgnoreCase("--showvm")
				|| cmd.equalsIgnoreCase("-r") || cmd.equalsIgnoreCase("--showruntime")
		)) {
			return false;
		}
		return true;
	}

	public void processOption(String[] args) {
		String cmd = args[0];
		try {
			if (cmd.equalsIgnoreCase("-s") || cmd.equalsIgnoreCase("--shutdown")) {

				shutdown();

			} else if (cmd.equalsIgnoreCase("-c") || cmd.equalsIgnoreCase("--call")) {

				// With -c, one argument lists all MBeans, two arguments show one MBean, and three
				// or more call args[2] on args[1], ignoring any further arguments.
				if (args.length == 1) {
					showMBean();
				} else if (args.length == 2) {
					showMBean(args[1]);
				} else if (args.length > 2) {
					callMBean(args[1], args[2]);
				}

			} else if (cmd.equalsIgnoreCase("-v") || cmd.equalsIgnoreCase("--showvm")) {
				showVmInfo();
			} else if (cmd.equalsIgnoreCase("-r") || cmd.equalsIgnoreCase("--showruntime")) {
				showRuntimInfo();
			}
		} catch (MonitorException e) {
			e.printStackTrace();
		}
	}

	public abstract void showMBean() throws MonitorException;

	public abstract void showMBean(String objectname) throws MonitorException;

	public abstract void showRuntimInfo() throws MonitorException;

	public abstract void showVmInfo() throws MonitorException;

	public abstract void callMBean(String objectname, String methodname)
			throws MonitorException;

	public abstract void shutdown() throws MonitorException;

}
