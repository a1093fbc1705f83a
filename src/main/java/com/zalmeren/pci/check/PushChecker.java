/*
 * Validates a list of pushed SubTask objects. Each failure throws InvokeServiceException carrying
 * a MessageType code and also records that code in the errorCode field. check runs size, sender
 * ID, format and application checks in that order, so the first failing check ends the run. The
 * size limit is read once from ConfigCache when the class loads, as a number of megabytes.
 * checkSendId is a separate entry point that parses each body as XML and compares its SenderID
 * elements with the expected ID.
 */
package com.zalmeren.pci.check;

import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.task.SubTask;
import com.zalmeren.pci.util.ConfigCache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 主动上报的服务接口的校验
 * <p/>
 */
public class PushChecker {
	
	/**执行对象的长度限制**/
	public static final int PUSH_BODY_LENGTH_LIMIT = (Integer.parseInt(ConfigCache.getInstance().getBean().getReportSize()) * 1024 * 1024);
  
	/**正常检测通过**/
	public static final String NORMAL = "0000";  
	
	/**超过最大长度**/
	private static final String OVER_MSG_SIZE = MessageType.NOTE_OVER_FLOW;
	
	/**不符合格式要求**/
	private static final String ERROR_MSG_FORMATE = MessageType.NOTE_ERROR_MESSAGE;
	
	private static final String ERROR_REQUESTER_ID = MessageType.ERROR_REQUESTER_ID;
	
	/**默认为通过**/
	private String errorCode = NORMAL;
	
	/**
	 * 校验任务队列.
	 * @param subTaskList 任务队列
	 * @param senderID 消息的来源ID
	 */
	public void check(List subTaskList, String senderID) throws InvokeServiceException {
		
		//Size
		checkSize(subTaskList);
		/** 校验sendId 是否相符 **/
		checkTaskSenderID(subTaskList, senderID);
		
		//格式检验
		checkFormat(subTaskList);
		
		/** 校验sendId 是否相符 **/
		checkTaskSenderID(subTaskList,senderID);
		
		//应用认证
		errorCode = AppAuthenticator.check(senderID);
		// Any code other than NORMAL from the application check is thrown as the exception's code.
		if (!NORMAL.equals(errorCode)) {
			throw new InvokeServiceException(errorCode);
		}
		
	}
	
	
	/**
	 * 主动上报的大小检验
	 * @param subTaskList 任务队列
	 */
	public void checkSize(List subTaskList) throws InvokeServiceException{
		SubTask subTask = null;
		for (int i = 0; i < subTaskList.size(); i++) {
			subTask = (SubTask) subTaskList.get(i);
			// With a configured report size of "5" the limit is 5242880 bytes, so a body of
			// 5242881 bytes fails; a non-numeric setting already fails when the class loads.
			if (subTask.getTaskBody().length > PUSH_BODY_LENGTH_LIMIT) {
				errorCode = OVER_MSG_SIZE;
				throw new InvokeServiceException(errorCode);
			}
		}
	}

	/**
	 * Task的 SenderId 需要和SenderId 一致,
	 * @param subTaskList 任务队列
	 * @param senderID 消息的来源ID
	 */
	public void checkTaskSenderID(List subTaskList, String senderID) throws InvokeServiceException{
		SubTask subTask = null;
		
		for (int i = 0; i < subTaskList.size(); i++) {
			subTask = (SubTask) subTaskList.get(i);
			
			// Compares ignoring case and without trimming; the first mismatch throws at once.
			if (!subTask.getSenderID().equalsIgnoreCase(senderID)) {
				errorCode = ERROR_REQUESTER_ID;
				throw new InvokeServiceException(errorCode);
			}
		}
	}

	/**
	 * 主动上报内容的校验
	 * @param subTaskList 任务队列
	 */
	public void checkFormat(List subTaskList) throws InvokeServiceException {
		SubTask subTask = null;
		for (int i = 0; i < subTaskList.size(); i++) {
			subTask = (SubTask) subTaskList.get(i);
			String xmlContext = "";
			try {
				// Bodies are decoded as UTF-8 before the format check; the encoding exception is
				// wrapped so callers see only InvokeServiceException.
				xmlContext = new String(subTask.getTaskBody(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new InvokeServiceException(e);
			}
			// A new PushFormatChecker is created for each task, and a false result stops the loop
			// with a format error.
			PushFormatChecker checker = new PushFormatChecker();
			if(!checker.check(xmlContext)){
				errorCode = ERROR_MSG_FORMATE;
				throw new InvokeServiceException(errorCode);
			}
		}
	}
	
	/**
	 * 消息体内容中SenderID 需要和SenderID 一致,
	 * @param subTaskList 任务队列
	 * @param senderID 消息的来源ID
	 */
	public void checkSendId(List subTaskList, String senderID) throws InvokeServiceException,DocumentException{
		// A false result from the XML comparison becomes an exception, while parse errors from the
		// helper pass through as DocumentException.
		if (!checkTaskMessageSenderID(subTaskList, senderID)) {
			errorCode = ERROR_REQUESTER_ID;
			throw new InvokeServiceException(errorCode);
		}
	}

	/**
	 * 消息体内容中SenderID 需要和SenderID 一致,
	 * @param subTaskList 任务队列
	 * @param senderID 消息的来源ID
	 * @return 是否一致
	 */
	private boolean checkTaskMessageSenderID(List subTaskList, String senderID) throws DocumentException {
		boolean flag = true;
		SubTask subTask = null;
		byte[] message = null;
		for (int i = 0; i < subTaskList.size(); i++) {
			subTask = (SubTask) subTaskList.get(i);
			message = subTask.getTaskBody();

			InputStream in = new ByteArrayInputStream(message);
			SAXReader reader = new SAXReader();
			// 不加载外部实体和外部DTD
			try {
				// A SAXException from setFeature is wrapped in DocumentException, so the method
				// declares a single checked exception type.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				throw new DocumentException(e);
			}
			reader.setEncoding("UTF-8");
			// Malformed XML makes read throw DocumentException, which propagates out of
			// checkSendId.
			Document doc = reader.read(in);
			Element element = null;
			// Only root-level SenderID children count; if there are none, the task is treated as
			// matching.
			List list = doc.getRootElement().elements("SenderID");

			ListIterator it = list.listIterator();

			while (it.hasNext()) {
				element = (Element) it.next();

				// Both values are trimmed and compared ignoring case; the first mismatch ends both
				// this loop and the outer one.
				if (!(element.getText().trim().equalsIgnoreCase(senderID.trim()))) {
					flag = false;
					break;

				} 
			}
			// 只要出现一条消息的senderID不合法 ,整个任务被视为不合法，不再继续判断
			if (!flag) {
				return flag;
			}

		}

		return flag;
	}
}
