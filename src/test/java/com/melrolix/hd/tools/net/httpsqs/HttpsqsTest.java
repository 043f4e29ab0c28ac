/*
 * Runs the Httpsqs queue clients against local stub servers and a Redis started for the class. The
 * tests cover put, get and status calls on each client kind, and failover to a second node and
 * back. They also cover the entity handle reading named queues, and the asynchronous consumers
 * that HttpsqsListener shuts down. The stub servers are kept in SERVERS, keyed by port, so a test
 * can stop and restart one. The static heartbeat of HttpsqsBaseClient is stopped before the
 * servers at the end.
 */
package com.melrolix.hd.tools.net.httpsqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolix.hd.tools.TestServers;
import com.melrolix.hd.tools.net.httpsqs.asyn.AysnConfigEntityHandle;
import com.melrolix.hd.tools.net.httpsqs.asyn.AysnConfigHandle;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsBaseClient;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsClient;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsException;
import com.melrolix.hd.tools.net.httpsqs.listener.HttpsqsListener;
import com.melrolix.hd.tools.net.httpsqs.manager.HttpsqsConfigEntityManager;
import com.melrolix.hd.tools.net.httpsqs.manager.HttpsqsConfigManager;
import com.melrolix.hd.tools.queue.IQueue;
import com.melrolix.hd.tools.queue.QueueFactory;
import com.melrolix.hd.tools.stubs.HttpsqsServer;

public class HttpsqsTest {

  /**
   * A test that stops a server removes its entry, so stop() closes only the servers still running.
   */
  private static final Map<Integer, HttpsqsServer> SERVERS = new HashMap<Integer, HttpsqsServer>();

  @BeforeClass
  public static void start() throws Exception {
    TestServers.redis(16379);
    for (int port : new int[] { 18801, 18802, 18803, 18804, 18805, 18806, 18807, 18808 }) {
      SERVERS.put(port, HttpsqsServer.start(port));
    }
  }

  @AfterClass
  public static void stop() {
    // The heartbeat is ended first so that it stops probing servers that are about to go away.
    HttpsqsBaseClient.stopHeartBeat();
    for (HttpsqsServer server : SERVERS.values()) {
      server.stop();
    }
  }

  @Test
  public void clientsPutGetAndReportStatus() throws Exception {
    // Each client starts from an empty queue, so one put gives an unread count of 1 and a second
    // get returns null.
    for (HttpsqsClient client : Arrays.asList(HttpsqsManager.instance(), HttpsqsFlowManager.instance(),
        HttpsqsConfigManager.newHttpsqsConfigManager("cfg_"))) {
      client.putMsg("m1");
      assertEquals(1, client.getMasterStatus().getUnread());
      assertEquals("m1", client.getMsg());
      assertNull(client.getMsg());
    }
    HttpsqsManager manager = HttpsqsManager.instance();
    assertEquals("plain", manager.getMasterStatus().getName());
    assertEquals("OK", manager.getServiceStatus().get("httpsqs.server1").getStatus());
    // resetMaxqueue returns a status per configured server, keyed by its setting name, and the new
    // maximum of 500 then shows in the master status.
    assertEquals("OK", manager.resetMaxqueue(500).get("httpsqs.server1").getStatus());
    assertEquals(500, manager.getMasterStatus().getMaxqueue());
    assertEquals("OK", manager.resetSynctime(5).get("httpsqs.server1").getStatus());
  }

  @Test
  public void putGoesToTheNextNodeWhenTheMasterIsDown() throws Exception {
    HttpsqsConfigManager client = HttpsqsConfigManager.newHttpsqsConfigManager("fo_");
    // With the master stopped, the put falls through to the next node, and the get reads the
    // message back from there.
    SERVERS.remove(18807).stop();
    client.putMsg("f1");
    assertEquals("f1", client.getMsg());
    // once the master is back, the heartbeat moves puts back to it
    SERVERS.put(18807, HttpsqsServer.start(18807));
    // The pause gives the heartbeat time to see the restarted master, so f2 lands there; f1 was
    // already taken, so the unread count is 1.
    Thread.sleep(2500);
    client.putMsg("f2");
    assertEquals(1, client.getMasterStatus().getUnread());
    SERVERS.remove(18807).stop();
    // With both nodes down the put has nowhere to go and must throw HttpsqsException.
    SERVERS.remove(18808).stop();
    try {
      client.putMsg("f3");
      fail("no node is up");
    } catch (HttpsqsException e) {
    }
  }

  @Test
  public void entityHandleStillReadsQueuesThatWereEmpty() throws Exception {
    HttpsqsConfigEntityManager manager = HttpsqsConfigEntityManager.newHttpsqsConfigEntityManager("lim_");
    // lb is read while still empty, before any put; the handle must still pick it up once it holds
    // a message.
    assertNull(manager.getMsg("lb"));
    final List<String> got = new ArrayList<String>();
    IQueueHandle queueHandle = bean -> got.add(bean.getQueneName() + ":" + bean.getData());
    AsynEntityHttpsqsHandle handle = new AsynEntityHttpsqsHandle("lim_", manager);
    handle.queueHandle(queueHandle);
    manager.putMsg("la", "a");
    manager.putMsg("lb", "b");
    // The extra passes let the handle reach both queues, and sorting removes any dependence on the
    // order in which they were read.
    handle.queueHandle(queueHandle);
    handle.queueHandle(queueHandle);
    Collections.sort(got);
    assertEquals(Arrays.asList("la:a", "lb:b"), got);
  }

  @Test
  public void consumersReceiveWhatWasPutUntilTheListenerStopsThem() throws Exception {
    final Set<String> got = ConcurrentHashMap.newKeySet();
    IHandle handle = new IHandle() {
      public void handle(String data) {
        got.add(data);
      }
    };
    IQueueHandle queueHandle = new IQueueHandle() {
      public void handle(EntityBean bean) {
        got.add(bean.getQueneName() + ":" + bean.getData());
      }
    };
    // The fully qualified name tells the queue package's AsynHandle apart from the one in this
    // package.
    com.melrolix.hd.tools.queue.asyn.AsynHandle.install().handle(handle);
    AsynHandle.install().handle(handle);
    AsynFlowHandle.install().handle(handle);
    AysnConfigHandle.newAysnConfigHandle("cfg_").handle(handle);
    AsynEntityHttpsqsHandle.install().handle(queueHandle);
    AysnConfigEntityHandle.newAysnConfigEntityHandle("cfgent_").handle(queueHandle);

    IQueue queue = QueueFactory.newQueue();
    queue.putMsg("c-queue");
    HttpsqsManager.instance().putMsg("c-plain");
    HttpsqsFlowManager.instance().putMsg("c-flow");
    HttpsqsConfigManager.newHttpsqsConfigManager("cfg_").putMsg("c-cfg");
    HttpsqsEntityManager.instance().putMsg("entity", "c-entity");
    HttpsqsConfigEntityManager.newHttpsqsConfigEntityManager("cfgent_").putMsg("named", "c-cfgent");
    List<String> all = Arrays.asList("c-queue", "c-plain", "c-flow", "c-cfg", "entity:c-entity", "named:c-cfgent");
    // Polls up to 100 times at 100 ms each, about ten seconds, because the consumers deliver on
    // their own threads.
    for (int i = 0; i < 100 && !got.containsAll(all); i++) {
      Thread.sleep(100);
    }
    assertTrue(got.toString(), got.containsAll(all));

    // A null context is enough to stop the consumers, so both after-stop messages must still be
    // waiting to be read.
    new HttpsqsListener().contextDestroyed(null);
    queue.putMsg("after-stop");
    HttpsqsManager.instance().putMsg("after-stop");
    Thread.sleep(1500);
    assertEquals("after-stop", HttpsqsManager.instance().getMsg());
    String msg;
    // The plain queue may hold older messages, so it is drained until after-stop appears; msg ends
    // as null if it never does.
    while ((msg = queue.getMsg()) != null && !msg.equals("after-stop")) {
    }
    assertEquals("after-stop", msg);
  }
}
