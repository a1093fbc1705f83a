/*
 * Splits a large task body into messages of at most 51,200 bytes and joins them back through
 * transact, tranparse and Message2Task. The bytes must come back identical even though a cut falls
 * inside a character.
 */
package com.zalmeren.pci.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;

import java.util.List;

import org.junit.Test;

public class Task2MessageTest {

	@Test
	public void splitsLargeBodyAndJoinsItAgainOverTheWire() throws Exception {
		// "x" and then three-byte characters: the 51,200th byte is the first of a character
		StringBuffer text = new StringBuffer("x");
		// 1 + 36,667 × 3 = 110,002 bytes, which splits into 51,200 + 51,200 + 7,602.
		for (int i = 0; i < 36667; i++) {
			text.append('\u6570');
		}
		byte[] body = text.toString().getBytes("UTF-8");
		SubTask task = new SubTask();
		task.setSenderID("C00000000001");
		task.setTaskType("0103");
		task.setTaskBody(body);

		List messages = new Task2Message().task2Message(task);

		assertEquals(3, messages.size());
		int[] sizes = { 51200, 51200, 7602 };
		for (int i = 0; i < messages.size(); i++) {
			SubMessage sm = (SubMessage) messages.get(i);
			// Sequence numbers start at 1, and every part gives the total of 3; both are padded,
			// hence trim.
			assertEquals(String.valueOf(i + 1), sm.getMessageSeq().trim());
			assertEquals("3", sm.getMessagePackNum().trim());
			assertEquals(sizes[i], sm.getByteMessageBody().length);
		}
		PackMessageHandler out = new PackMessageHandler();
		// Parts are added in reverse, so rejoining must order them by sequence number rather than
		// by arrival.
		for (int i = messages.size() - 1; i >= 0; i--) {
			out.add((SubMessage) messages.get(i));
		}
		PackMessageHandler in = new PackMessageHandler(out.transact());
		in.tranparse();

		List tasks = new Message2Task().message2Task(in.getMsgList());

		assertEquals(1, tasks.size());
		assertArrayEquals(body, ((SubTask) tasks.get(0)).getTaskBody());
	}
}
