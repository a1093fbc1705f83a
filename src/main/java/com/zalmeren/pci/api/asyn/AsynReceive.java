/*
 * Looks up an asynchronous result in the database cache by task and service ID, purges expired
 * entries on every lookup, and parses the message only when one was found.
 */
package com.zalmeren.pci.api.asyn;

import com.zalmeren.pci.cache.ICache;
import com.zalmeren.pci.cache.impl.DataBaseCache;
import com.zalmeren.pci.message.PackMessageHandler;

/**
 * 实现异步接收处理
 */
public class AsynReceive {
	
	private ICache cache=new DataBaseCache();
	
	public PackMessageHandler getResult(String taskId,String serviceId) throws Exception{
		PackMessageHandler ph=cache.query(taskId,serviceId);
		cache.delete(2880);//删除过期的数据
		if(ph!=null){
			ph.tranparse();//解析消息
			
		}
		return ph;
	}
	
}
