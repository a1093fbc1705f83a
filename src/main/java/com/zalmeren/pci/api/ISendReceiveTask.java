package com.zalmeren.pci.api;

import com.zalmeren.pci.exception.InvokeServiceException;

import java.util.List;

public interface ISendReceiveTask {
	
	/**
	 * 代表请求
	 */
	public final static String SEND_TYPE = "1";	
	/**
	 * 代表应答
	 */
	public final static String RECEIVE_TYPE = "2";	
	/**
	 * 代表推送
	 */
	public final static String PUSH_TYPE = "3";	
	
	
	/**
	 * 进行业务操作的抽象方法
	 * @param subTaskList 子任务列表
	 * @param ip  服务器端ip
	 * @param port 服启器端口
	 * @param parameter 调用用户等信息类
	 * @return 相应消息
	 * @throws InvokeServiceException 系统调用异常
	 */
	public abstract String operator(List subTaskList,String ip,String port,Parameter parameter)throws InvokeServiceException;
	
	
	
	
	
}
