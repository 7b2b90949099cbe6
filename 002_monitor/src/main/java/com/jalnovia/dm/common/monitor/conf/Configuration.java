/*
 * Holds the settings read from the monitor configuration. The type and the enabled flag are fixed
 * at construction, while the HTTP port, file directory, polling frequency, MBean descriptions and
 * Manageable instance are set afterwards through setters.
 */
package com.jalnovia.dm.common.monitor.conf;

import com.jalnovia.dm.common.monitor.management.Manageable;

public class Configuration {
	private String type;

	/**
	 * Stays 0 until setHttpPort is called, and readConfiguration calls it only when an http
	 * element exists.
	 */
	private int httpPort;

	private Manageable manageableInstance;
	
	private MBeanDescription[] mbeans;

	private String fileDirectory;
	
	private int fileFrequency;
	
	/**
	 * Defaults to true, so the one-argument constructor always yields an enabled configuration.
	 */
	private boolean enabled=true;

	public Configuration(String type) {
		this.type = type;
	}
	
	public Configuration(String type,boolean enabled) {
		this.type = type;
		this.enabled = enabled;
	}

	public String getType() {
		return type;
	}

	public Manageable getManageableInstance() {
		return manageableInstance;
	}

	public void setManageableInstance(Manageable manageableInstance) {
		this.manageableInstance = manageableInstance;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}
	
	public void setMbeans(MBeanDescription[] mbeans) {
		this.mbeans = mbeans;
	}

	public MBeanDescription[] getMbeans() {
		return mbeans;
	}

	public String getFileDirectory() {
		return fileDirectory;
	}

	public void setFileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
	}

	public int getFileFrequency() {
		return fileFrequency;
	}

	public void setFileFrequency(int fileFrequency) {
		this.fileFrequency = fileFrequency;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
