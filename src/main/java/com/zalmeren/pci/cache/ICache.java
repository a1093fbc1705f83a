package com.zalmeren.pci.cache;

import com.zalmeren.pci.message.PackMessageHandler;

/**
 * 缓存接口
 * 
 */
public interface ICache {

	/**
	 * 任务结束后将回的message包的解析后的数据存入缓存，对于子任务的执行结果（相同的任务id和服务id）只保留一份
	 * 
	 * @param taskId
	 * @param serviceId
	 * @param ph
	 */
	public abstract void insert(String taskId, String serviceId,
			PackMessageHandler ph);

	/**
	 * 根据具体的任务id和服务id，从缓存中获得message包
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 */
	public abstract PackMessageHandler query(String taskId, String serviceId)
			throws Exception;

	/**
	 * 清除n分钟之前的message包
	 * 
	 * @param minute
	 */
	public abstract void delete(int minute);

	/**
	 * 清除指定的message包（根据指定任务id和服务id）
	 * 
	 * @param taskId
	 * @param serviceId
	 */
	public abstract void delete(String taskId, String serviceId);

	/**
	 * 清除指定的message包（根据指定任务id）
	 * 
	 * @param taskId
	 */
	public abstract void delete(String taskId);
}
