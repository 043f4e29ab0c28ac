/*
 * Ties flush-version handling to the servlet context lifecycle: on startup it calls
 * `FlushVersionFactory.newFlushVersion` and discards the result, and on shutdown it calls
 * `newFlushVersion` again and invokes `stop` on what that call returns.
 */
package com.melrolix.hd.tools.listener;

import com.melrolix.hd.tools.flush.FlushVersionFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlushVersionListener implements ServletContextListener {
    private static Logger logger = LoggerFactory.getLogger(FlushVersionListener.class);
    public void contextDestroyed(ServletContextEvent event) {
        logger.info("  FlushVersionListener destroyed  start");
        FlushVersionFactory.newFlushVersion().stop();
        logger.info("  FlushVersionListener destroyed end ");
    }

    public void contextInitialized(ServletContextEvent event) {
        logger.info("  FlushVersionListener initialized start ");
        // Called only for its side effects; the returned object is not kept.
        FlushVersionFactory.newFlushVersion();
        logger.info("  FlushVersionListener initialized end ");
    }

}
