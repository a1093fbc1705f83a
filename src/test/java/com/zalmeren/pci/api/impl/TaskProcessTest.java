/*
 * Tests TaskProcess's synchronous send, receive, sendAndReceive and push, TaskInvokeAdapter, and
 * the checks that refuse bad requests. A local ExchangeServer on a free port answers each task
 * with a copy of the request, so the expected result is the request body, and keeps it under its
 * srcTaskId until one poll takes it. Its helpers are public static and are reused by
 * AsynReceiveTest. The server's asynchronous receive port is 4321.
 */
package com.zalmeren.pci.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.task.SubTask;
import com.zalmeren.pci.util.VerifyHandleUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import exchange.ExchangeServer;

public class TaskProcessTest {

	public static final String SENDER = "C00000000001";
	public static final String SERVICE = "S00000000002";

	static String port;
	private static HttpServer server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		port = String.valueOf(freePort());
		server = ExchangeServer.start(Integer.parseInt(port), 4321);
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	/**
	 * Binds port 0 to have the system pick a free port, then closes the socket so the caller can
	 * bind it; another process could take the port in between.
	 */
	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	/**
	 * A well-formed Request whose SenderID the checks compare with the task's sender.
	 */
	public static String body(String sender, String text) {
		return "<Request><SenderID>" + sender + "</SenderID><Method><EndUser><UserIDCard>110101199001011234</UserIDCard>"
				+ "<UserName>Li</UserName><UserDept>110000</UserDept><UserCertID>1</UserCertID></EndUser></Method>"
				+ "<Data>" + text + "</Data></Request>";
	}

	/**
	 * Wraps the task in a new ArrayList because Arrays.asList alone is fixed-size and callers
	 * addAll further tasks.
	 */
	public static List tasks(String sender, String type, String body) {
		SubTask task = new SubTask();
		task.setSenderID(sender);
		task.setReceiverID(SERVICE);
		task.setTaskType(type);
		task.setTaskBody(body.getBytes());
		return new ArrayList(Arrays.asList(new Object[] { task }));
	}

	public static Parameter parameter(String command, String isAsync) {
		Parameter parameter = new Parameter();
		parameter.setCommand(command);
		parameter.setMessageType("0101");
		parameter.setVersion("02");
		parameter.setSendId(SENDER);
		parameter.setIsAsync(isAsync);
		parameter.setIsPush("0");
		return parameter;
	}

	/**
	 * A poll is a type 0000 task with a one-space body that carries the ID to ask for as
	 * srcTaskID.
	 */
	private static List poll(String taskId) {
		List list = tasks(SENDER, "0000", " ");
		((SubTask) list.get(0)).setSrcTaskID(taskId);
		return list;
	}

	/**
	 * Returns the error code of the InvokeServiceException that send or push throws, and fails the
	 * test if the call succeeds.
	 */
	private static String code(List tasks, Parameter parameter, boolean push) throws Exception {
		try {
			if (push) {
				TaskProcess.push(tasks, "127.0.0.1", port, parameter);
			} else {
				TaskProcess.send(tasks, "127.0.0.1", port, parameter);
			}
		} catch (InvokeServiceException e) {
			return e.getErrorCode();
		}
		fail("no error");
		return null;
	}

	@Test
	public void sendThenReceiveGetsTheAnswerOnce() throws Exception {
		String body = body(SENDER, "查询");
		String taskId = TaskProcess.send(tasks(SENDER, "0101", body), "127.0.0.1", port, parameter("1001", "0"));

		assertEquals(32, taskId.length());
		assertEquals(body, TaskProcess.receive(poll(taskId), "127.0.0.1", port, parameter("1002", "0")));
		// The server removes a task's kept results on the first poll, so a second receive returns
		// null.
		assertNull(TaskProcess.receive(poll(taskId), "127.0.0.1", port, parameter("1002", "0")));
	}

	@Test
	public void sendAndReceiveReturnsALargeBodyWhole() throws Exception {
		StringBuffer text = new StringBuffer();
		// Appends "row0;", then "row5;", and so on, until there are at least 120,000 ASCII bytes;
		// that is over 102,400, so the body goes as three parts and sendAndReceive must join them.
		while (text.length() < 120000) {
			text.append("row").append(text.length()).append(';');
		}
		String body = body(SENDER, text.toString());
		Parameter parameter = parameter("1001", "0");
		parameter.setUserCardId("110101199001011234");
		parameter.setUserUnit("110000");

		assertEquals(body, TaskProcess.sendAndReceive(tasks(SENDER, "0103", body), "127.0.0.1", port, parameter));
	}

	@Test
	public void pushReturnsATaskId() throws Exception {
		Parameter parameter = new Parameter();
		// A Parameter holding only a non-ASCII unit is enough for push to return a 32-character
		// task ID.
		parameter.setUserUnit("公安厅");
		String taskId = TaskProcess.push(tasks(SENDER, "0102", body(SENDER, "report")), "127.0.0.1", port, parameter);

		assertEquals(32, taskId.length());
	}

	@Test
	public void adapterSendsThenReceives() throws Exception {
		String body = body(SENDER, "adapter");
		SubTask task = (SubTask) tasks(SENDER, "0101", body).get(0);
		String taskId = TaskInvokeAdapter.sendTask(task, "127.0.0.1", port);
		task.setSrcTaskID(taskId);

		assertEquals(body, TaskInvokeAdapter.receiveTask(task, "127.0.0.1", port));
	}

	@Test
	public void checksRefuseBadRequestsAndReports() throws Exception {
		// 51,300 bytes is over 51,200, so a type 0101 body of this size is refused with 6003.
		char[] big = new char[51300];
		Arrays.fill(big, 'x');
		Parameter badUnit = parameter("1001", "0");
		badUnit.setUserCardId("110101199001011234");
		badUnit.setUserUnit("Dept-1");
		List twoSenders = tasks(SENDER, "0102", body(SENDER, "a"));
		twoSenders.addAll(tasks("C00000000009", "0102", body("C00000000009", "b")));
		char[] huge = new char[2 * 1024 * 1024 + 1];

		// The body's SenderID differs from the task's sender, which gives 6001.
		assertEquals("6001", code(tasks(SENDER, "0101", body("C00000000009", "")), parameter("1001", "0"), false));
		assertEquals("6003", code(tasks(SENDER, "0101", body(SENDER, new String(big))), parameter("1001", "0"), false));
		// A unit of "Dept-1" alongside a card ID is refused with 6004.
		assertEquals("6004", code(tasks(SENDER, "0101", body(SENDER, "")), badUnit, false));
		// "<open>" is not well-formed XML, so the push is refused with 0207.
		assertEquals("0207", code(tasks(SENDER, "0102", "<open>"), new Parameter(), true));
		// 2 × 1024 × 1024 + 1 = 2,097,153 bytes, one over 2 MiB, is refused with 0209.
		assertEquals("0209", code(tasks(SENDER, "0102", new String(huge)), new Parameter(), true));
		// A push whose tasks come from two different senders is refused with 0215.
		assertEquals("0215", code(twoSenders, new Parameter(), true));
		List mixed = tasks(SENDER, "0101", body(SENDER, ""));
		// A send that mixes an 0101 request with a plain-text 0103 body is still accepted.
		mixed.addAll(tasks(SENDER, "0103", "plain text"));
		assertEquals(32, TaskProcess.send(mixed, "127.0.0.1", port, parameter("1001", "0")).length());
	}

	@Test
	public void aRefusedEarlierPartFailsTheSend() throws Exception {
		// A one-element array lets the handler lambda count calls: the first request is answered
		// with 0214 and every later one with 0303.
		final int[] calls = new int[1];
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", t -> {
			t.getRequestBody().readAllBytes();
			PackMessageHandler reply = new PackMessageHandler();
			reply.add((SubMessage) VerifyHandleUtils.getResponseMsg(calls[0]++ == 0 ? "0214" : "0303").get(0));
			byte[] bytes = reply.transact();
			t.sendResponseHeaders(200, bytes.length);
			t.getResponseBody().write(bytes);
			t.close();
		});
		refusing.start();
		// 60,000 bytes of text makes the 0103 body go as two parts, so the first part's 0214 must
		// fail the send even though a later part gets a different answer.
		char[] large = new char[60000];
		Arrays.fill(large, 'x');
		try {
			TaskProcess.send(tasks(SENDER, "0103", body(SENDER, new String(large))), "127.0.0.1",
					String.valueOf(refusing.getAddress().getPort()), parameter("1001", "0"));
			fail("a refused part was reported as sent");
		} catch (InvokeServiceException e) {
			assertEquals("0214", e.getErrorCode());
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void aPortWithoutServerGivesTheIOExceptionAsCause() throws Exception {
		// A freshly freed port with no listener refuses the connection, and the IOException must
		// be the cause of the InvokeServiceException.
		try {
			TaskProcess.send(tasks(SENDER, "0101", body(SENDER, "")), "127.0.0.1", String.valueOf(freePort()),
					parameter("1001", "0"));
			fail("sent to no server");
		} catch (InvokeServiceException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void getBodyLeavesOutEmptyBodies() {
		List list = tasks(SENDER, "0102", "a");
		list.addAll(tasks(SENDER, "0102", ""));
		list.addAll(tasks(SENDER, "0102", "b"));

		// The empty body in the middle is dropped and the others keep their order.
		assertEquals(Arrays.asList(new String[] { "a", "b" }), TaskProcess.getBody(list));
	}
}
