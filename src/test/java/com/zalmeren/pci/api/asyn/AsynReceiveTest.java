/*
 * Tests asynchronous results end to end: startReceive listens on the port written into the shared
 * PropertyBean, ExchangeServer delivers results to that port, and get and clear read them through
 * the cache chosen by strategy, adress and className. The bean is a process-wide singleton that
 * each test changes, so the settings a test leaves behind reach the next test unless reset.
 */
package com.zalmeren.pci.api.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.api.impl.TaskProcess;
import com.zalmeren.pci.api.impl.TaskProcessTest;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.util.ConfigCache;
import com.zalmeren.pci.util.PropertyBean;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import exchange.ExchangeServer;

public class AsynReceiveTest {

	private static final String SENDER = TaskProcessTest.SENDER;
	private static final String SERVICE = TaskProcessTest.SERVICE;
	private static final String BODY = TaskProcessTest.body(SENDER, "异步");

	/**
	 * The same bean TaskProcess reads its settings from, so changing it here changes how the
	 * library receives and caches.
	 */
	private static PropertyBean bean = ConfigCache.getInstance().getBean();
	private static int receivePort;
	private static String port;
	private static HttpServer server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		// The receive port is written into the bean before the server starts, so the library
		// listens where the server delivers.
		receivePort = TaskProcessTest.freePort();
		bean.setServerPort(String.valueOf(receivePort));
		port = String.valueOf(TaskProcessTest.freePort());
		server = ExchangeServer.start(Integer.parseInt(port), receivePort);
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	/**
	 * Each test starts receiving itself; stopping here and setting adress and strategy back to "1"
	 * keeps one test's cache choice from reaching the next, while className and serverFileDir are
	 * left as set.
	 */
	@After
	public void stopReceive() {
		TaskProcess.stopReceive();
		bean.setAdress("1");
		bean.setStrategy("1");
	}

	/**
	 * isAsync "1" makes the server deliver results to receivePort once a message's last part
	 * arrives, instead of keeping them for polling.
	 */
	private static String sendAsync(String type, String body) throws Exception {
		Parameter parameter = TaskProcessTest.parameter("1001", "1");
		return TaskProcess.send(TaskProcessTest.tasks(SENDER, type, body), "127.0.0.1", port, parameter);
	}

	/**
	 * Polls get up to 100 times at 100 ms intervals; fail throws, so the null after it is only
	 * there to satisfy the compiler.
	 */
	private static String await(String taskId) throws Exception {
		for (int i = 0; i < 100; i++) {
			String result = TaskProcess.get(taskId, SERVICE);
			if (result != null) {
				return result;
			}
			Thread.sleep(100);
		}
		fail("no result for " + taskId);
		return null;
	}

	/**
	 * One asynchronous round; returns what get gives after clear.
	 */
	private static String round(String strategy, String adress, String className, boolean inFiles) throws Exception {
		// Cache settings are set before startReceive, and each strategy and adress pair gets its
		// own folder, for example target/file-cache-21.
		bean.setStrategy(strategy);
		bean.setAdress(adress);
		bean.setClassName(className);
		bean.setServerFileDir(new File("target/file-cache-" + strategy + adress).getAbsolutePath());
		TaskProcess.startReceive();
		String taskId = sendAsync("0101", BODY);
		assertEquals(BODY, await(taskId));
		// A result file named taskId/SERVICE.dat under the folder must exist exactly when the
		// chosen cache is file based.
		assertEquals(inFiles, new File(bean.getServerFileDir(), taskId + "/" + SERVICE + ".dat").exists());
		TaskProcess.clear(taskId, SERVICE, 0);
		return TaskProcess.get(taskId, SERVICE);
	}

	@Test
	public void databaseCacheServesAfterRestartAndGetResultReadsIt() throws Exception {
		// Starting, stopping and starting again checks that receiving still works after a restart.
		TaskProcess.startReceive();
		TaskProcess.stopReceive();
		TaskProcess.startReceive();
		// over 51,200 bytes, cut inside a three-byte character
		StringBuffer text = new StringBuffer("x");
		// Data holds 1 + 20000 × 3 = 60,001 bytes, which with the Request tags stays under 102,400
		// bytes, so the body goes as two parts; getResult therefore returns two sub-messages.
		for (int i = 0; i < 20000; i++) {
			text.append('\u6570');
		}
		String large = TaskProcessTest.body(SENDER, text.toString());
		String taskId = sendAsync("0102", large);
		assertEquals(large, await(taskId));

		PackMessageHandler ph = new AsynReceive().getResult(taskId, SERVICE);

		assertEquals(2, ph.getMsgList().size());
		TaskProcess.clear(taskId, SERVICE, 0);
		assertNull(TaskProcess.get(taskId, SERVICE));
	}

	@Test
	public void fileCacheByStrategyOrClassName() throws Exception {
		// Strategy 2 selects the file cache on its own; the second round reaches it through adress
		// 2 and a class name instead, and receiving is stopped between rounds so the second round
		// starts with its own settings.
		assertNull(round("2", "1", null, true));
		TaskProcess.stopReceive();
		assertNull(round("1", "2", "com.zalmeren.pci.cache.impl.FileCache", true));
	}

	@Test
	public void ehCacheKeepsResultsAfterClear() throws Exception {
		// Strategy 3 writes no result file and still returns the body after clear.
		assertEquals(BODY, round("3", "1", null, false));
	}

	@Test
	public void aResultThatIsNotAResponseIsThrownWithItsType() throws Exception {
		TaskProcess.startReceive();
		SubMessage note = new SubMessage();
		note.setMessageType("0212");
		note.setSrcTaskId("T-note-" + System.currentTimeMillis());
		note.setSendID(SERVICE);
		List results = new ArrayList();
		results.add(note);
		ExchangeServer.deliver("127.0.0.1", receivePort, results);
		for (int i = 0; i < 100; i++) {
			try {
				// A null from get means nothing has arrived yet; a non-null return without an
				// exception reaches the fail below.
				if (TaskProcess.get(note.getSrcTaskId(), SERVICE) == null) {
					Thread.sleep(100);
					continue;
				}
			} catch (InvokeServiceException e) {
				assertEquals("0212", e.getMessage());
				return;
			}
			fail("a 0212 result was read as a response");
		}
		fail("no result");
	}

	@Test
	public void anUnreadableResultIsLogged() throws Exception {
		// Collects WARNING records published on the "normallog" logger while the unreadable frame
		// is handled.
		final List warnings = new Vector();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING) {
					warnings.add(record);
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger("normallog").addHandler(handler);
		TaskProcess.startReceive();
		Socket socket = new Socket("127.0.0.1", receivePort);
		// Uses the frame layout of ExchangeServer.deliver: a length line (8 matches "notapack"), a
		// flag line, the text and the flag line again; the text is not a package, so exactly one
		// warning is expected.
		socket.getOutputStream().write("8\n--result--\nnotapack\n--result--\n".getBytes());
		socket.close();
		for (int i = 0; i < 50 && warnings.isEmpty(); i++) {
			Thread.sleep(100);
		}
		Logger.getLogger("normallog").removeHandler(handler);
		assertEquals(1, warnings.size());
	}
}
