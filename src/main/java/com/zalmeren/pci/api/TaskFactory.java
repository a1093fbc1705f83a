/*
 * Lazily created singleton that hands out task objects; every getter builds a new task on each
 * call, so callers never share task state through the factory.
 */
package com.zalmeren.pci.api;

import com.zalmeren.pci.api.impl.PushTask;
import com.zalmeren.pci.api.impl.ReceiveTask;
import com.zalmeren.pci.api.impl.SendReceiveTask;
import com.zalmeren.pci.api.impl.SendTask;

/**
 * 业务工厂类
 */
public class TaskFactory {

	static private TaskFactory factory;
	private TaskFactory(){
		
	}
	/**
	 * 创建TaskFactory的实例。
	 * @return TaskFactory的实例。
	 */
	public static  synchronized TaskFactory getInstance(){
		// getInstance is synchronized, so concurrent first calls still create only one factory.
		if(null == factory){
			factory = new TaskFactory();
		}
		return factory;	
	}
	
	/**
	 * 获取请求实例
	 * @return 返回请求任务类
	 */
	public ISendReceiveTask getSendTask(){
		return new SendTask();
	}

	/**
	 * 获取应答实例
	 * @return 返回应答任务类
	 */

	public ISendReceiveTask getReceiveTask(){
		return new ReceiveTask();
		
	}
	
	/**
	 * 获取请求并应答的实例
	 * @return 返回同步任务类
	 */
	public ISendReceiveTask getSendReceiveTask(){
		return new SendReceiveTask();
	}
	
	
	/**
	 * 获取推送实例
	 * @return 返回推送任务类
	 */
	public ISendReceiveTask getPushTask(){
		return new PushTask();
	}

}
