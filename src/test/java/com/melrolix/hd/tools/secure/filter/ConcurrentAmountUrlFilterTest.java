/*
 * Starts one Jetty server with two contexts, /c0 and /c1, each carrying two
 * ConcurrentAmountUrlFilter instances. The first instance allows 2 calls per 60 seconds on
 * /limited and redirects the next call to /busy.html. The second allows the same number on /quick
 * within a 1-second window. Calls are counted per client, told apart by the X-Forwarded-For
 * header, and both cache types are checked. The tests also check that the two instances keep
 * separate windows, and that stopping one context ends its filter's sweeper thread while leaving
 * the other counters.
 */
package com.melrolix.hd.tools.secure.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrolix.hd.tools.TestServers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One server, one context per cacheType (0: local memory, 1: the Redis of the test settings).
 */
public class ConcurrentAmountUrlFilterTest {

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		TestServers.redis(16379);
		// Port 0 lets the system pick a free port, and call() reads it back from the connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new ContextHandlerCollection(context("0"), context("1")));
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static ServletContextHandler context(String cacheType) {
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/c" + cacheType);
		FilterHolder filter = context.addFilter(ConcurrentAmountUrlFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("interval", "60");
		filter.setInitParameter("maxNum", "2");
		filter.setInitParameter("errorPage", "/busy.html");
		filter.setInitParameter("cacheType", cacheType);
		filter.setInitParameter("urlList", "/c" + cacheType + "/limited");
		// A second instance with a window of its own.
		FilterHolder quick = context.addFilter(ConcurrentAmountUrlFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		// Copying the parameters and then overriding interval and urlList keeps the limit of 2 but
		// gives a 1-second window on its own URL.
		quick.setInitParameters(filter.getInitParameters());
		quick.setInitParameter("interval", "1");
		quick.setInitParameter("urlList", "/c" + cacheType + "/quick");
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse res) {
			}
		}), "/*");
		return context;
	}

	/** A client of its own per run, so counters left in the Redis by an earlier run do not count. */
	private static HttpURLConnection call(String path, String client) throws IOException {
		int port = ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be checked directly.
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("X-Forwarded-For", client);
		return c;
	}

	private static void thirdCallRedirects(String cacheType) throws IOException {
		// System.nanoTime makes the client key new on each run, and the cache type inside it keeps
		// the two contexts apart.
		String client = "10.0." + cacheType + "." + System.nanoTime();
		String limited = "/c" + cacheType + "/limited";
		assertEquals(200, call(limited, client).getResponseCode());
		assertEquals(200, call(limited, client).getResponseCode());
		HttpURLConnection third = call(limited, client);
		// maxNum is 2, so the first two calls pass and the third within the 60-second window is
		// redirected.
		assertEquals(302, third.getResponseCode());
		assertTrue(third.getHeaderField("Location").endsWith("/busy.html"));
		// Another client and an unlisted URL are not limited.
		assertEquals(200, call(limited, client + "1").getResponseCode());
		for (int i = 0; i < 3; i++) {
			assertEquals(200, call("/c" + cacheType + "/other", client).getResponseCode());
		}
	}

	@Test
	public void localCounter() throws Exception {
		thirdCallRedirects("0");
	}

	@Test
	public void cacheCounter() throws Exception {
		thirdCallRedirects("1");
	}

	@Test
	public void eachInstanceKeepsItsWindow() throws Exception {
		String client = "10.1.0." + System.nanoTime();
		// Two calls on each URL use up both limits, and the interleaving shows that calls to one
		// instance do not count toward the other.
		for (String path : new String[] { "/c0/limited", "/c0/quick", "/c0/limited", "/c0/quick" }) {
			assertEquals(200, call(path, client).getResponseCode());
		}
		assertEquals(302, call("/c0/quick", client).getResponseCode());
		// After 1.1 seconds the quick window has ended and its counter starts again, while the
		// 60-second window on /limited still blocks.
		Thread.sleep(1100);
		assertEquals(200, call("/c0/quick", client).getResponseCode());
		assertEquals(302, call("/c0/limited", client).getResponseCode());
	}

	/** Stopping one application ends its sweeper at once and leaves the others' counters. */
	@Test
	public void destroyEndsTheSweeperOfThatInstanceOnly() throws Exception {
		ServletContextHandler other = context("0");
		other.setContextPath("/other");
		((ContextHandlerCollection) server.getHandler()).addHandler(other);
		other.start();
		// The sweeper is read by reflection from the field named thread in the first filter of the
		// new context.
		Field field = ConcurrentAmountUrlFilter.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread sweeper = (Thread) field.get(other.getServletHandler().getFilters()[0].getFilter());
		other.stop();
		sweeper.join(5000);
		assertFalse(sweeper.isAlive());
		// The first context's counters must still limit after the other context is gone.
		thirdCallRedirects("0");
	}
}
