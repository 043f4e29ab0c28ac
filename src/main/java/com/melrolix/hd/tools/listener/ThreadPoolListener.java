/*
 * Stops the shared `ThreadPool` service when the servlet context is destroyed; startup only logs
 * and does not start the pool.
 */
package com.melrolix.hd.tools.listener;

import com.melrolix.hd.tools.thread.ThreadPool;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolListener implements ServletContextListener {
    private static Logger logger = LoggerFactory.getLogger(ThreadPoolListener.class);

    public void contextDestroyed(ServletContextEvent event) {
        logger.info("  ThreadPoolListener stop  ");
        // A static call, so it acts on whatever pool state `ThreadPool` holds, even though this
        // listener never created it.
        ThreadPool.stopService();
        logger.info("  ThreadPoolListener stop end ");
    }

    public void contextInitialized(ServletContextEvent event) {
        logger.info("  ThreadPoolListener start ");
    }

}
