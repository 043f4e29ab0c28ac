/*
 * Builds one AsynHttpsqsHandle on demand, wired to the default queue from QueueFactory.newQueue().
 * The init override reads threadNum and sleepTime from the httpsqs section of GlobalConfig. If
 * reading either value throws, a warning is logged and that setting keeps the inherited default.
 */
package com.melrolix.hd.tools.queue.asyn;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;
import com.melrolix.hd.tools.queue.QueueFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynHandle extends AsynHttpsqsHandle {
  private static Logger logger = LoggerFactory.getLogger(AsynHandle.class);
  private static volatile AsynHandle aysnHandle = null;

  private AsynHandle() {
    super("", QueueFactory.newQueue());
  }

  protected void init() {
    try {
      int threadNum = GlobalConfig.getIntegerProperty("httpsqs", "threadNum");
      setThreadNum(threadNum);
    } catch (Exception e) {
      logger.warn("httpsqs no properties threadNum , user defual " + getDefualThreadnum());
    }

    try {
      int sleepTime = GlobalConfig.getIntegerProperty("httpsqs", "sleepTime");
      setSleepTime(sleepTime);
    } catch (Exception e) {
      logger.warn("httpsqs no properties sleepTime , user defual " + getDefualSleeptime());
    }
  }

  /**
   * Returns the stored handle, creating it on the first call while the field is null; later calls
   * return that same instance.
   */
  public static AsynHandle install() {
    if (null == aysnHandle) {
      aysnHandle = new AsynHandle();
    }
    return aysnHandle;
  }
}
