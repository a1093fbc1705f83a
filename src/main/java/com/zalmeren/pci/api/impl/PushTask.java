/*
 * Pushes a batch of sub-tasks: checks them against the sender, gives each a fresh task ID from the
 * sender's ID generator, converts every task into sub-messages and writes them all in one call to
 * the push URL. The first returned message's type must be the success acknowledgement; otherwise
 * that type becomes the exception code.
 */
package com.zalmeren.pci.api.impl;

import com.zalmeren.pci.api.AbstractSendReceiveTask;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.caller.impl.HttpPIEECaller;
import com.zalmeren.pci.check.PushChecker;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.task.SubTask;
import com.zalmeren.pci.task.Task2Message;
import com.zalmeren.pci.util.IDGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 执行推送操作
 */
public class PushTask extends AbstractSendReceiveTask {
	
	@Override
	public String process(List subTaskList, String ip, String port,
			Parameter parameter) throws InvokeServiceException {
	
		// The first sub-task's sender drives both the check and ID generation, so the list must
		// not be empty.
		String senderID=((SubTask)subTaskList.get(0)).getSenderID();
		String taskID=null;
		
		PushChecker pushChecker = new PushChecker();
		
		pushChecker.check(subTaskList,senderID);//检查
		
		List backMesgList = null;
		

		ArrayList subMessageList = new ArrayList();

		List tempList = null;
		
		Task2Message t2m = new Task2Message();
		
		SubTask subTask=null;

		/**
		 * senderID  为推送者ID
		 */
		IDGenerator idGenerator = IDGenerator.getInstance(senderID);
		
		for(int i=0;i<subTaskList.size();i++){
			subTask=(SubTask)subTaskList.get(i);
			taskID=idGenerator.getNextId();
			subTask.setTaskID(taskID);
			subTask.setCommand(MessageType.COMMAND_SEND);
			tempList = t2m.task2Message(subTask);
			for(int j=0;j<tempList.size();j++){
				subMessageList.add(tempList.get(j));
			}
		}
		
		HttpPIEECaller httppieecaller = getCaller( ip,  port, PUSH_TYPE);
		
		try {
			backMesgList = httppieecaller.write(subMessageList,parameter);
		} catch (IOException e) {
			throw new InvokeServiceException(e);
		}
		
		/**
		 * 为后续调用提供
		 */
		httppieecaller.setUrl(null);
		/**
		 * 获取返回码
		 */
		String responseCode = getReturnCode(backMesgList);

		// An IOException from write is wrapped, while a non-success code is thrown as the message.
		if(!MessageType.ACK_SYN_COMMUNICATE_SUCCESS.equals(responseCode)){
			throw new InvokeServiceException(responseCode);
		}
		
		
		// Only the ID given to the last sub-task is returned.
		return taskID;
	}
	
	
/**
 * The first returned message's type carries the acknowledgement code.
 */
private String getReturnCode(List returnMsgList){
		
		
		SubMessage subMessage = (SubMessage)returnMsgList.get(0);
		
		
		
		
		return subMessage.getMessageType();
}

}
