/*
 * Management interface of Greeting, named by the standard MBean rule, exposing hello as an
 * operation.
 */
package com.jalnovia.dm.common.monitor.example;

/**
 * 示例MBean接口
 */
public interface GreetingMBean {

	public String hello();

}
