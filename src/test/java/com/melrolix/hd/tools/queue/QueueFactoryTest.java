/*
 * Checks that QueueFactory returns the right queue class for each tool type, with and without a
 * queue head name. Each queue must keep first-in, first-out order on a named queue, and must count
 * and return a message put on its unnamed queue. A Redis and two stub Httpsqs servers are started
 * for the class, because the default queue and the Httpsqs queues talk to them.
 */
package com.melrolix.hd.tools.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolix.hd.tools.TestServers;
import com.melrolix.hd.tools.net.httpsqs.HttpsqsEntityManager;
import com.melrolix.hd.tools.net.httpsqs.manager.HttpsqsConfigEntityManager;
import com.melrolix.hd.tools.queue.jdk.NativeJavaQueue;
import com.melrolix.hd.tools.stubs.HttpsqsServer;
import com.melrolix.hd.tools.uitl.EnumHDToolType;

public class QueueFactoryTest {

  private static HttpsqsServer entity, cfgent;

  @BeforeClass
  public static void start() throws Exception {
    TestServers.redis(16379);
    entity = HttpsqsServer.start(18804);
    cfgent = HttpsqsServer.start(18806);
  }

  @AfterClass
  public static void stop() {
    entity.stop();
    cfgent.stop();
  }

  @Test
  public void eachTypeQueuesWithAndWithoutAName() throws Exception {
    assertTrue(QueueFactory.newQueue(EnumHDToolType.JVM) instanceof NativeJavaQueue);
    assertTrue(QueueFactory.newQueue(EnumHDToolType.HTTPSQS) instanceof HttpsqsEntityManager);
    assertTrue(QueueFactory.newQueue(EnumHDToolType.HTTPSQS, "cfgent_") instanceof HttpsqsConfigEntityManager);
    // tool.queue=redis in the tests' hd-tool.properties
    for (IQueue queue : new IQueue[] { QueueFactory.newQueue(EnumHDToolType.JVM), QueueFactory.newQueue(),
        QueueFactory.newQueue(EnumHDToolType.HTTPSQS), QueueFactory.newQueue(EnumHDToolType.HTTPSQS, "cfgent_") }) {
      // A name unique to this run keeps messages from earlier runs and from the other queues out
      // of the counts.
      String name = "qf" + System.nanoTime();
      queue.putMsg(name, "m1");
      queue.putMsg(name, "m2");
      assertEquals(2, queue.length(name));
      assertEquals("m1", queue.getMsg(name));
      assertEquals("m2", queue.getMsg(name));
      assertEquals(0, queue.length(name));

      // the no-name queue may hold messages of others: look for this one among them
      long before = queue.length();
      queue.putMsg(name);
      assertEquals(before + 1, queue.length());
      String msg;
      // Drains until this run's message shows up; msg ends as null if it was lost, and the assert
      // message names the queue class.
      while ((msg = queue.getMsg()) != null && !msg.equals(name)) {
      }
      assertEquals(queue.getClass().getName(), name, msg);
    }
  }
}
