/*
 * Thin helper over ehcache that builds or shuts down a CacheManager, finds or adds named caches,
 * and stores, reads and removes single key/value elements. getInstance hands out one lazily
 * created instance. EhCache uses it with a manager built from a classpath URL.
 */
package com.zalmeren.pci.cache;

import java.io.FileInputStream;
import java.net.URL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class CacheTools {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CacheTools ct = null;

	public static CacheTools getInstance() {
		if (ct == null) {
			ct = new CacheTools();
		}
		return ct;
	}

	public CacheManager createCacheManager() throws Exception {
		return CacheManager.create();
	}

	public CacheManager createCacheManager(String path) throws Exception {
		return CacheManager.create(path);
	}

	/**
	 * The static CacheManager.create methods return ehcache's singleton manager. Once a manager
	 * exists, later calls return it instead of reading this URL.
	 */
	public CacheManager createCacheManager(URL url) throws Exception {
		return CacheManager.create(url);
	}

	public CacheManager createCacheManager(FileInputStream fis) throws Exception {
		return CacheManager.create(fis);
	}

	public void closeCacheManager(CacheManager cm) throws Exception {
		if (cm != null) {
			cm.shutdown();
		}
	}

	public Cache getCache(CacheManager cm, String cacheName) throws Exception {
		Cache cache = null;
		// Returns null when no cache has that name; EhCache.init uses this to decide whether to
		// add one.
		if (cm.cacheExists(cacheName)) {
			cache = cm.getCache(cacheName);
		}
		return cache;
	}

	public Cache createDefaultCache(CacheManager cm, String cacheName) throws Exception {
		Cache cache = null;
		// Returns null if the name is already taken and leaves the existing cache untouched.
		// Callers get a cache back only when this call added it.
		if (!cm.cacheExists(cacheName)) {
			cm.addCache(cacheName);
			cache = cm.getCache(cacheName);
		}
		return cache;
	}

	public Cache createCache(CacheManager cm, String cacheName,
			int maxElementsInMemory, boolean overflowToDisk, boolean eternal,
			long timeToLiveSeconds, long timeToIdleSeconds,
			boolean diskPersistent, long diskExpiryThreadIntervalSeconds)
			throws Exception {
		Cache cache = null;
		// Same rule as createDefaultCache: an existing name returns null, and the given settings
		// are not applied.
		if (!cm.cacheExists(cacheName)) {
			cache = new Cache(cacheName, maxElementsInMemory, overflowToDisk,
					eternal, timeToLiveSeconds, timeToIdleSeconds,
					diskPersistent, diskExpiryThreadIntervalSeconds);
			cm.addCache(cache);
		}
		return cache;
	}

	public void removeCache(CacheManager cm, String cacheName) throws Exception {
		cm.removeCache(cacheName);
	}

	public void setElementInCache(Cache cache, Object key, Object value)
			throws Exception {
		Element element = new Element(key, value);
		cache.put(element);
	}

	public Object getElementValueFromCache(Cache cache, Object key)
			throws Exception {
		Element element = cache.get(key);
		// A missing key gives null, the same result as a key stored with a null value.
		return element != null ? element.getObjectValue() : null;
	}

	public boolean removeElementFromCache(Cache cache, Object key)
			throws Exception {
		// Returns whether an element was actually removed.
		return cache.remove(key);
	}
}
