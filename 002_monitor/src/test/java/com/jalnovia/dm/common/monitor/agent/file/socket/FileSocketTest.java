package com.jalnovia.dm.common.monitor.agent.file.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnovia.dm.common.monitor.agent.file.MonitorRequest;
import com.jalnovia.dm.common.monitor.agent.file.MonitorResponse;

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
		assertEquals("b", server.receive().getUuid());
		assertNull(server.receive());

		server.send(response("b"));
		server.send(response("a"));
		assertEquals("a", first.receive().getUuid());
		assertNull(first.receive());
		assertEquals("b", second.receive().getUuid());
		assertNull(second.receive());
	}

}
