/*
 * Tests the cache classes directly: DataBaseCache deletion rules and refusal of bad packages,
 * EhCache under concurrent inserts, and FileCache path confinement and expiry. Each stored package
 * comes from handler, which builds one type 0102 sub-message, runs transact and wraps the bytes
 * without parsing them, so a reader must call tranparse before reading children. Task IDs include
 * the current time so runs do not meet earlier entries.
 */
package com.zalmeren.pci.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.util.ConfigCache;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class CacheRulesTest {

	private static PackMessageHandler handler(String body) throws Exception {
		SubMessage sm = new SubMessage();
		sm.setMessageType("0102");
		sm.setMessageBody(body);
		PackMessageHandler ph = new PackMessageHandler();
		ph.add(sm);
		return new PackMessageHandler(ph.transact());
	}

	@Test
	public void dataBaseCacheDeletesOnlyRowsAlreadyRead() throws Exception {
		DataBaseCache cache = new DataBaseCache();
		String[] tasks = new String[3];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = "T" + i + "-" + System.nanoTime();
			cache.insert(tasks[i], "S1", handler("<r>" + i + "</r>"));
		}
		// Deleting by task and service, by task, and by age -1 before any query must leave all
		// three rows, since none has been read yet.
		cache.delete(tasks[0], "S1");
		cache.delete(tasks[1]);
		cache.delete(-1);
		for (int i = 0; i < tasks.length; i++) {
			PackMessageHandler ph = cache.query(tasks[i], "S1");
			ph.tranparse();
			assertEquals("<r>" + i + "</r>", ph.getChild(0).getMessageBody());
		}
		// After the queries above the same three deletes remove every row, so each query below
		// returns null.
		cache.delete(tasks[0], "S1");
		cache.delete(tasks[1]);
		cache.delete(-1);
		for (int i = 0; i < tasks.length; i++) {
			assertNull(cache.query(tasks[i], "S1"));
		}
		try {
			// Ten zero bytes are not a readable package, and insert must throw
			// IllegalStateException rather than report the row as stored.
			cache.insert("T-bad-" + System.nanoTime(), "S1", new PackMessageHandler(new byte[10]));
			fail("an unreadable package was taken as stored");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void ehCacheKeepsEveryReplyOfTasksFilledAtOnce() throws Exception {
		// Eight threads, one service each, insert under the same 500 task IDs; the latch releases
		// them together so inserts for a task overlap, and all 4,000 entries must be found
		// afterwards.
		final EhCache cache = EhCache.getInstance();
		final String prefix = "T" + System.nanoTime() + "-";
		final PackMessageHandler ph = handler("<r/>");
		final CountDownLatch gate = new CountDownLatch(1);
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			final String service = "S" + i;
			threads[i] = new Thread(() -> {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
				for (int t = 0; t < 500; t++) {
					cache.insert(prefix + t, service, ph);
				}
			});
			threads[i].start();
		}
		gate.countDown();
		for (int i = 0; i < threads.length; i++) {
			threads[i].join();
		}
		for (int t = 0; t < 500; t++) {
			for (int i = 0; i < threads.length; i++) {
				assertNotNull(prefix + t + "/S" + i, cache.query(prefix + t, "S" + i));
			}
		}
	}

	@Test
	public void fileCacheRefusesIdsLeadingOutOfItsFolder() throws Exception {
		File dir = new File("target/file-rules/inner");
		ConfigCache.getInstance().getBean().setServerFileDir(dir.getAbsolutePath());
		FileCache cache = new FileCache();

		// Insert may refuse "../x" by throwing or may not, but nothing may be written in the
		// folder's parent, and a query for that ID must throw.
		try {
			cache.insert("../x", "S1", handler("<r/>"));
		} catch (IllegalStateException refused) {
		}

		assertFalse(new File(dir.getParentFile(), "x/S1.dat").exists());
		try {
			cache.query("../x", "S1");
			fail("read outside the folder");
		} catch (Exception expected) {
		}
	}

	@Test
	public void fileCacheDeletesOldFilesAndEmptiedTaskFolders() throws Exception {
		File dir = new File("target/file-expiry-" + System.currentTimeMillis());
		ConfigCache.getInstance().getBean().setServerFileDir(dir.getAbsolutePath());
		FileCache cache = new FileCache();
		cache.insert("old", "S1", handler("<r/>"));
		cache.insert("new", "S1", handler("<r/>"));
		// The old file is dated 10 minutes back; delete(5) must remove it and its emptied task
		// folder and keep the new file readable.
		new File(dir, "old/S1.dat").setLastModified(System.currentTimeMillis() - 10 * 60 * 1000);

		cache.delete(5);

		assertFalse(new File(dir, "old").exists());
		assertTrue(new File(dir, "new/S1.dat").exists());
		assertNotNull(cache.query("new", "S1"));
	}
}
