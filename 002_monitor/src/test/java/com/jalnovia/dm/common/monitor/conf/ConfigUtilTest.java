/*
 * Checks how ConfigUtil reads monitor-config.xml, written fresh for each case by ConfigOnClassPath
 * and found through the context class loader. The cases cover the enable default, the file
 * directory and frequency, the mbeans list, and getClassPath for a folder whose name has a space.
 */
package com.jalnovia.dm.common.monitor.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.dm.common.monitor.ConfigOnClassPath;
import com.jalnovia.dm.common.monitor.agent.AgentServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

public class ConfigUtilTest {

	@Rule
	public ConfigOnClassPath classPath = new ConfigOnClassPath();

	private Configuration read(String xml) throws Exception {
		classPath.use(xml);
		return ConfigUtil.readConfiguration(AgentServer.CONFIG_FILE);
	}

	@Test
	public void enableIsTrueWhenAbsentAndFalseOtherwise() throws Exception {
		assertTrue(read("<monitor type=\"http\"/>").isEnabled());
		assertFalse(read("<monitor type=\"http\" enable=\"false\"/>").isEnabled());
	}

	@Test
	public void fileSettings() throws Exception {
		// A blank frequency reads as 0 instead of failing, while "300" below reads as 300.
		Configuration config = read("<monitor type=\"file\"><file directory=\"/tmp/x\" frequency=\" \"/></monitor>");
		assertEquals("file", config.getType());
		assertEquals("/tmp/x", config.getFileDirectory());
		assertEquals(0, config.getFileFrequency());
		assertEquals(300, read("<monitor type=\"file\"><file frequency=\"300\"/></monitor>").getFileFrequency());
	}

	@Test
	public void mbeansAbsentGiveNullAndEmptyGiveNone() throws Exception {
		// A missing mbeans element gives null but an empty one gives a zero-length array, so
		// callers must tell the two apart.
		assertNull(read("<monitor type=\"jmx\"/>").getMbeans());
		assertEquals(0, read("<monitor type=\"jmx\"><mbeans/></monitor>").getMbeans().length);
		MBeanDescription[] mbeans = read("<monitor type=\"jmx\"><mbeans>"
				+ "<mbean classname=\"a.B\" objectname=\"d:name=b\"/></mbeans></monitor>").getMbeans();
		assertEquals("a.B", mbeans[0].getClassname());
		assertEquals("d:name=b", mbeans[0].getObjectname());
	}

	@Test
	public void classPathNamesAFolderWithASpace() throws Exception {
		File dir = classPath.use("<monitor/>");
		// The path must come back with a real space, not URL-encoded as %20, or the config file
		// would not be found there.
		assertEquals(dir.getPath(), ConfigUtil.getClassPath());
		assertTrue(new File(ConfigUtil.getClassPath(), AgentServer.CONFIG_FILE).exists());
	}

}
