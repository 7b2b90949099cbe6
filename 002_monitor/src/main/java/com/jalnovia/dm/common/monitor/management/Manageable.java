package com.jalnovia.dm.common.monitor.management;

/**
 * 可管理对象接口，受监控系统管理的类应该实现此接口
 */
public interface Manageable {
    /**
     * 初始化
     */
    public void init();

    /**
     * 销毁
     */
    public void destroy();
}
