/*
 * On web application shutdown, stops the shared lock's cleanup thread; startup only logs. If the
 * lock class was never used before, this call initialises it and starts the thread just before
 * stopping it.
 */
package com.melrolix.hd.tools.cache.jdk;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeJavaStopHeartListener implements ServletContextListener{

	private static Logger logger = LoggerFactory.getLogger(NativeJavaStopHeartListener.class);
	
	public void contextDestroyed(ServletContextEvent event) {
		logger.info("  NativeJavaStopHeartListener destroy start");
		NativeJavaFactory.newInstance().stopHeart();
		logger.info("  NativeJavaStopHeartListener destroy end ");
	}

	public void contextInitialized(ServletContextEvent event) {
		logger.info("  NativeJavaStopHeartListener start ");
	}

}
