/*
 * Sends sub-tasks as requests: validates size, format and sender, fills missing user details from
 * the first task's XML body, verifies them, gives each task a new ID from the sender's generator,
 * converts tasks to sub-messages and writes them one at a time to the send URL. Writing stops at
 * the first message whose reply is not a success acknowledgement, and that reply's type is thrown
 * as the error code. On success the ID of the last task is returned.
 */
package com.zalmeren.pci.api.impl;

import com.zalmeren.pci.api.AbstractSendReceiveTask;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.caller.impl.HttpPIEECaller;
import com.zalmeren.pci.check.AppAuthenticator;
import com.zalmeren.pci.check.PrevCheck;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.task.SubTask;
import com.zalmeren.pci.task.Task2Message;
import com.zalmeren.pci.util.IDGenerator;
import com.zalmeren.pci.util.VerifyHandleUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 执行请求操作
 */
public class SendTask extends AbstractSendReceiveTask {
	
	/**
	 * Maximum body size in bytes: 2 * 1024 * 1024 = 2,097,152.
	 */
	public static final int taskBodyLimit = 2 * 1024 * 1024; 			 	// 消息体内容的最大大小，2M
	
	private PrevCheck prevCheck = new PrevCheck();
	
	/**
	 * Parses XML into a dom4j document, returning null on a parse error after printing its stack
	 * trace; external entity and external DTD loading are switched off first where the parser
	 * allows it.
	 */
	private Document createDocument(String xml){
		Document newDoc = null;
		SAXReader reader = new SAXReader();
		try
		{
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// 解析器不支持时沿用默认设置
		}
		try
		{
			
			newDoc = reader.read(new StringReader(xml));

		}
		catch (DocumentException e)
		{

			e.printStackTrace();
		}
		
		return newDoc;
	}
	
	/**
	 * Standalone check of the two patterns: the unit must be digits only, the card ID letters,
	 * digits or spaces; a marker is printed when a value does not match.
	 */
	public static void main(String[] args){
		String userCardId="121321"; 
		String userUnit="12345";
		Pattern userUnitRegex = Pattern.compile("[0-9]+"); 
		Matcher userUnitRM = userUnitRegex.matcher(userUnit);
		   if (!userUnitRM.matches()){
		     //数据冲突
			   System.out.println("tttt");
		   }
		   
		   Pattern userCardIdRegex = Pattern.compile("[0-9 A-Z a-z]+"); 
			Matcher userCardIdRM = userCardIdRegex.matcher(userCardId);
			   if (!userCardIdRM.matches()){
			     //数据冲突
				   System.out.println("dddd");
			   }
	}

	
	/**
	 * Only when card ID, name, unit and PKI ID are all null or empty are they filled from the
	 * body; the name becomes the fixed PCIUser and the PKI ID an empty string.
	 */
	private void setUserInfo(String xml,Parameter parameter){
		if((parameter.getUserCardId()==null ||"".equals(parameter.getUserCardId()))
        		&& (parameter.getUserName()==null || "".equals(parameter.getUserName())) && (parameter.getUserUnit()==null || "".equals(parameter.getUserUnit())) && (parameter.getPkiId()==null || "".equals(parameter.getPkiId())))
        {
        	Document newDoc=createDocument(xml);
        	if(newDoc==null){
        		return;
        	}
        	Element newRoot = newDoc.getRootElement();
        	// The body must contain Method/EndUser with UserIDCard, UserName, UserDept and
        	// UserCertID; selectSingleNode gives null for a missing node, so getText would throw
        	// NullPointerException.
        	String userCardId=newRoot.selectSingleNode("Method/EndUser/UserIDCard").getText();
        	newRoot.selectSingleNode("Method/EndUser/UserName").getText();
        	String userUnit=newRoot.selectSingleNode("Method/EndUser/UserDept").getText();
        	newRoot.selectSingleNode("Method/EndUser/UserCertID").getText();
        	
        	parameter.setUserCardId(userCardId);
        	parameter.setUserName("PCIUser");
        	parameter.setUserUnit(userUnit);
        	parameter.setPkiId("");
        	
        	
        }
	  }
	
	/**
	 * 实现请求功能
	 * @param ip   ip地址
	 * @param port 端口
	 * @param parameter 调用用户等信息类
	 * @return 返回任务ID
	 * @throws InvokeServiceException 业务异常
	 */
	@Override
	public String process(List subTaskList, String ip, String port, Parameter parameter) throws InvokeServiceException {
		
		String senderID = ((SubTask)subTaskList.get(0)).getSenderID();
	    
		ArrayList subMessageList = new ArrayList();
		
		List tempList = null;
		
		SubTask subTask=null;
		
		String taskID=null;
		
		// Checks run before any task is changed, so a failed check leaves the sub-tasks untouched.
		check(subTaskList,senderID);//检查
		
		Task2Message t2m = new Task2Message();
		
	    try
	    {
			// User details are taken from the first task's body only, and must be set before
			// verifyUserInfo runs below.
			setUserInfo(new String(((SubTask)subTaskList.get(0)).getTaskBody(),"UTF-8"),parameter);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	    VerifyHandleUtils.verifyUserInfo(parameter.getUserCardId(),parameter.getUserUnit());
	    
		
		
		
		
		IDGenerator idGenerator = IDGenerator.getInstance(((SubTask)subTaskList.get(0)).getSenderID());
		
		for(int i=0;i<subTaskList.size();i++){
			subTask =(SubTask)subTaskList.get(i);
			taskID = idGenerator.getNextId();
			subTask.setTaskID(taskID);
			
			
			// A blank source task ID is replaced by the task's own new ID, so a fresh request
			// refers to itself; the source ID must not be null.
			if(subTask.getSrcTaskID().trim().equals("")){
				subTask.setSrcTaskID(taskID);
			}
			
			subTask.setCommand(MessageType.COMMAND_SEND);
			tempList = t2m.task2Message(subTask);
			for(int j=0;j<tempList.size();j++){
				subMessageList.add(tempList.get(j));
			}	
		}
		

		List backMesgList = null;
		ArrayList messageList=null;
		SubMessage subMessage=null;
		
		
		
		HttpPIEECaller httppieecaller = getCaller( ip,  port, SEND_TYPE);
	
		try {

			// Each sub-message goes in its own write so that a rejection stops the rest: with
			// three messages and the second rejected, the third is never sent.
			for(int i=0;i<subMessageList.size();i++){
				subMessage=(SubMessage)subMessageList.get(i);
				messageList=new ArrayList();
				messageList.add(subMessage);
				backMesgList=httppieecaller.write(messageList,parameter);
				if(!MessageType.ACK_SYN_COMMUNICATE_SUCCESS.equals(getReturnCode(backMesgList))){
					break;
				}
			}
			
			/**
			 * 为后续调用提供
			 */
			httppieecaller.setUrl(null);
			
		} catch (IOException e) {
			throw new InvokeServiceException(e);
		}
			/**
			 * 获取返回码
			 */
			String responseCode = getReturnCode(backMesgList);

			if(!MessageType.ACK_SYN_COMMUNICATE_SUCCESS.equals(responseCode)){
				throw new InvokeServiceException(responseCode);
			}

		return taskID;
	}
	
	/**
	 * Reads the message type of the first reply message, which carries the acknowledgement code.
	 */
	private String getReturnCode(List returnMsgList){
		
		SubMessage subMessage = (SubMessage)returnMsgList.get(0);
		
		
		
		
		return subMessage.getMessageType();
	}
	
	/**
	 * 进行一些必要的检查 
	 * @param subTaskList 子任务列表
	 * @param senderID 发送方系统ID
	 * @throws InvokeServiceException 如果检查不通过，则抛出异常
	 */
	private void check(List subTaskList, String senderID) throws InvokeServiceException
	{
		// Five checks run in order and the first code other than "0000" is thrown: size, format,
		// task sender against the given sender, sender prefix, then application authentication.
		String errorCode = "0000";

		// 消息大小检查
		errorCode = prevCheck.sizeCheck(subTaskList);
		
		if(!"0000".equals(errorCode))
		{
			throw new InvokeServiceException(errorCode);
		}
		
		// 格式检查
		errorCode = prevCheck.formatCheck(subTaskList);
		if(!"0000".equals(errorCode))
		{
			throw new InvokeServiceException(errorCode);
		}
		
		// 任务中的发送方与所登录的用户是否一致
		errorCode = prevCheck.checkTaskSenderID(subTaskList, senderID);
		if(!"0000".equals(errorCode))
		{
			throw new InvokeServiceException(errorCode);
		}
		
		// 检查Sender前缀
		errorCode = prevCheck.checkSendId(subTaskList, senderID);
		if(!"0000".equals(errorCode))
		{
			throw new InvokeServiceException(errorCode);
		}
		errorCode=AppAuthenticator.check(senderID);
		if(!"0000".equals(errorCode)){
			throw new InvokeServiceException(errorCode);
		}
	}
}
