package com.melrolix.hd.tools;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts redis-server and memcached on loopback ports of the tests' own, once per test run, and
 * stops them when the run ends.
 */
public class TestServers {

  private static final Map<Integer, Process> RUNNING = new ConcurrentHashMap<Integer, Process>();
  private static final File DIR;

  static {
    try {
      DIR = Files.createTempDirectory("hd-tools-servers").toFile();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        for (Process p : RUNNING.values()) {
          p.destroy();
        }
      }
    });
  }

  /** A redis-server on port, with extra arguments such as "--replicaof", "127.0.0.1", "16380". */
  public static void redis(int port, String... args) {
    List<String> cmd = new ArrayList<String>(Arrays.asList("redis-server", "--port", String.valueOf(port),
        "--bind", "127.0.0.1", "--save", "", "--appendonly", "no", "--dir", DIR.getPath(),
        "--dbfilename", "dump-" + port + ".rdb"));
    cmd.addAll(Arrays.asList(args));
    start(port, cmd);
  }

  public static void memcached(int port) {
    start(port, Arrays.asList("memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0", "-u", "root"));
  }

  /** Starts a command that listens on port, unless a server of this run already does. */
  public static synchronized void start(int port, List<String> cmd) {
    if (RUNNING.containsKey(port)) {
      return;
    }
    try {
      Process p = new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
          .redirectOutput(new File(DIR, "server-" + port + ".log")).start();
      RUNNING.put(port, p);
      waitFor(port);
    } catch (Exception e) {
      throw new IllegalStateException("cannot start " + cmd, e);
    }
  }

  /** The folder that servers run in, for config files they need. */
  public static File dir() {
    return DIR;
  }

  private static void waitFor(int port) throws Exception {
    for (int i = 0; i < 100; i++) {
      Socket s = new Socket();
      try {
        s.connect(new InetSocketAddress("127.0.0.1", port), 200);
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      } finally {
        s.close();
      }
    }
    throw new IllegalStateException("nothing listens on " + port);
  }
}
