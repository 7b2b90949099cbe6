/*
 * JUnit rule that writes monitor-config.xml into a new temporary folder whose name contains a
 * space and makes that folder the only place the context class loader looks. before() saves the
 * current loader and after() restores it.
 */
package com.jalnovia.dm.common.monitor;

import com.jalnovia.dm.common.monitor.agent.AgentServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * 测试用：把monitor-config.xml写入一个名字带空格的临时目录，并让线程上下文类加载器只看到该目录
 */
public class ConfigOnClassPath extends TemporaryFolder {

	private ClassLoader saved;

	public File use(String xml) throws IOException {
		File dir = Files.createTempDirectory(getRoot().toPath(), "monitor config").toFile();
		Files.write(new File(dir, AgentServer.CONFIG_FILE).toPath(), xml.getBytes("UTF-8"));
		Thread.currentThread().setContextClassLoader(
				new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
		return dir;
	}

	@Override
	protected void before() throws Throwable {
		super.before();
		saved = Thread.currentThread().getContextClassLoader();
	}

	@Override
	protected void after() {
		Thread.currentThread().setContextClassLoader(saved);
		super.after();
	}

}
