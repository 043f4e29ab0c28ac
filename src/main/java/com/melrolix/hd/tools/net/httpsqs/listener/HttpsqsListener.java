/*
 * Servlet context listener that only logs when the web application starts. On shutdown it calls
 * HttpsqsBaseClient.stopHeartBeat and then AsynHttpsqsHandle.stopService, logging before and
 * after.
 */
package com.melrolix.hd.tools.net.httpsqs.listener;

import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsBaseClient;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpsqsListener implements ServletContextListener  {
 private static Logger logger = LoggerFactory.getLogger(HttpsqsListener.class);
    @Override
  public void contextDestroyed(ServletContextEvent sce) {
        logger.info("  HttpsqsListener stop ");    
        // The two static calls run in this order; if the first throws, the second is skipped and
        // the end message is not logged.
        HttpsqsBaseClient.stopHeartBeat();
        AsynHttpsqsHandle.stopService();
        logger.info("  HttpsqsListener stop end");
    }

    @Override
  public void contextInitialized(ServletContextEvent sce) {
        logger.info("  HttpsqsListener start ");
    }

}
