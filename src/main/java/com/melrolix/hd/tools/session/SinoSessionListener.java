/*
 * Mirrors each attribute add, replace and remove on a container session into the cached hash for
 * that session's cookie id, then extends the expiry of both cache keys. The cookie id is found
 * through the key made from the cookie prefix and the container session id, which the filter
 * writes; without that key, changes are not written. When a container session ends, only that
 * session-to-id key is deleted, so the hash stays until it expires.
 */
package com.melrolix.hd.tools.session;

import com.melrolix.hd.tools.cache.CacheFactory;
import com.melrolix.hd.tools.cache.redis.IJedisClient;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局session监听器,部署在web.xml中
 *
 */
public class SinoSessionListener implements HttpSessionListener,HttpSessionAttributeListener {
	private static Logger logger = LoggerFactory.getLogger(SinoSessionListener.class);
	
	/**
	 * Computed once, as in the filter, from the first session's max inactive interval times 1000.
	 */
	private volatile int timeout = 0;
	
	public void attributeAdded(HttpSessionBindingEvent event) {
		this.cache2expire(event.getSession(), event.getName(), event.getValue(),"add");
	}

	public void attributeRemoved(HttpSessionBindingEvent event) {
		this.cache2expire(event.getSession(), event.getName(), event.getValue(),"remove");
	}

	public void attributeReplaced(HttpSessionBindingEvent event) {
		// For a replace event getValue returns the old value, so the new value is read from the
		// session instead.
		this.cache2expire(event.getSession(), event.getName(), event.getSession().getAttribute(event.getName()),"replace");
	}
	/***
	 * 关联缓存信息
	 * @param session
	 * @param field
	 * @param obj
	 * @param type
	 */
	private void cache2expire(HttpSession session,String field,Object obj,String type) {
		try{
			String sessionid = session.getId();
			// Null values are skipped, so an event with no value changes neither the hash nor any
			// expiry.
			if(obj == null) {
				logger.warn("------------------cache2expire warn,Session id " + sessionid + "'s obj is null------------------");
				return;
			}
			IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
			setTimeout(session);
			//获取自定义myid
			String myid = (String) cache.get(ISinoSessionStr.COOKIE_KEY + sessionid);
			if(StringUtils.isNotBlank(myid)) {
				//map增加数据
				if("add".equals(type)) {
					cache.hset(ISinoSessionStr.PREFIX_MAP + myid, field, obj);
				}else if("remove".equals(type)) {//map删除数据
					cache.hdel(ISinoSessionStr.PREFIX_MAP + myid, field);
				}else if("replace".equals(type)) {
					cache.hset(ISinoSessionStr.PREFIX_MAP + myid, field, obj);
				}
				//更换myid的时间
				cache.expire(ISinoSessionStr.PREFIX_MAP + myid, null, timeout);
				//更换sessionid的时间
				cache.expire(ISinoSessionStr.COOKIE_KEY + session.getId(), null, timeout);
			}else{
				if("add".equals(type)) {//新增数据
					// 尚无自定义id,不写入;过滤器下次请求时把session写入缓存
				}else {
					// A remove or replace with no linked id is only logged; the hash is left as it
					// is.
					logger.error("------------------cache2expire error,Session id " + sessionid + "'s myid is not exit------------------");
				}
			}
		}catch (Throwable e) {
			logger.error("------------------cache2expire error------------------",e);
		}
	}
	private void setTimeout(HttpSession session){
		if(timeout > 0 ){
			return;
		}
		timeout = session.getMaxInactiveInterval() * 1000;
	}

	public void sessionCreated(HttpSessionEvent event) {

	}

	/**
	 * Deleting only the session-to-id key keeps the hash, so a later session with the same cookie
	 * can still be filled from it by the filter.
	 */
	public void sessionDestroyed(HttpSessionEvent event) {
		try {
			HttpSession session = event.getSession();
			String sessionId = session.getId();
			IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
			cache.delete(ISinoSessionStr.COOKIE_KEY + sessionId);
		} catch (Throwable e) {
			logger.error("sessionDestroyed error!" + e);
		}

	}

}
