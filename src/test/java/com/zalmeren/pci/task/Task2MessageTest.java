package com.zalmeren.pci.task;

import static org.junit.Assert.assertEquals;

import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;

import java.util.List;

import org.junit.Test;

public class Task2MessageTest {

	@Test
	public void splitsLargeBodyAndJoinsItAgainOverTheWire() throws Exception {
		char[] text = new char[120000];
		for (int i = 0; i < text.length; i++) {
			text[i] = (char) ('a' + i % 26);
		}
		String body = new String(text);
		SubTask task = new SubTask();
		task.setSenderID("C00000000001");
		task.setTaskType("0103");
		task.setTaskBody(body.getBytes());

		List messages = new Task2Message().task2Message(task);

		assertEquals(3, messages.size());
		int[] sizes = { 51200, 51200, 17600 };
		for (int i = 0; i < messages.size(); i++) {
			SubMessage sm = (SubMessage) messages.get(i);
			assertEquals(String.valueOf(i + 1), sm.getMessageSeq().trim());
			assertEquals("3", sm.getMessagePackNum().trim());
			assertEquals(sizes[i], sm.getByteMessageBody().length);
		}
		PackMessageHandler out = new PackMessageHandler();
		for (int i = messages.size() - 1; i >= 0; i--) {
			out.add((SubMessage) messages.get(i));
		}
		PackMessageHandler in = new PackMessageHandler(out.transact());
		in.tranparse();

		List tasks = new Message2Task().message2Task(in.getMsgList());

		assertEquals(1, tasks.size());
		assertEquals(body, new String(((SubTask) tasks.get(0)).getTaskBody()));
	}
}
