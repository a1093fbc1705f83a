/*
 * Polls the server for one reply: it verifies the user in the parameter, turns the first sub-task
 * into a receive command with an empty ID and a one-space body, reads from the receive URL,
 * converts the reply back into sub-tasks and returns the first task's body as UTF-8 text.
 */
package com.zalmeren.pci.api.impl;

import com.zalmeren.pci.api.AbstractSendReceiveTask;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.caller.impl.HttpPIEECaller;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.task.Message2Task;
import com.zalmeren.pci.task.SubTask;
import com.zalmeren.pci.task.Task2Message;
import com.zalmeren.pci.util.VerifyHandleUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 执行应答操作
 */
public class ReceiveTask extends AbstractSendReceiveTask {
	/**
	 * 实现应答功能
	 * @param ip   ip地址
	 * @param port 端口
	 * @param parameter 调用用户等信息类
	 * @return 相应消息
	 * @throws InvokeServiceException 业务异常
	 */
	@Override
	public String process(List subTaskList, String ip, String port,
			Parameter parameter) throws InvokeServiceException {

		SubTask subTask=(SubTask)subTaskList.get(0);
		
		Task2Message t2m = new Task2Message();
		
		Message2Task m2t = new Message2Task();
		
		VerifyHandleUtils.verifyUserInfo(parameter.getUserCardId(),parameter.getUserUnit());
		
		List backMesgList = null;
		
	    subTask.setTaskID("");
	    subTask.setCommand(MessageType.COMMAND_RECEIVE);
	    subTask.setTaskType(MessageType.ALLS);
		subTask.setTaskBody(" ".getBytes());
		List subMessageList = t2m.task2Message(subTask);
		
		HttpPIEECaller pieecaller = getCaller(ip,port,RECEIVE_TYPE);

		try {
			backMesgList = pieecaller.read(subMessageList,parameter);
			pieecaller.setUrl(null);
		} catch (IOException e) {
			throw new InvokeServiceException(e);
		}
		
		// An empty reply means nothing is waiting yet and yields null, which SendReceiveTask
		// treats as a reason to poll again.
		if(0 == backMesgList.size()){
			return null;
		}
		
		List resultTaskList = m2t.message2Task(backMesgList); //返回的子任务
		
		SubTask tempTask=(SubTask)resultTaskList.get(0);
		
		String taskType=tempTask.getTaskType();
		
		/**
		 *如果返回结果不是成功，则抛出异常 
		 */
		if(!MessageType.MSG_RESPONSE.equals(taskType))
		{
			throw new InvokeServiceException(taskType);
		}
		
		
		String responseBody=null;
		try {
			// On UnsupportedEncodingException the stack trace is printed and null returned, though
			// every Java platform supports UTF-8.
			responseBody = new String(tempTask.getTaskBody(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
 
		
		return responseBody;
	}

}
