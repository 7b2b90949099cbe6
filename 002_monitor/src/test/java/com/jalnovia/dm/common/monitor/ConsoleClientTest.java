/*
 * Runs the example host as a separate JVM with the agent set to http, file or jmx, drives it with
 * ConsoleClient, mostly also in separate JVMs, and checks their printed output. The config folder
 * named by the type goes first on each child class path, so host and console read the same
 * monitor-config.xml. stopAgent force-kills the host after every test; the shutdown checks first
 * require it to exit by itself.
 */
package com.jalnovia.dm.common.monitor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * 控制台对示例宿主程序(独立进程)的各条命令，分别经HTTP、File和JMX方式
 */
public class ConsoleClientTest {

	private static final String GREETING = "example:name=Greeting";

	@Rule
	public ConfigOnClassPath classPath = new ConfigOnClassPath();

	/**
	 * Host process of the running test; null until startAgentAndRunCommands starts it.
	 */
	private Process agent;

	@After
	public void stopAgent() {
		if (agent != null) {
			agent.destroyForcibly();
		}
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts) {
			assertTrue("expected \"" + part + "\" in:\n" + text, text.contains(part));
		}
	}

	/** 以classpath上的配置目录type/启动一个Java进程，输出写入log */
	private Process start(String type, File log, List<String> options, String mainClass,
			String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(options);
		cmd.add("-cp");
		// The type folder comes before the rest of the class path, taken from the
		// surefire.test.class.path property, so its monitor-config.xml is found first.
		cmd.add(new File(getClass().getResource("/" + type).toURI()) + File.pathSeparator
				+ System.getProperty("surefire.test.class.path"));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// stdout and stderr go to one log file, which the tests poll for marker lines.
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
	}

	private static String read(File log) throws Exception {
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	/** 作为独立进程运行ConsoleClient，返回其输出 */
	private String console(String type, String... args) throws Exception {
		File log = classPath.newFile();
		Process process = start(type, log, new ArrayList<String>(),
				"com.jalnovia.dm.common.monitor.ConsoleClient", args);
		// A console that hangs is killed after 15 seconds; whatever it printed is still returned.
		if (!process.waitFor(15, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
		}
		return read(log);
	}

	/** 在本进程内运行ConsoleClient(classpath上的monitor-config.xml)，返回其输出 */
	private static String inProcess(String... args) throws Exception {
		// Both streams go to one buffer so usage and error messages are captured together; the
		// finally restores them even if main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream printed = new PrintStream(bytes, true, "UTF-8");
		System.setOut(printed);
		System.setErr(printed);
		try {
			ConsoleClient.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * 启动示例宿主程序(测试结束时必被关闭)并等到两个MBean都可列出，再经控制台执行-c、-c名称、-c名称方法、-v和-r
	 */
	private void startAgentAndRunCommands(String type, String vmMark, String runtimeMark,
			String... options) throws Exception {
		File log = classPath.newFile(type + "-agent.log");
		agent = start(type, log, Arrays.asList(options),
				"com.jalnovia.dm.common.monitor.example.ExampleHost");
		String listed = "";
		// Polls up to 30 times at 500 ms, about 15 seconds, asking for a listing only after the
		// host logs its start line, until the listing also shows name=DeclaredGreeting.
		for (int i = 0; i < 30 && !listed.contains("name=DeclaredGreeting"); i++) {
			Thread.sleep(500);
			if (read(log).contains("example host: started")) {
				listed = console(type, "-c");
			}
		}
		assertContains(listed, "name=Greeting", "name=DeclaredGreeting");
		assertContains(console(type, "-c", GREETING), "hello");
		assertContains(console(type, "-c", GREETING, "hello"), "hello from the example host");
		assertContains(console(type, "-v"), vmMark);
		assertContains(console(type, "-r"), runtimeMark);
	}

	/** 控制台的-s：宿主程序运行destroy后退出 */
	private void shutdown(String type) throws Exception {
		// After -s the host must exit within 15 seconds and its log must show both lifecycle
		// calls.
		assertContains(console(type, "-s"), "成功调用Shutdown命令");
		assertTrue("the agent exits", agent.waitFor(15, TimeUnit.SECONDS));
		assertContains(read(new File(classPath.getRoot(), type + "-agent.log")),
				"example host: init", "example host: destroy");
	}

	@Test
	public void overHttp() throws Exception {
		startAgentAndRunCommands("http", "HeapMemoryUsage", "VmVendor");
		// An unknown option prints an error line and then the usage text.
		assertContains(inProcess("-x"), "请输入正确的参数!", "Usage:");
		shutdown("http");
		// Once the host has exited, -v must report that port 8082 cannot be reached.
		assertContains(inProcess("-v"), "无法连接本地端口8082");
	}

	@Test
	public void overFile() throws Exception {
		startAgentAndRunCommands("file", "freeMemory=", "java.version=");
		// Calling an operation Greeting does not have must come back as a failed response.
		assertContains(console("file", "-c", GREETING, "nope"), "命令回应失败");
		// 读不了的请求文件不让代理停止服务
		File requests = new File(getClass().getResource("/file/.monitorsocket-request").toURI());
		Files.write(requests.toPath(), "not a request".getBytes("UTF-8"));
		File log = new File(classPath.getRoot(), "file-agent.log");
		// Waits at most about 5 seconds, 20 times 250 ms, for the host log to show the
		// StreamCorruptedException.
		for (int i = 0; i < 20 && !read(log).contains("StreamCorruptedException"); i++) {
			Thread.sleep(250);
		}
		// Emptying the file removes the garbage so the next -v request is read normally.
		Files.write(requests.toPath(), new byte[0]);
		assertContains(console("file", "-v"), "freeMemory=");
		shutdown("file");
	}

	@Test
	public void overJmx() throws Exception {
		// These options open JMX remote access on port 9999 in the child, without authentication
		// or SSL.
		startAgentAndRunCommands("jmx", "HeapMemoryUsage:", "VmVendor=",
				"-Dcom.sun.management.jmxremote.port=9999",
				"-Dcom.sun.management.jmxremote.authenticate=false",
				"-Dcom.sun.management.jmxremote.ssl=false");
		shutdown("jmx");
	}

	@Test
	public void helpAndDisabledConfig() throws Exception {
		String usage = "Usage:  java com.jalnovia.dm.common.monitor.ConsoleClient";
		assertContains(inProcess(), usage);
		assertContains(inProcess("-h"), usage);
		assertContains(inProcess("--help"), usage);
		// With enable="false" the console refuses the command with the not-enabled message.
		classPath.use("<monitor type=\"http\" enable=\"false\"><http port=\"8082\"/></monitor>");
		assertContains(inProcess("-v"), "公共监控管理系统没有启用!");
	}

}
