/*
 * Runs pre-send checks on lists of SubTask objects and reports the result as a string code: NORMAL
 * ("0000") on success, or an error code taken from MessageType. sizeCheck and checkTaskSenderID
 * stop at the first task that fails. checkSendId parses the XML body of request and response tasks
 * through checkTaskMessageSenderID and compares every SenderID child of the root with the expected
 * ID. It turns any exception raised there into InvokeServiceException. An empty list passes every
 * check.
 */
package com.zalmeren.pci.check;

import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.task.SubTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PrevCheck {
	/**
	 * 任务支持的最大长度
	 */
	public static final int taskBodyLimit = 10 * 1024 * 1024;

	public static final String NORMAL = "0000";

	public PrevCheck() {
	}

	/**
	 * 
	 * 消息大小校验
	 * 
	 * @param subTaskList
	 * @return
	 */
	public String sizeCheck(List subTaskList) {
		String errorCode = NORMAL;

		for (int i = 0; i < subTaskList.size(); i++) {
			// A body over the general limit fails first; a MSG_REQUEST task must also stay within
			// MessageType.MESSAGE_LENGHT.
			if (((SubTask) subTaskList.get(i)).getTaskBody().length > PrevCheck.taskBodyLimit) {
				errorCode = OVER_MSG_SIZE;
				break;
			}
			//类型0101的任务，不能超过50K
			if(((SubTask) subTaskList.get(i)).getTaskType().equals(MessageType.MSG_REQUEST)&&(((SubTask)subTaskList.get(i)).getTaskBody().length>MessageType.MESSAGE_LENGHT)){
				errorCode=OVER_MSG_SIZE;
				break;
			}
		}

		return errorCode;
	}

	/**
	 * 格式检查
	 * 
	 * @param subTaskList
	 * @return
	 */
	public String formatCheck(List subTaskList) {
		String errorCode = NORMAL;
		// TODO: 消息格式验证

		return errorCode;
	}

	/**
	 * 验证消息节点ID与消息体中的SenderID
	 * 
	 * @param subTaskList
	 * @param senderID
	 * @return
	 */
	public String checkSendId(List subTaskList, String senderID)
			throws InvokeServiceException {
		String errorCode = NORMAL;
		try {
			
			SubTask subTask = null;
			for (int i = 0; i < subTaskList.size(); i++) {
				subTask = (SubTask) subTaskList.get(i);
				
				// Only request and response tasks have their body parsed; other task types are not
				// checked here.
				if (subTask.getTaskType().equals(MessageType.MSG_REQUEST)
						|| subTask.getTaskType().equals(MessageType.MSG_RESPONSE)) {
					// subList(i, i + 1) is a one-element view, so the helper checks just this
					// task's body.
					boolean flag = checkTaskMessageSenderID(subTaskList.subList(i, i + 1),
							senderID);
					if (flag == false) {
						// There is no break, so later tasks are still parsed; the result is the
						// error code if any single task fails.
						errorCode = ERROR_REQUESTER_ID;
					}
				}
				
			}
			
			return errorCode;
			
		} catch (Exception e) {
			// Any failure, including malformed XML, is reported as a requester ID error rather
			// than a parse error.
			throw new InvokeServiceException(ERROR_REQUESTER_ID);
			
		}
	}

	/**
	 * 校验任务的SenderID
	 * 
	 * @return
	 */
	public String checkTaskSenderID(List subTaskList, String senderID) {

		String errorCode = NORMAL;

		for (int i = 0; i < subTaskList.size(); i++) {
			// Compares ignoring case but without trimming, unlike the body check, which trims both
			// sides.
			if (!((SubTask) subTaskList.get(i)).getSenderID().equalsIgnoreCase(
					senderID)) {
				errorCode = ERROR_REQUESTER_ID;
				break;
			}
		}

		return errorCode;

	}

	private boolean checkTaskMessageSenderID(List subTaskList, String senderID)
			throws Exception {
		boolean flag = true;
		SubTask subTask = null;
		byte[] message = null;
		for (int i = 0; i < subTaskList.size(); i++) {
			subTask = (SubTask) subTaskList.get(i);
			message = subTask.getTaskBody();

			InputStream in = new ByteArrayInputStream(message);
			SAXReader reader = new SAXReader();
			// 不加载外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.setEncoding("UTF-8");
			Document doc = reader.read(in);
			Element element = null;
			// Only direct children of the root named SenderID are read; a body with none of them
			// passes.
			List list = doc.getRootElement().elements("SenderID");

			ListIterator it = list.listIterator();

			while (it.hasNext()) {
				element = (Element) it.next();

				// Both sides are trimmed and compared ignoring case, so " abc " matches "ABC".
				if (!(element.getText().trim()
						.equalsIgnoreCase(senderID.trim()))) {
					flag = false;
					break;

				}

			}
			// 只要出现一条消息的senderID不合法 ,整个任务被视为不合法，不在继续判断
			if (!flag) {
				return flag;
			}

		}

		return flag;
	}

	/**
	 * These constants are declared after their use but are static finals, so they are set when the
	 * class is initialised, before any method runs.
	 */
	private static final String OVER_MSG_SIZE = MessageType.PCI_ERROR_MSG_OVER_SIZE;

	private static final String ERROR_MSG_FORMATE = MessageType.PCI_ERROR_SEND_MESSAGE;

	private static final String ERROR_REQUESTER_ID = MessageType.PCI_ERROR_REQUESTER_ID;
}
