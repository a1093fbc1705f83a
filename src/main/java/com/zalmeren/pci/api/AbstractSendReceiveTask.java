/*
 * Base for the request, reply and push tasks: operator only delegates to the subclass's process,
 * and getCaller builds an HTTP caller whose URL joins the server address with a path read from the
 * shared configuration for the given type.
 */
package com.zalmeren.pci.api;

import com.zalmeren.pci.caller.impl.HttpPIEECaller;
import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.util.ConfigCache;

import java.util.List;

public abstract  class AbstractSendReceiveTask implements ISendReceiveTask {
	
	
	/**
	 * 调用process执行业务操作
	 * @param ip   ip地址
	 * @param port 端口
	 * @param parameter 调用用户等信息类
	 * @return 相应消息
	 * @throws InvokeServiceException 业务异常
	 */
	@Override
	public String operator(List subTaskList, String ip, String port,
			Parameter parameter) throws InvokeServiceException {
		return process(subTaskList, ip, port, parameter);
	}
	
	public abstract String process(List subTaskList, String ip, String port,
			Parameter parameter) throws InvokeServiceException;
	
	
	public HttpPIEECaller getCaller(String ip,String port,String type){
		HttpPIEECaller pieecaller = new HttpPIEECaller();
		// A type other than the three interface constants keeps this empty path, so the URL ends
		// at the host or port.
		String path="";
		if(SEND_TYPE.equals(type)){
			path=ConfigCache.getInstance().getBean().getThPath();
		}
		else if(RECEIVE_TYPE.equals(type)){
			path=ConfigCache.getInstance().getBean().getDrPath();
		}
		else if(PUSH_TYPE.equals(type)){
			path=ConfigCache.getInstance().getBean().getPushPath();
		}
		
		if(port.trim().equals("")){
			pieecaller.setUrl("http://"+ip+path);
		}
		else{
		pieecaller.setUrl("http://" + ip+":"+port + path);
		}
		return pieecaller;
		
	}
}
