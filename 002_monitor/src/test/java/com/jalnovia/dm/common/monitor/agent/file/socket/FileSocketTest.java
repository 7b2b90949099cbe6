/*
 * Tests the file-based request and response channel, where clients and the server share one
 * directory. The first test shows requests are received in send order and that a client's receive
 * returns only the response with its own uuid, or null when none is left. The second starts
 * another JVM that sends while this process is mid-send and checks neither request is lost.
 */
package com.jalnovia.dm.common.monitor.agent.file.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.dm.common.monitor.agent.file.MonitorRequest;
import com.jalnovia.dm.common.monitor.agent.file.MonitorResponse;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSocketTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static MonitorRequest request(String uuid) {
		MonitorRequest request = new MonitorRequest();
		request.setUuid(uuid);
		return request;
	}

	private static MonitorResponse response(String uuid) {
		MonitorResponse response = new MonitorResponse();
		response.setUuid(uuid);
		return response;
	}

	@Test
	public void clientTakesOnlyTheResponseWithItsOwnUuid() throws Exception {
		String dir = folder.getRoot().getPath();
		FileServerSocket server = new FileServerSocket(dir);
		FileSocket first = new FileSocket(dir);
		FileSocket second = new FileSocket(dir);
		first.send(request("a"));
		second.send(request("b"));
		assertEquals("a", server.receive().getUuid());
		assertTrue("b still waits", server.hasRequest());
		assertEquals("b", server.receive().getUuid());
		// An empty queue gives null rather than blocking.
		assertNull(server.receive());

		// Sending b's reply first means first must pass over it and still find a.
		server.send(response("b"));
		server.send(response("a"));
		assertEquals("a", first.receive().getUuid());
		assertNull(first.receive());
		assertEquals("b", second.receive().getUuid());
		assertNull(second.receive());
	}

	/** 另一进程经FileSocket发出请求b */
	public static void main(String[] args) throws IOException {
		new FileSocket(args[0]).send(request("b"));
	}

	/** 写入请求文件时先等另一进程：那时本方已读出请求文件，尚未写回 */
	private static class SlowRequest extends MonitorRequest {

		private static final long serialVersionUID = 1L;

		/**
		 * The other JVM; writeObject waits on it, so that JVM's send falls between this process's
		 * read and write of the request file.
		 */
		static Process other;

		private void writeObject(ObjectOutputStream out) throws IOException {
			try {
				if (other != null) {
					// Waits at most 3 seconds, so a stuck child only delays the test.
					other.waitFor(3, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			out.defaultWriteObject();
		}
	}

	@Test
	public void requestSentByAnotherProcessMidWriteIsKept() throws Exception {
		String dir = folder.getRoot().getPath();
		FileServerSocket server = new FileServerSocket(dir);
		SlowRequest.other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("surefire.test.class.path"),
				FileSocketTest.class.getName(), dir).inheritIO().start();
		SlowRequest a = new SlowRequest();
		a.setUuid("a");
		new FileSocket(dir).send(a);
		assertTrue(SlowRequest.other.waitFor(15, TimeUnit.SECONDS));
		assertEquals("a", server.receive().getUuid());
		// Both requests must be there afterwards, a before b.
		assertEquals("b", server.receive().getUuid());
	}

}
