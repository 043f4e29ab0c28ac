/*
 * Keeps each browser's servlet session attributes copied into a shared cache, linked by a random
 * id stored in a cookie, so that a new container session for a browser that already has that
 * cookie is filled from the cache. Two keys are used per browser: the cookie prefix plus the
 * container session id holds the cookie id, and the map prefix plus the cookie id holds a hash of
 * attribute names to values. doFilter picks a branch from whether a container session and the
 * cookie already exist, then calls addCookie, session2Cache, cache2Session or cache2expire. init
 * must run first, since it sets the suffix list, the cookie domain and the optional user lookup.
 */
package com.melrolix.hd.tools.session;

import com.melrolix.common.util.UUID;
import com.melrolix.hd.tools.cache.CacheFactory;
import com.melrolix.hd.tools.cache.redis.IJedisClient;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 说明：全局session，需要授权的全局资源文件配置在web.xml中 <br>
 * 
 */
public class SinoSessionFilter implements Filter {
	private static Logger logger = LoggerFactory.getLogger(SinoSessionFilter.class);
	/**
	 * 获取用户的接口
	 */
	private AbstractSinoSessionUser sessionUser;
	/**
	 * 作用域
	 */
	private String domainName;
	/***
	 * 设置一些去过滤的url
	 */
	private String[] noFilters;
	/***
	 * 设置一些常用的url
	 */
	private static final String[] NO_FILTERS = { ".jpg", ".bmp", ".png", ".gif", ".swf", ".css", ".js" };

	public void destroy() {
		logger.info("Destroy SinoSessionFilter!!!");
	}

	/***
	 * 判断是否过滤
	 */
	public boolean check(String uri) {
		// Returns true when the lower-cased uri ends with any configured suffix, e.g.
		// "/img/LOGO.PNG" matches ".png"; a blank uri gives false and is processed.
		boolean flag = false;

		if (StringUtils.isNotBlank(uri)) {
			for (String noFilter : noFilters) {
				flag = uri.toLowerCase().endsWith(noFilter);
				if (flag) {
					break;
				}
			}
		}

		return flag;
	}

	/**
	 * Shared by all requests and set once, from the first session seen, to its max inactive
	 * interval in seconds times 1000, e.g. 1800 gives 1800000.
	 */
	private volatile int timeout = 0;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		String uri = req.getRequestURI();
		// Requests for matching static suffixes skip the cache work but still reach the chain
		// below.
		if (!check(uri)) {
			try {
				HttpServletResponse res = (HttpServletResponse) response;
				// Passing false reveals whether the container already had a session for this
				// request, which selects the branch below.
				HttpSession session = req.getSession(false);
				String myid = this.getCookie(req);
				// 判断session是否为空
				if (session == null) {
					session = req.getSession(true);
					setTimeout(session);
					// 判断cookie是否存在对应的自定义id
					if (StringUtils.isBlank(myid)) {
						// 添加cookie并把session放入缓存中,对应到map
						myid = this.addCookie(res, session);
						//添加对应的session
						session2Cache(session,myid);
					} else {
						// 先关联新的session与自定义id,再缓存到session
						session2Cache(session, myid);
						// session2Cache runs first so the cookie-prefix key for the new session id
						// already points to myid; when the listener is registered, the
						// setAttribute calls made here find that key and write to the same hash.
						cache2Session(session, myid);
					}
				} else {
					// Existing session: a missing cookie gets a new id and a full copy, otherwise
					// cache2expire refreshes or rebuilds the two keys.
					setTimeout(session);
					// 判断cookie是否存在
					if (StringUtils.isBlank(myid)) {
						myid = this.addCookie(res, session);
						session2Cache(session,myid);
					} else {
						//如果cache缓存不存在,刷新session2Cache
						this.cache2expire(session, myid);
					}
				}
				this.logInfo(session, myid);
			} catch (Throwable e) {
				// Any cache or cookie failure is only logged, so the request still goes on to the
				// chain.
				logger.error("-------------doFilter------------error!" + e);
			}

		}
		chain.doFilter(request, response);
	}

	/***
	 * 打印日志
	 * 
	 */
	private void logInfo(HttpSession session, String myid) {
		String user = null;
		// sessionUser stays null when USER_CLASS was not configured, and the log then shows a null
		// user.
		if (sessionUser != null) {
			try {
				user = sessionUser.getUser(session);
			} catch (Throwable e) {
				logger.error("-------------getUser------------error!" + e);
			}
		}
		logger.info("Session id is " + session.getId() + ",Myid is " + myid + ",User is " + user);
	}
	private void setTimeout(HttpSession session){
		// Once timeout is positive it is never recomputed; a zero or negative interval leaves it
		// unset, so the next call tries again.
		if(timeout > 0 ){
			return;
		}
		timeout = session.getMaxInactiveInterval()*1000;
	}
	/***
	 * 验证缓存中的值
	 * 
	 */
	private void cache2expire(HttpSession session, String myid) throws Exception {
		IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
		// If the session-to-id key is gone the whole session is written again, otherwise the hash
		// expiry is extended; then the hash is checked the same way, and if present the
		// session-to-id key expiry is extended.
		boolean exists = cache.keyExists(ISinoSessionStr.COOKIE_KEY + session.getId());
		if (!exists) {
			this.session2Cache(session, myid);
		} else {
			cache.expire(ISinoSessionStr.PREFIX_MAP + myid, null, timeout);
		}
		
		exists = cache.keyExists(ISinoSessionStr.PREFIX_MAP + myid);
		if (!exists) {
			this.session2Cache(session, myid);
		} else {
			cache.expire(ISinoSessionStr.COOKIE_KEY + session.getId(), null, timeout);
		}
	}

	/**
	 * 读取缓存中的值到session
	 */
	private void cache2Session(HttpSession session, String myid) throws Exception {
		IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
		Map<String, Object> map = cache.hgetall(ISinoSessionStr.PREFIX_MAP + myid);
		// A missing or empty hash leaves the session unchanged.
		if (map == null || map.isEmpty()) {
			return;
		}
		Set<String> set = map.keySet();
		for (String key : set) {
			session.setAttribute(key, map.get(key));
		}
		
	}
	
	private void session2Cache(HttpSession session, String myid) throws Exception {
		if (session == null) {
			return;
		}
		IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
		@SuppressWarnings("rawtypes")
		Enumeration enumeration = session.getAttributeNames();
		boolean hasMap = false;
		while(enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object value = session.getAttribute(key);
			// Null attribute values are not written, and the hash expiry is only set when at least
			// one field was added.
			if(value != null) {
				cache.hadd(ISinoSessionStr.PREFIX_MAP + myid, key, value);
				hasMap=true;
			}
		}
		if(hasMap) {
			cache.expire(ISinoSessionStr.PREFIX_MAP + myid, null, timeout);
		}
		// The session-to-id key is always written, with an absolute expiry of now plus timeout.
		cache.set(ISinoSessionStr.COOKIE_KEY + session.getId(), myid, new Date(System.currentTimeMillis() + timeout));
	}

	/***
	 * 获取cookie的自定义id
	 * 
	 */
	private String getCookie(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null || cookies.length == 0) {
			return null;
		}
		for (Cookie cookie : cookies) {
			// The first cookie whose name equals the key exactly wins.
			if (ISinoSessionStr.COOKIE_KEY.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/***
	 * 添加cookie,返回对应的自定义id
	 */
	private String addCookie(HttpServletResponse res, HttpSession session) {
		IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
		// Reuses the id already linked to this container session when the cache has one, so a lost
		// cookie does not split the session's data; otherwise a new UUID is made.
		String myid = (String) cache.get(ISinoSessionStr.COOKIE_KEY + session.getId());
		if (StringUtils.isBlank(myid)) {
			myid = UUID.getUUID();
		}
		Cookie ck = new Cookie(ISinoSessionStr.COOKIE_KEY, myid);
		// The cookie gets the configured domain and the root path, so every page under that domain
		// sends it back.
		ck.setDomain(this.domainName);
		ck.setPath("/");
		res.addCookie(ck);
		return myid;
	}

	public void init(FilterConfig config) throws ServletException {
		IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
		logger.info("Init SinoSessionFilter start!!!");
		String userClass = config.getInitParameter("USER_CLASS");
		String domain = config.getInitParameter("DOMAIN_NAME");
		String noFilterValue = config.getInitParameter("NO_FILTER");
		if (StringUtils.isNotBlank(noFilterValue)) {
			// The custom list is lower-cased and split on commas, e.g. ".PDF,.Txt" gives ".pdf"
			// and ".txt", so check can compare it with a lower-cased uri.
			noFilters = StringUtils.split(noFilterValue.toLowerCase(), ",");
		} else {
			noFilters = NO_FILTERS;
		}
		if (StringUtils.isNotBlank(domain)) {
			this.domainName = domain;
		} else {
			// DOMAIN_NAME is required; without it init fails and the filter is not put into
			// service.
			throw new ServletException("DOMAIN_NAME is not properties!! Please check web.xm!!!");
		}
		if (StringUtils.isNotBlank(userClass)) {
			logger.info("Init SinoSessionFilter properties user class is " + userClass);
			try {
				// The class must extend AbstractSinoSessionUser and have a public no-argument
				// constructor; any failure here also fails init.
				sessionUser = (AbstractSinoSessionUser) Class.forName(userClass).newInstance();
			} catch (Throwable e) {
				logger.error("Init SinoSessionFilter error!!!", e);
				throw new ServletException(e);
			}
		} else {
			logger.info("Init SinoSessionFilter not properties user class\u3002");
		}
		logger.info("Init SinoSessionFilter end!!!");
	}

}
