/*
 * Example MBean whose hello operation returns a fixed text the console tests look for.
 */
package com.jalnovia.dm.common.monitor.example;

/**
 * 示例MBean
 */
public class Greeting implements GreetingMBean {

	public String hello() {
		return "hello from the example host";
	}

}
