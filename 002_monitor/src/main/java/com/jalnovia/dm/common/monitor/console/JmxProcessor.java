/*
 * Runs console commands against a remote MBean server reached through a JMX service URL. The
 * constructor connects once and keeps only the MBeanServerConnection. Every method uses that
 * connection to list MBeans, show one MBean's operations, invoke a no-argument operation, dump the
 * platform Runtime attributes, print heap and non-heap memory usage, or invoke shutdown on the
 * jalnovia.monitor:name=Controller MBean. Results go to standard output, and JMX or object-name
 * errors are wrapped in MonitorException.
 */
package com.jalnovia.dm.common.monitor.console;

import com.jalnovia.dm.common.monitor.MonitorException;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JmxProcessor extends Processor {

	private MBeanServerConnection mBeanServer;

	public JmxProcessor(String serviceURL) throws MonitorException {
		try {
			JMXServiceURL url = new JMXServiceURL(serviceURL);
			// The connector itself is not kept; only the connection obtained from it is stored.
			JMXConnector conn = JMXConnectorFactory.connect(url);
			this.mBeanServer = conn.getMBeanServerConnection();
		} catch (IOException e) {
			throw new MonitorException("创建JmxProcessor出错!", e);
		}
	}

	@Override
	public void callMBean(String objectname, String methodname)
			throws MonitorException {
		try {
			// Null params and signature mean only a no-argument operation with this name can be
			// invoked.
			Object result = mBeanServer.invoke(new ObjectName(objectname), methodname, null,
					null);
			System.out.println("已成功调用MBean方法!结果值为:" + result);
		} catch (Exception e) {
			throw new MonitorException("Console执行MBean示例出错!", e);
		}

	}

	@Override
	public void showMBean() throws MonitorException {
		try {
			int count = this.mBeanServer.getMBeanCount();
			System.out.println("MBean个数为=" + count
					+ ",Objectname列表如下所示：\n");
			// A null name and a null query match every registered MBean, so this prints the same
			// set that getMBeanCount counted, unless registrations change between the two calls.
			Set beans = this.mBeanServer.queryMBeans(null, null);
			Iterator it = beans.iterator();
			while (it.hasNext()) {
				ObjectInstance obn = (ObjectInstance) it.next();
				System.out.println(obn.getObjectName().toString());
			}
		} catch (IOException e) {
			throw new MonitorException("Console显示MBean信息出错!", e);
		}
	}

	@Override
	public void showMBean(String objectname) throws MonitorException {
		MBeanOperationInfo[] operations = null;
		try {
			MBeanInfo beanInfo = this.mBeanServer.getMBeanInfo(new ObjectName(
					objectname));
			operations = beanInfo.getOperations();
			System.out.println("MBean(Objectname=" + objectname
					+ ")的方法列表如下所示：\n");
		} catch (Exception e) {
			throw new MonitorException("Console显示MBean的方法列表信息出错!", e);
		}
		// This loop is reached only if the try succeeded, so operations is non-null here. Each
		// line shows the return type and then the operation name, for example "void shutdown"
		// after a tab.
		for (int i = 0; i < operations.length; i++) {
			System.out.println("\t" + operations[i].getReturnType() + " "
					+ operations[i].getName());
		}
	}

	@Override
	public void showRuntimInfo() throws MonitorException {
		AttributeList list = null;
		// 得到Attribute列表
		try {
			MBeanInfo beanInfo = this.mBeanServer.getMBeanInfo(new ObjectName(
					"java.lang:type=Runtime"));
			MBeanAttributeInfo[] atts = beanInfo.getAttributes();

			// Names are collected first so that a single getAttributes call can fetch every value.
			// Under JMX, attributes that fail to read are left out of the returned list instead of
			// raising an error.
			String[] attributes = new String[atts.length];
			for (int i = 0; i < atts.length; i++) {
				attributes[i] = atts[i].getName();
			}

			list = mBeanServer.getAttributes(new ObjectName(
					"java.lang:type=Runtime"), attributes);
		} catch (Exception e) {
			throw new MonitorException("Console显示系统运行时信息出错!", e);
		}

		Iterator it = list.iterator();
		// list之后显示的是系统中的信息
		// 没有格式化只是对名字和值的简单显示
		while (it.hasNext()) {
			Attribute att = (Attribute) it.next();
			Object value = att.getValue();
			// Tabular values, such as the Runtime MBean's SystemProperties, are printed one row
			// per line. Every other value prints as name=value.
			if (value instanceof TabularDataSupport) {

				TabularDataSupport tdsValue = (TabularDataSupport) value;
				System.out.println("\t" + att.getName());
				Collection values = tdsValue.values();
				Iterator iter = values.iterator();
				while (iter.hasNext()) {
					CompositeDataSupport ods = (CompositeDataSupport) iter
							.next();
					System.out.println("\t\t" + ods.toString());
				}
			} else {
				System.out.println("\t" + att.getName() + "="
						+ value.toString());
			}
		}

	}

	@Override
	public void showVmInfo() throws MonitorException {
		try {
			Object att = this.mBeanServer.getAttribute(new ObjectName(
					"java.lang:type=Memory"), "HeapMemoryUsage");
			System.out
					.println("HeapMemoryUsage:");
			printMemoryData(att);

			att = this.mBeanServer.getAttribute(new ObjectName(
					"java.lang:type=Memory"), "NonHeapMemoryUsage");
			System.out
					.println("NonHeapMemoryUsage:");
			printMemoryData(att);

		} catch (Exception e) {
			throw new MonitorException("Console显示Java虚拟机信息出错!", e);
		}
	}

	private void printMemoryData(Object att) {
		// Values that are not composite print nothing. For MemoryUsage, each key (init, used,
		// committed, max) is a long in bytes. Shifting right by 10 divides by 1024 and truncates,
		// so 1536 prints as 1KB and an undefined max of -1 stays -1KB.
		if (att instanceof CompositeDataSupport) {
			CompositeDataSupport ods = (CompositeDataSupport) att;
			Set set = ods.getCompositeType().keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				long memoryValue = (Long) ods.get(key);

				System.out.println("\t" + key + "=" + (memoryValue >> 10)+"KB");
			}

		}

	}

	@Override
	public void shutdown() throws MonitorException {
		try {
			// Null params and signature invoke the no-argument shutdown operation. The success
			// message prints only if invoke returns without throwing.
			mBeanServer.invoke(new ObjectName("jalnovia.monitor:name=Controller"), "shutdown",
					null,
					null);
		} catch (Exception e) {
			throw new MonitorException("invoke shutdown error", e);
		}
		System.out.println("已成功调用Shutdown命令.");

	}
}
