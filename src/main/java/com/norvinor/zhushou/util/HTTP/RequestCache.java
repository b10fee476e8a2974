/*
 * Caches response bodies as strings keyed by URL in an ExpiringLruCache whose 100 * 1024 capacity
 * is counted in characters. put stores each entry with an absolute expiry time. isCacheable checks
 * a method name against a static table that holds only GET.
 */
package com.norvinor.zhushou.util.HTTP;

import android.text.TextUtils;

import com.norvinor.zhushou.util.HTTP.Cache.ExpiringLruCache;

import java.util.concurrent.ConcurrentHashMap;

public class RequestCache {

	private static final int DEFAULT_CACHE_SIZE = 100 * 1024;
	/**
	 * Although static, this field is assigned by the constructor, so the most recently created
	 * RequestCache sets what getMaxAge returns for every caller.
	 */
	private static long maxAge = 60 * 1000;
	private final static ConcurrentHashMap<String, Boolean> cacheableMethods = new ConcurrentHashMap<String, Boolean>(
			10);

	static {
		cacheableMethods.put(HttpRequest.HttpMethod.GET.toString(), true);
	}

	private final ExpiringLruCache<String, String> cache;

	public RequestCache() {
		this(DEFAULT_CACHE_SIZE, 60 * 1000L);
	}

	private RequestCache(int cacheSize, long maxAge) {
		this.maxAge = maxAge;
		cache = new ExpiringLruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String url, String value) {
				if(value == null)
					return 0;
				return value.length();
			}
		};
	}

	public void put(String url, String body, long expireTime) {
		// A null URL or body, or an expireTime under 1 ms, stores nothing; otherwise the relative
		// expireTime becomes now plus that many milliseconds.
		if (url == null || body == null || expireTime < 1) {
			return;
		}
		cache.put(url, body, System.currentTimeMillis() + expireTime);
	}

	public String get(final String key) {
		if (key != null) {
			return cache.get(key);
		}
		return null;
	}

	public static long getMaxAge() {
		return maxAge;
	}

	public boolean isCacheable(String httpMethod) {
		if (TextUtils.isEmpty(httpMethod))
			return false;
		// Upper-cases the name first, so "get" matches as well as "GET".
		Boolean can = cacheableMethods.get(httpMethod.toUpperCase());
		if (can == null)
			return false;
		return can;
	}

}
