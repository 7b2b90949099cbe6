/*
 * Holder for one MBean declared in the configuration file, filled by the configuration reader with
 * a class name and an ObjectName string.
 */
package com.jalnovia.dm.common.monitor.conf;

/**
 * 配置文件中声明的MBean：类名及ObjectName
 */
public class MBeanDescription {

	private String classname;

	private String objectname;

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}

}
