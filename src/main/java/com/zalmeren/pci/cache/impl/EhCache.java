/*
 * ICache kept in memory in an ehcache cache named resultCache, set up once by the singleton
 * getInstance. Each cache element is keyed by task id and holds a synchronized map from service id
 * to PackMessageHandler. insert reads the task's map, adds to it and puts it back, one insert at a
 * time, so two first replies for a task never each make a map. The delete methods leave all
 * entries in place.
 */
package com.zalmeren.pci.cache.impl;

import com.zalmeren.pci.cache.CacheTools;
import com.zalmeren.pci.cache.ICache;
import com.zalmeren.pci.message.PackMessageHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * 
 * EhCache缓存接口实现类
 * 
 */
public class EhCache implements ICache {

	private CacheTools ct = CacheTools.getInstance();
	private CacheManager cm = null;
	private Cache cache = null;
	private static EhCache ehCache;

	private EhCache() {
	}

	public synchronized static EhCache getInstance() {
		if (ehCache == null) {
			ehCache = new EhCache();
			// init's errors are swallowed. If the manager or cache cannot be set up, cache stays
			// null; later inserts and queries then throw.
			ehCache.init();
		}
		return ehCache;
	}

	private void init() {
		String path = "/ehcache.xml";
		URL url = getClass().getResource(path);
		try {
			cm = ct.createCacheManager(url);
			// Uses resultCache if ehcache.xml defines it; otherwise adds one with ehcache
			// defaults.
			cache = ct.getCache(cm, "resultCache");
			if (cache == null) {
				cache = ct.createDefaultCache(cm, "resultCache");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 任务结束后将回的message包的解析数据存入缓存，对于子任务的执行结果（相同的任务id和服务id）只保留一份
	 * 
	 * @param taskId
	 * @param serviceId
	 * @param ph
	 */
	public synchronized void insert(String taskId, String serviceId, PackMessageHandler ph) {
		try {
			Object obj = ct.getElementValueFromCache(cache, taskId);
			if (obj == null) {
				obj = Collections.synchronizedMap(new HashMap());
			}
			Map map = (Map) obj;
			// A second insert for the same ids replaces the earlier handler in the map.
			map.put(serviceId, ph);
			// Putting the map back under the same key stores a newly made map as an element; for
			// an existing map it refreshes the element.
			ct.setElementInCache(cache, taskId, map);
		} catch (Exception e) {
			throw new IllegalStateException("缓存报文出错: " + e.getMessage(), e);
		}
	}

	/**
	 * 根据具体的任务id和服务id，从缓存中获得message包
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 */
	public PackMessageHandler query(String taskId, String serviceId)
			throws Exception {

		try {
			Map map = (Map) ct.getElementValueFromCache(cache, taskId);
			// An unknown task id gives a null map, and the resulting NullPointerException is
			// rethrown as a plain Exception. An unknown service id under a known task returns
			// null.
			return (PackMessageHandler) map.get(serviceId);
		} catch (Exception e) {
			throw new Exception("读取报文出错: " + e.getMessage());
		}

	}

	/**
	 * 此实现不做清除
	 * 
	 * @param minute
	 */
	public void delete(int minute) {
	}

	/**
	 * 此实现不做清除
	 * 
	 * @param taskId
	 * @param serviceId
	 */
	public void delete(String taskId, String serviceId) {
	}

	/**
	 * 此实现不做清除
	 * 
	 * @param taskId
	 */
	public void delete(String taskId) {
	}

	public static void main(String[] args) throws FileNotFoundException,
			IOException, ParseException {
	}
}
