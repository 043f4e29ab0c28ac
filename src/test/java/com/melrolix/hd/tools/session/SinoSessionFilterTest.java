/*
 * Runs two Jetty nodes with SinoSessionFilter and SinoSessionListener in front of a servlet at /s.
 * The servlet stores the v parameter as the session attribute who, invalidates the session on
 * renew, and prints who. The nodes share session data through the Redis started for the class,
 * keyed by the cookie named ISinoSessionStr.COOKIE_KEY, while each keeps its own container
 * session. Tests carry cookies by hand, sending either the shared cookie alone or a jar of every
 * cookie a node sets. They show that an attribute set on one node is read on the other.
 */
package com.melrolix.hd.tools.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melrolix.hd.tools.TestServers;
import com.melrolix.hd.tools.cache.CacheFactory;
import com.melrolix.hd.tools.cache.redis.IJedisClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two nodes share the session through the Redis of the test settings.
 */
public class SinoSessionFilterTest {

	private static Server a, b;

	@BeforeClass
	public static void start() throws Exception {
		TestServers.redis(16379);
		a = node();
		b = node();
	}

	@AfterClass
	public static void stop() throws Exception {
		a.stop();
		b.stop();
	}

	private static Server node() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// A long inactive interval keeps the local sessions alive for the whole test.
		context.getSessionHandler().setMaxInactiveInterval(600);
		FilterHolder filter = context.addFilter(SinoSessionFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("DOMAIN_NAME", "127.0.0.1");
		context.addEventListener(new SinoSessionListener());
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
				if (req.getParameter("renew") != null) {
					req.getSession().invalidate();
				}
				if (req.getParameter("v") != null) {
					req.getSession().setAttribute("who", req.getParameter("v"));
				}
				// The attribute is printed as text, so a missing one reads as the string null.
				res.getWriter().print(req.getSession().getAttribute("who"));
			}
		}), "/s");
		server.setHandler(context);
		server.start();
		return server;
	}

	private static HttpURLConnection get(Server node, String query, String cookie) throws IOException {
		int port = ((NetworkConnector) node.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/s" + query).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	private static String body(HttpURLConnection c) throws IOException {
		// The \\A delimiter makes next() return the whole body, and an empty body gives an empty
		// string.
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	@Test
	public void attributeSetOnOneNodeComesBackOnTheOther() throws Exception {
		String value = "v" + System.nanoTime();
		HttpURLConnection first = get(a, "?v=" + value, null);
		assertEquals(value, body(first));
		String cookie = null;
		for (String header : first.getHeaderFields().get("Set-Cookie")) {
			if (header.startsWith(ISinoSessionStr.COOKIE_KEY + "=")) {
				// Only the name=value part before the first semicolon is sent back, without path
				// or expiry attributes.
				cookie = header.split(";")[0];
			}
		}
		assertNotNull(cookie);
		assertEquals(value, body(get(b, "", cookie)));
		// Without the cookie, node b opens a new session that has no attribute.
		assertEquals("null", body(get(b, "", null)));
	}

	/**
	 * One client with one cookie store, as behind a load balancer: each change of node opens a
	 * new local session there, and a change made in that first request reaches the other node.
	 */
	@Test
	public void changeMadeInANewSessionOnTheOtherNodeComesBack() throws Exception {
		IJedisClient cache = (IJedisClient) CacheFactory.newCache(ISinoSessionStr.CACHE_HEAD);
		// The key built from null is cleared first, so the check at the end cannot see an entry
		// left by an earlier run.
		cache.delete(ISinoSessionStr.PREFIX_MAP + null);
		Map<String, String> jar = new TreeMap<String, String>();
		assertEquals("first", call(a, "?v=first", jar));
		// Node b gets a new local session but carries a's shared cookie, so its change is stored
		// in the shared entry that a reads next.
		assertEquals("second", call(b, "?v=second", jar));
		assertEquals("second", call(a, "", jar));
		// A session made anew in the request, as at a login, is not yet linked to the shared id.
		assertEquals("third", call(a, "?renew&v=third", jar));
		// The fresh session must not leave an entry under the key built from null.
		assertFalse(cache.keyExists(ISinoSessionStr.PREFIX_MAP + null));
	}

	/** Sends the cookies of the jar and keeps those that the node sets. */
	private static String call(Server node, String query, Map<String, String> jar) throws IOException {
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, String> e : jar.entrySet()) {
			// Cookies go out as name=value pairs joined by semicolons, in the TreeMap's name
			// order.
			cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
		}
		HttpURLConnection c = get(node, query, jar.isEmpty() ? null : cookie.toString());
		String body = body(c);
		List<String> set = c.getHeaderFields().get("Set-Cookie");
		for (String header : set == null ? Collections.<String>emptyList() : set) {
			// Splitting at the first equals sign only keeps any equals sign that sits inside the
			// value.
			String[] pair = header.split(";")[0].split("=", 2);
			jar.put(pair[0], pair[1]);
		}
		return body;
	}

	/** A node whose session was opened before the value was set elsewhere sets it anew. */
	@Test
	public void valueSetInAnOlderSessionReachesTheCache() throws Exception {
		Map<String, String> jarA = new TreeMap<String, String>(), jarB = new TreeMap<String, String>();
		call(b, "", jarB);
		// Node a gets only b's shared cookie, so both nodes hold local sessions tied to one shared
		// id, and a's session dates from before b's change.
		jarA.put(ISinoSessionStr.COOKIE_KEY, jarB.get(ISinoSessionStr.COOKIE_KEY));
		assertEquals("x", call(a, "?v=x", jarA));
		assertEquals("y", call(b, "?v=y", jarB));
		// Dropping a's own local cookie forces a new local session there, which must load y from
		// the cache rather than the x it set earlier.
		jarA.remove("JSESSIONID");
		assertEquals("y", call(a, "", jarA));
	}

	@Test
	public void jspPageIsNotLeftOutAsAScript() throws Exception {
		HttpURLConnection page = get(a, ".jsp", null);
		// No servlet is mapped to /s.jsp; the response code is read only to complete the request,
		// since just the cookie set by the filter matters.
		page.getResponseCode();
		assertTrue(String.valueOf(page.getHeaderFields().get("Set-Cookie")).contains(ISinoSessionStr.COOKIE_KEY + "="));
	}
}
