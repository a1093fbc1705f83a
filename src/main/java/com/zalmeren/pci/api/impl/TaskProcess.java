/*
 * Static entry point that wraps a background receive service and the send, receive and push task
 * operations. startReceive must run before get or clear, because they reach the result cache
 * through the AsynReceiveService held in as, and only startReceive creates it. stopReceive stops
 * that service, and a later start then makes a new one. get turns a cached reply into SubTasks and
 * returns the first body, while clear picks one of three ICache delete forms. The send-style
 * methods each ask TaskFactory for an ISendReceiveTask and pass it the task list, host, port and
 * Parameter, except push, which fills in its own header fields first.
 */
package com.zalmeren.pci.api.impl;

import com.zalmeren.pci.api.ISendReceiveTask;
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.api.TaskFactory;
import com.zalmeren.pci.api.asyn.AsynReceiveService;
import com.zalmeren.pci.cache.ICache;
import com.zalmeren.pci.exception.AuthenticationFailureException;
import com.zalmeren.pci.exception.FluxLimitException;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.exception.MessageFormatException;
import com.zalmeren.pci.exception.MessageTooLargeException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.task.Message2Task;
import com.zalmeren.pci.task.SubTask;
import com.zalmeren.pci.util.ConfigCache;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务处理类
 */
public class TaskProcess {
	
	/**
	 * Shared by every static method; it stays null until startReceive runs.
	 */
	private static AsynReceiveService as = null;
	/**
	 * Lets startReceive and stopReceive keep to one receive thread at a time; both methods are
	 * synchronized on the class, so the check and the update happen together.
	 */
	private static boolean isService = false;
	private static int readTimeout = 30000;
	/**
	 * 开始接收服务（只启动一次）
	 * 
	 * @throws Exception
	 */
	public static synchronized void startReceive() throws Exception {
		if (!isService) {
			as = new AsynReceiveService();
			Thread t = new Thread(new Runnable() {
				public void run() {
					as.service();
				}
			});
			// This is read before t.start(). A non-numeric setting throws NumberFormatException
			// here, so the thread never starts, isService stays false and a later call can try
			// again.
			readTimeout = Integer.parseInt(ConfigCache.getInstance().getBean().getReadTimeout());
			t.start();
			isService = true;
		}
	}

	public static synchronized void stopReceive() {
		if (isService) {
			as.stopService();
			isService = false;
		}
	}

	/**
	 * 获取结果报文中第一个子任务的内容
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 * @throws InvokeServiceException
	 */

	public static String get(String taskId, String serviceId)
			throws InvokeServiceException {
		// Throws NullPointerException if startReceive has never run, because as is still null.
		ICache icache = as.getIcache();
		if (icache == null) {
			return null;
		}
		PackMessageHandler ph = null;
		// Lookup failures are swallowed, so a missing entry leaves ph null and taskList empty, and
		// get returns null; a stored reply that cannot be parsed is thrown.
		try {
			ph = icache.query(taskId, serviceId);
		} catch (Exception e) {
		}
		if (ph != null) {
			try {
				// The cache implementations fill the handler with raw bytes through setBtMessage,
				// so it is parsed here before getMsgList is read.
				ph.tranparse();
			} catch (Exception e) {
				throw new InvokeServiceException(e);
			}
		}
		List taskList = new ArrayList();
		if (ph != null && ph.getMsgList() != null && ph.getMsgList().size() > 0) {
			Message2Task m2t = new Message2Task();
			taskList = m2t.message2Task(ph.getMsgList());
		}
		if (taskList.isEmpty()) {
			return null;
		}

		SubTask tempTask = (SubTask) taskList.get(0);
		String taskType = tempTask.getTaskType();
		// A first subtask whose type is anything but "0102" is reported by throwing
		// InvokeServiceException with that type as its message.
		if (!MessageType.MSG_RESPONSE.equals(taskType)) {
			throw new InvokeServiceException(taskType);
		}

		// The body bytes are decoded as UTF-8, as ReceiveTask does.
		return new String(tempTask.getTaskBody(), StandardCharsets.UTF_8);
	}

	/**
	 * Null or empty input yields an empty list. Bodies that decode to "" are dropped, so positions
	 * in the result need not match positions in the input.
	 */
	public static List getBody(List taskList) {
		List resultList = new ArrayList();
		if (taskList != null && taskList.size() > 0) {
			for (int i = 0; i < taskList.size(); i++) {
				String result = new String(((SubTask) taskList.get(i))
						.getTaskBody());
				if (result != null && !"".equals(result)) {
					resultList.add(result);
				}
			}
		}
		return resultList;
	}

	public static void clear(String taskId, String serviceId, int minute) {
		ICache icache = as.getIcache();
		if (icache != null) {
			// taskId decides the form. Both ids delete one entry, taskId alone deletes the whole
			// task, and a null taskId runs the age-based purge even when serviceId is given. For
			// example, clear(null, "S1", 30) calls delete(30).
			if (serviceId == null || taskId == null) {
				if (taskId != null) {
					icache.delete(taskId);
				} else {
					icache.delete(minute);
				}
			} else {
				icache.delete(taskId, serviceId);
			}
		}
	}

	/**
	 * 发送任务
	 * 
	 * @param subTaskList
	 *            任务集合
	 * @return String 任务返回结果
	 * @throws AuthenticationFailureException
	 * @throws MessageTooLargeException
	 * @throws MessageFormatException
	 * @throws FluxLimitException
	 * @throws Exception
	 */
	public static String send(List subTaskList, String ip, String port,
			Parameter parameter) throws AuthenticationFailureException,
			MessageFormatException, MessageTooLargeException,
			FluxLimitException, Exception {
		// The factory chooses the concrete task, and any exception from operator passes straight
		// to the caller.
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		return sendTask.operator(subTaskList, ip, port, parameter);
	}
	
	/**
	 * 获取结果
	 * 
	 * @param subTaskList
	 * @return
	 * @throws AuthenticationFailureException
	 * @throws MessageFormatException
	 * @throws MessageTooLargeException
	 * @throws FluxLimitException
	 * @throws Exception
	 */
	public static String receive(List subTaskList, String ip, String port,
			Parameter parameter) throws AuthenticationFailureException,
			MessageFormatException, MessageTooLargeException,
			FluxLimitException, Exception {
		ISendReceiveTask receiveTask = TaskFactory.getInstance()
				.getReceiveTask();
		return receiveTask.operator(subTaskList, ip, port, parameter);
	}

	/**
	 * 发送任务，并接收结果
	 * 
	 * @param subTaskList
	 *            任务集合
	 * @return String 任务返回结果
	 * @throws AuthenticationFailureException
	 * @throws MessageTooLargeException
	 * @throws MessageFormatException
	 * @throws FluxLimitException
	 * @throws AuthenticationFailureException
	 * @throws Exception
	 */
	public static String sendAndReceive(List subTaskList, String ip,
			String port, Parameter parameter)
			throws AuthenticationFailureException, MessageFormatException,
			MessageTooLargeException, FluxLimitException, Exception {
		ISendReceiveTask sendAndReceiveTask = TaskFactory.getInstance()
				.getSendReceiveTask();
		return sendAndReceiveTask.operator(subTaskList, ip, port, parameter);
	}

	/**
	 * 发送命令
	 * 
	 * @param subTaskList
	 *            任务集合
	 * @return String 任务返回结果
	 * @throws AuthenticationFailureException
	 * @throws MessageTooLargeException
	 * @throws MessageFormatException
	 * @throws FluxLimitException
	 * @throws Exception
	 */
	public static String push(List subTaskList, String ip, String port,
			Parameter parameter) throws AuthenticationFailureException,
			MessageFormatException, MessageTooLargeException,
			FluxLimitException, Exception {
		ISendReceiveTask pushTask = TaskFactory.getInstance().getPushTask();
		// Overwrites four fields on the caller's Parameter before delegating, so the same object
		// still carries these values after the call returns.
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(MessageType.MSG_RESPONSE);
		parameter.setVersion("02");
		parameter.setIsPush("1");
		return pushTask.operator(subTaskList, ip, port, parameter);

	}
}
