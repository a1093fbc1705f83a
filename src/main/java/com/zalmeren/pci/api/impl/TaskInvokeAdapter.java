/*
 * Static entry points that wrap a single SubTask for the task factory: each sets the task type,
 * puts a clone of the task into a one-element list and builds a Parameter with command, type,
 * version "02", sender, empty PKI ID and the async and push flags set to "0".
 */
package com.zalmeren.pci.api.impl;

import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.api.TaskFactory;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.task.SubTask;

import java.util.ArrayList;

public abstract class TaskInvokeAdapter {
	
	private static final String VERSION = "02";
	
	/**
	 * 对业务类进行适配，目的在于调用时只需要传入SubTask类就可以
	 * @param subTask 子任务类
	 * @param ip 目标服务器ip
	 * @param port 目标服务器端口
	 * @return 相应消息
	 * @throws InvokeServiceException 服务异常
	 */
	public static String receiveTask(SubTask subTask,String ip,String port)throws InvokeServiceException{
		// The type is set on the caller's own object before cloning, so makeParameterOfReceive,
		// which reads that object, sees the response type.
		subTask.setTaskType(MessageType.MSG_RESPONSE);
		ArrayList subTaskList=new ArrayList();

		subTaskList.add(subTask.clone());
		
		return TaskFactory.getInstance().getReceiveTask().operator(subTaskList, ip, port, makeParameterOfReceive(subTask));
	}


	/**
	 * 构造Parameter调用类
	 * @param subTask 
	 * @return 调用参数信息类
	 */
	private static Parameter makeParameterOfReceive(SubTask subTask){
		Parameter parameter = new Parameter();
		parameter.setCommand(MessageType.COMMAND_RECEIVE);
		parameter.setMessageType(subTask.getTaskType());
		parameter.setVersion(VERSION);
		parameter.setSendId(subTask.getSenderID());
		parameter.setIsAsync("0");
		parameter.setIsPush("0");
		parameter.setPkiId("");
		return parameter;
	}
	
	
	/**
	 * 构造Parameter调用类
	 * @param subTask 
	 * @return 调用参数信息类
	 */
	private static Parameter makeParameterOfSend(SubTask subTask){
		Parameter parameter = new Parameter();
		// Same as makeParameterOfReceive except for the send command.
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(subTask.getTaskType());
		parameter.setVersion(VERSION);
		parameter.setSendId(subTask.getSenderID());
		parameter.setIsAsync("0");
		parameter.setIsPush("0");
		parameter.setPkiId("");
		return parameter;
	}
	
	/**
	 * 请求任务
	 * @param subTask 子任务类
	 * @param ip 目标服务器ip
	 * @param port 目标服务器端口
	 * @return 返回taskID
	 * @throws InvokeServiceException 服务异常
	 */
	public static String sendTask(SubTask subTask,String ip,String port) throws InvokeServiceException{
		subTask.setTaskType(MessageType.MSG_REQUEST);
		
		// A null invalidation becomes an empty string; an empty one is left as it is.
		if(subTask.getInvalidation() == null || "".equals(subTask.getInvalidation())){
			subTask.setInvalidation("");
		}

		ArrayList subTaskList=new ArrayList();
		
		subTaskList.add(subTask.clone());

		// Returns the task ID chosen by SendTask, which later polling can name as the source task
		// ID.
		return TaskFactory.getInstance().getSendTask().operator(subTaskList, ip, port, makeParameterOfSend(subTask));
	}
}
