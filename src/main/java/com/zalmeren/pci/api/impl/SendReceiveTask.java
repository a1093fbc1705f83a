/*
 * Makes a synchronous call out of a send followed by polling: it sends the sub-tasks, then
 * repeatedly asks ReceiveTask for a reply to the returned task ID until a non-empty body arrives,
 * a time limit passes or the thread is interrupted.
 */
package com.zalmeren.pci.api.impl;

import com.zalmeren.pci.api.AbstractSendReceiveTask;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.task.SubTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 执行同步操作
 */
public class SendReceiveTask extends AbstractSendReceiveTask {
	
	/**
	 * Upper limit in seconds for the polling loop; the 30-second check below ends it first.
	 */
	private static int Max_Timeout = 100;
	
	private SendTask sendTask;
	
	private ReceiveTask receiveTask;
	
	
	
	public SendReceiveTask() {
		super();
		sendTask = new SendTask();
		receiveTask = new ReceiveTask();
	}

	/**
	 * 实现同步功能
	 * @param ip   ip地址
	 * @param port 端口
	 * @param parameter 调用用户等信息类
	 * @return 相应消息
	 * @throws InvokeServiceException 业务异常
	 */
	@Override
	public String process(List subTaskList, String ip, String port, Parameter parameter)throws InvokeServiceException {
		
		String senderID=((SubTask)subTaskList.get(0)).getSenderID();
		String resultMsg = null; 
		List taskList=new ArrayList();
		
		
		// The send returns the last task's ID, which each poll then names as its source task ID.
		String taskId = sendTask.operator(subTaskList, ip, port, parameter);
		
		// One query task is reused across polls; its sender, type and source ID are set again each
		// round.
		SubTask subTask=new SubTask();
		
		Date dtStart = new Date();
		
		
		long begin = System.currentTimeMillis(); // 开始时间
		
		while (true)
		{
			taskList = new ArrayList();
			
			Date dtCurrent = new Date();
			
			long timespan = dtCurrent.getTime() - dtStart.getTime();
			
			if(timespan > Max_Timeout*1000){
				return resultMsg;
			}
			
			subTask.setSenderID(senderID);
			subTask.setTaskType(MessageType.MSG_ALL);
			subTask.setSrcTaskID(taskId);
			taskList.add(subTask);
			resultMsg = receiveTask.operator(taskList, ip, port, parameter);

			if(resultMsg != null && !"".equals(resultMsg))
			{
				return resultMsg;
			}
			else
			{
				long end = System.currentTimeMillis();
				// With 800 ms sleeps and instant replies, polls run at 0, 0.8, ... 30.4 seconds,
				// about 39 in all, before null or an empty string is returned.
				if(end - begin > 30000) // 超过30秒，退出循环返回结果
				{
					return resultMsg;
				}
				try
				{
					Thread.sleep(800);   //休眠800毫秒，再发送 
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// Restores the interrupt flag so the caller can still see the interruption.
					Thread.currentThread().interrupt();
					return resultMsg;
				}
			}
		}
		
	}
	
	public static void main(String[] args){
		
	}

}
