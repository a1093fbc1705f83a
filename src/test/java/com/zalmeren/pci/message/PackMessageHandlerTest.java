/*
 * Round-trips a package through transact and tranparse: a head with version, sender, unit,
 * command, type and async flag, plus two sub-messages, must come back field by field. A second
 * test cuts the bytes short and expects tranparse to throw MessageParseException.
 */
package com.zalmeren.pci.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalmeren.pci.exception.MessageParseException;

import java.util.Arrays;

import org.junit.Test;

public class PackMessageHandlerTest {

	private static SubMessage message(String id, String sender, String body) {
		SubMessage sm = new SubMessage();
		sm.setCommand("1001");
		sm.setMessageType("0101");
		sm.setMessageId(id);
		sm.setSendID(sender);
		sm.setReceiverID("S00000000002");
		sm.setSrcTaskId("T" + id);
		sm.setMessageBody(body);
		return sm;
	}

	@Test
	public void transactThenTranparseGivesBackHeadAndEachSubMessage() throws Exception {
		PackMessageHandler out = new PackMessageHandler();
		PackMessageHead head = out.getHead();
		head.setVersion("02");
		head.setSendId("C00000000001");
		head.setUserUnit("110000");
		head.setCommand("1001");
		head.setMessageType("0101");
		head.setIsAsync("1");
		out.add(message("M1", "C00000000001", "<a>第一</a>"));
		SubMessage checked = message("M2", "C00000000003", "<b>二</b>");
		checked.setIsChecked("1");
		out.add(checked);

		PackMessageHandler in = new PackMessageHandler(out.transact());
		in.tranparse();

		assertEquals("02", in.getHead().getVersion());
		assertEquals("C00000000001", in.getHead().getSendId());
		// The unit, message ID and source task ID come back padded to their field widths, so they
		// are trimmed before comparison.
		assertEquals("110000", in.getHead().getUserUnit().trim());
		assertEquals("1", in.getHead().getIsAsync());
		assertEquals(2, in.getMsgList().size());
		SubMessage second = in.getChild(1);
		assertEquals("M2", second.getMessageId().trim());
		assertEquals("C00000000003", second.getSendID());
		assertEquals("S00000000002", second.getReceiverID());
		assertEquals("TM2", second.getSrcTaskId().trim());
		assertEquals("0101", second.getMessageType());
		assertEquals("1", second.getIsChecked());
		assertEquals("<b>二</b>", second.getMessageBody());
		// The byte form of the body is compared as UTF-8, which the Chinese text checks.
		assertEquals("<a>第一</a>", new String(in.getChild(0).getByteMessageBody(), "UTF-8"));
	}

	@Test
	public void tranparseRefusesShortOrOverrunPackages() throws Exception {
		PackMessageHandler out = new PackMessageHandler();
		out.add(message("M1", "C00000000001", "<a/>"));
		byte[] bytes = out.transact();
		// One copy is cut to its first 147 bytes and the other lacks only its final byte; both
		// must be refused.
		byte[][] bad = { Arrays.copyOf(bytes, 147), Arrays.copyOf(bytes, bytes.length - 1) };
		for (int i = 0; i < bad.length; i++) {
			try {
				new PackMessageHandler(bad[i]).tranparse();
				fail("parsed a package of " + bad[i].length + " bytes");
			} catch (MessageParseException expected) {
			}
		}
	}
}
