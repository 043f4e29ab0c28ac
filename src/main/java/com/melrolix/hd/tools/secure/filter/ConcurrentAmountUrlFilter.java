/*
 * Limits how often each client may request a URL within a time window, and redirects to errorPage
 * once the limit is passed. init validates the parameters, builds the URL list, creates a local
 * MapBean and a fair lock, and starts a sweeper thread. doFilter keys each request by URI and by
 * client (IP, session id or session user). It counts the request either locally through checkSign
 * or in the cache through checkNumLimitByMemcached. destroy stops the sweeper and empties the
 * local counters.
 */
package com.melrolix.hd.tools.secure.filter;

import com.melrolix.hd.tools.cache.CacheFactory;
import com.melrolix.hd.tools.cache.ICache;
import com.melrolix.hd.tools.uitl.web.WebUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcurrentAmountUrlFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(ConcurrentAmountUrlFilter.class);
	private String instanceType;	//single,multi 
	private String type;		// ip, sessionId, user
	private String sessionKey;	// when type = user, the sessionkey  
	private long urlNumber;		// the max number 
	private long interval;		// the time interval millisecond 
	private String errorPage;
	private int cacheType = 0; // 1:memcache , 0: local	
	/**
	 * Local counters keyed by URI plus client, used only in single-instance mode with cacheType 0
	 * and accessed under lock.
	 */
	private MapBean bean;
	private ReentrantLock lock;
	/**
	 * Listed URIs mapped to their limit beans; when this map is empty, every request URI is
	 * limited.
	 */
	private Map<String, ConcurrentBean> urlMap = new HashMap<String, ConcurrentBean>();
	
	/**
	 * instance type to single instance
	 */
	private static String SINGLE 	= "Single";
	/**
	 * instance type to multi instance
	 */
	private static String MULTI 	= "Multi"; 
	/**
	 * type view the ip will be unique key
	 */
	private static String IP		= "ip";
	/**
	 * type view the session id will be unique key
	 */
	private static String SESSIONID = "sessionId";
	/**
	 * type view the user will be unique key
	 */
	private static String USER		= "user";
	/**
	 * Cleared by destroy so the sweeper loop ends.
	 */
	private boolean run 			= true;
	private Thread thread 			= null;
	
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.info( "-------- init ConcurrentAmountUrlFilter start --------");
		instanceType = filterConfig.getInitParameter("instanceType");
		// default will be single
		if (StringUtils.isBlank(instanceType)) {
			instanceType = SINGLE;
		}
		
		if (!equal(instanceType, SINGLE, MULTI)) {
			throw new ServletException("-------- Init instanceType error, must " 
					+ SINGLE + " or " + MULTI 
					+ ", But configure is " + instanceType);
		}
		
		type = filterConfig.getInitParameter("type");
		// default will be ip
		if (StringUtils.isBlank(type)) {
			type = IP;
		}
		
		if (!equal(type, IP, SESSIONID, USER)) {
			throw new ServletException("-------- Init type error, must " 
					+ IP + " or " + SESSIONID + " or " + USER 
					+ ", But configure is " + type);
		}
		
		// 应用会话ID
		if (equal(type, USER)) {
			sessionKey = filterConfig.getInitParameter("sessionKey");
			if (StringUtils.isBlank(sessionKey)) {
				throw new ServletException("-------- Init type is " + USER 
						+ " need session key, But configure is not have. ");
			}
		}		
		
		// interval is configured in seconds and checked before the conversion to milliseconds
		// below; a missing or non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which fails init, and the same holds for maxNum and cacheType.
		interval = Integer.parseInt(filterConfig.getInitParameter("interval"));
		if (interval <= 0) {
			throw new ServletException("-------- Init interval need more big than 0, But configure is . " + interval);
		}
		
		urlNumber = Integer.parseInt(filterConfig.getInitParameter("maxNum"));
		if (urlNumber <= 0) {
			throw new ServletException("-------- Init urlNumber need more big than 0, But configure is . " + urlNumber);
		}
		
		errorPage = filterConfig.getInitParameter("errorPage");
		if (StringUtils.isBlank(errorPage)) {
			throw new ServletException("-------- Init errorPage need not empty, But configure is empty. ");
		}
		
		cacheType = Integer.parseInt(filterConfig.getInitParameter("cacheType"));
		if (cacheType != 0 && cacheType != 1) {
			throw new ServletException("-------- Init cacheType is 0 or 1, But configure is . " + cacheType);
		}
		
		String urlList = filterConfig.getInitParameter("urlList");
		if (StringUtils.isNotBlank(urlList)) {
			// The list is split on commas; each entry becomes a ConcurrentBean built with the
			// global maxNum and keyed by its own getUrl().
			String[] strs = StringUtils.split(urlList, ',');
			ConcurrentBean urlLimit = null; 
			for (String str : strs) {
				urlLimit = new ConcurrentBean(str, urlNumber);
				urlMap.put(urlLimit.getUrl(), urlLimit);
			}
		}
		
		// 秒转换为毫秒
		interval = interval * 1000;
		// interval is now in milliseconds, so a configured 60 has become 60000, and MapBean uses
		// that value both for its windows and for the sweep.
		if (bean == null) {
			bean = new MapBean(urlNumber, interval);
		}
		
		if (lock == null) {
			// A fair lock, so waiting request threads acquire it in arrival order.
			lock = new ReentrantLock(true);
		}
		
		// Sweeper that removes counters whose window has passed, every 1800 seconds, until destroy
		// clears run and interrupts its sleep.
		thread = new Thread(new Runnable() {
			public void run() {
				while (run) {
					if (bean == null) {
						sleep(1800);
						continue;
					}
					relaseValue();
					sleep(1800);
				}
			}
		});
		thread.start();
		
		logger.info( "-------- init ConcurrentAmountUrlFilter end --------");
	}

	/**
	 * Returns true when src equals any candidate under StringUtils.equals, where two nulls count
	 * as equal; with no candidates it returns false.
	 */
	private boolean equal(String src, String ...desc) {
		boolean matched = false;
		if (desc == null || desc.length <= 0) {
			return matched;
		}
		
		for (String str : desc) {
			matched = StringUtils.equals(src, str);
			if (matched) {
				return matched;
			}
		}
		return matched;
	}
	
	public void doFilter(ServletRequest req, ServletResponse rsp,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) rsp;
		boolean underLimit = false;
		boolean allowed = true;
		/*
		 * 1、获取访问的URL
		 * 2、在MAP里是否存在该URL的标示，
		 * 3、有，获取标示，比较标示是否大于单位时间的最大个数
		 * 		大于，转到错误页
		 * 		小于，标示加一,放行
		 * 4、无，写入MAP私有，标示为1，放行
		 */
		String key = request.getRequestURI();
		// The client key is resolved for every request, even when the URI turns out not to be
		// limited.
		String user = getUser(request);
		boolean limitedUrl = false;
		if (urlMap.isEmpty()) {
			limitedUrl = true;
		} else {
			// Otherwise only URIs listed in urlList are limited, matched exactly against
			// getRequestURI().
			limitedUrl = urlMap.containsKey(key);
		}
		
		if (limitedUrl) {
			// single instance
			if (StringUtils.equals(SINGLE, instanceType)) {
				if (cacheType==1) {
					// Single mode with cacheType 1 still counts through the cache, with a sign_
					// prefix so its keys differ from those of multi mode.
					if (checkNumLimitByMemcached("sign_"+key, user, urlMap.get(key))) {
						allowed = true;
					} else {
						allowed = false;
					}
				} else {
					// With cacheType 0 the count lives in the local MapBean under the lock.
					underLimit = checkSign(key, user);
					if (!underLimit) {
						allowed = false;
					}					
				}
				
			} else if (StringUtils.equals(MULTI, instanceType)) {
				// Multi mode always counts through the cache, with no prefix.
				if (checkNumLimitByMemcached(key, user, urlMap.get(key))) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else {
				allowed = true;
			}
		} else {
			allowed = true;
		}
		if (allowed) {
			chain.doFilter(request, response);
		} else {
			handleLimit(response, key);
		}
	}
	
	private void handleLimit(HttpServletResponse response, String key)
			throws IOException, ServletException {
		response.sendRedirect(errorPage);
	}

	/**
	 * Stops and wakes the sweeper loop, waits 3 seconds, then empties the counter map.
	 */
	public void destroy() {
		lock = null;
		run = false;
		thread.interrupt();
		sleep(3);
		bean.clear();
		logger.info("destroy ConcurrentAmountUrlFilter filter ");
	}
	
	/**
	 * Takes seconds, not milliseconds; an interrupt ends the sleep early and is swallowed, which
	 * lets destroy wake the sweeper so that it rechecks run.
	 */
	private static void sleep(long seconds) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {

		}
	}

	private boolean checkSign(String key, String user) {
		ReentrantLock lock1 = lock;
		lock1.lock();
		try {
			key = key + '_' + user;
			UrlBean urlBean = bean.getUrlBean(key);
			boolean noLimit = urlBean.noOverLimit(interval);
			if (!noLimit) {
				logger.info("--------Sign node Url is [" + key + "] interval [" + interval
						+ "] milli seconds max allow access number is ["
						+ urlNumber + "] but now is [" + urlBean.getCallNum() + "] --------");
			}
			return noLimit;
		} finally {
			lock1.unlock();
		}
	}
	
	private void relaseValue() {
		ReentrantLock lock1 = lock;
		lock1.lock();
		try {
			bean.relaseValue();
		} finally {
			lock1.unlock();
		}
	}
	
	/**
	 * Any exception, such as a missing session attribute or one that is not an ISessionUser, falls
	 * back to the session id, and getSession() creates a session if none exists.
	 */
	private String getUser(HttpServletRequest request) {
		String user = null;
		try {
			if (StringUtils.equals(IP, type)) {
				user = WebUtil.getIpAddr(request);
			} else if (StringUtils.equals(SESSIONID, type)) {
				user = request.getSession().getId();
			} else if (StringUtils.equals(USER, type)) {
				user = ((ISessionUser) request.getSession().getAttribute(sessionKey)).getUserKey();
			} else {
				user = WebUtil.getIpAddr(request);
			}
		}catch (Exception e) {
			logger.warn("--------" + e.getMessage() 
					+ " so use defual config. sessionid.");
			user = request.getSession().getId();
		}
		return user;
	}

	private boolean checkNumLimitByMemcached(String key, String user, ConcurrentBean bean) {
		// urls outside the configured list fall back to the global max number
		long maxNum = bean == null ? urlNumber : bean.getMaxNum();
		// The cache is consulted only when both maxNum and interval are positive; otherwise the
		// request passes.
		if(maxNum > 0 && interval > 0){
			key = key + '_' + user;
			ICache client = CacheFactory.newCache();
			// storeLock is given 0 and an expiry interval milliseconds ahead, then the result of
			// incr decides.
			client.storeLock(key,Long.valueOf(0L), new Date(System.currentTimeMillis() + interval));
			Long value = client.incr(key);
			boolean allowed=false;
			// With maxNum 5, results 1 to 5 pass, 6 is refused, 0 is refused, and any negative
			// result passes.
			if ((value > 0L && value <= maxNum) || (value<0L)) {
				allowed= true;
			} else {
				logger.info("--------app node Url is [" + key 
						+ "] interval [" + interval
						+ "] milli seconds max allow access number is ["
						+ maxNum + "] but now is [" + value + "] --------");
				allowed= false;	
			}
			return allowed;
		}
		return true;
	}
}
