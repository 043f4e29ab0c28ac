/*
 * Writes a JSP that uses the hd select and value tags into a temporary folder, serves it through
 * Jetty's JSP servlet, and checks the HTML the tags produce. Item is the bean whose code and name
 * the tags read through the {code} and {name} placeholders.
 */
package com.melrolix.hd.tools.tld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.junit.Test;

/**
 * A real JSP, compiled by Jetty's JSP engine, takes both tags from the TLD in META-INF.
 */
public class TagsTest {

	/**
	 * Public and static with getters, so the page can construct it by its dotted name and the tags
	 * can read its properties.
	 */
	public static class Item {
		private final String code, name;

		public Item(String code, String name) {
			this.code = code;
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Item's binary name holds a $, which is replaced by a dot to get the source name the page's
	 * Java code needs. The first select has 2 as its default and a dash between code and name, and
	 * the second select has no default. The value tag maps codes 1 and 2 to their names.
	 */
	private static final String PAGE = "<%@ page contentType='text/html; charset=UTF-8' session='false' %>"
			+ "<%@ taglib prefix='hd' uri='http://www.melrolix.com/hd-tools' %>"
			+ "<% java.util.List items = java.util.Arrays.asList(new " + Item.class.getName().replace('$', '.')
			+ "(\"1\", \"East\"), new " + Item.class.getName().replace('$', '.') + "(\"2\", \"<West>\")); %>"
			+ "<hd:select id='area' key='{code}' text='{code},{name}' breakUp='-' objectValue='<%= items %>'"
			+ " defualValue='2'/><hd:select id='none' key='{code}' text='{name}' objectValue='<%= items %>'/>|<hd:value object='<%= items %>' key='{code}' value='{name}' defualValue='1,2'/>";

	@Test
	public void jspRendersSelectAndValue() throws Exception {
		File root = Files.createTempDirectory("hd-tools-jsp").toFile();
		Files.write(new File(root, "tags.jsp").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		final ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase(root.getPath());
		// Jasper writes compiled pages into the folder named by this attribute.
		context.setAttribute("javax.servlet.context.tempdir", root);
		context.setClassLoader(TagsTest.class.getClassLoader());
		// The bean runs the Jasper initializer as the context starts, before the JSP servlet
		// compiles a page.
		context.addBean(new AbstractLifeCycle() {
			protected void doStart() throws Exception {
				new JettyJasperInitializer().onStartup(null, context.getServletContext());
			}
		}, true);
		context.addServlet(JettyJspServlet.class, "*.jsp");
		server.setHandler(context);
		server.start();
		try {
			int port = ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/tags.jsp").openConnection();
			String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertEquals(body, 200, c.getResponseCode());
			assertTrue(body, body.contains("<select name='area' id='area' >"));
			assertTrue(body, body.contains("<option value='1'  >1-East</option>"));
			assertTrue(body, body.contains("<option value='2' selected='selected' >2-&lt;West&gt;</option></select>"));
			// a chosen value is the only one marked; with none, the empty option is
			assertEquals(body, 2, body.substring(0, body.indexOf("</select>")).split("selected='selected'").length);
			assertTrue(body, body.contains("<select name='none' id='none' ><option selected='selected' value=''>全部</option>"));
			// The value tag joins the names of the listed codes with commas and escapes the angle
			// brackets.
			assertTrue(body, body.endsWith("|East,&lt;West&gt;"));
		} finally {
			server.stop();
		}
	}
}
