package com.melrolix.hd.tools.session;

import com.melrolix.hd.tools.uitl.HdToolProperties;

/***
 * 全局缓存session的容器名,redis中key的名称
 *
 */
public interface ISinoSessionStr {
	/***
	 * redis缓存默认前缀
	 */
	public static final String PREFIX_MAP = "SINOSESSION_" + HdToolProperties.getToolSystem() + "_MAP_";
	/***
	 * 全局session注入到cookie的key
	 */
	public static final String COOKIE_KEY = "SINOSESSION_ID_";
	/**
	 * 缓存的头
	 */
	public static final String CACHE_HEAD = "sinosession";
}
