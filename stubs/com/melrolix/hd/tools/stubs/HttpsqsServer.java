// Stand-in for the httpsqs queue server, which no registry serves. It keeps one FIFO per queue
// name in memory and answers the opt=put, get, status_json, maxqueue and synctime calls of
// net.httpsqs.client.HttpsqsBaseClient. Start: java -cp target/classes <this class> [port]
package com.melrolix.hd.tools.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HttpsqsServer implements HttpHandler {

  /** Messages are kept as the bytes the client sent, whatever its charset. */
  private static final String BYTES = "ISO-8859-1";

  private final Map<String, Fifo> queues = new HashMap<String, Fifo>();
  private HttpServer server;

  static class Fifo {
    LinkedList<String> items = new LinkedList<String>();
    long maxqueue = 1000000;
    long putpos;
    long getpos;
  }

  /** A server listening on 127.0.0.1:port. */
  public static HttpsqsServer start(int port) throws IOException {
    HttpsqsServer handler = new HttpsqsServer();
    handler.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    handler.server.createContext("/", handler);
    handler.server.start();
    return handler;
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 1218;
    start(port);
    System.out.println("httpsqs stand-in on 127.0.0.1:" + port);
  }

  public void handle(HttpExchange exchange) throws IOException {
    // Later parameters replace earlier ones, so of two name= the last counts.
    Map<String, String> par = new HashMap<String, String>();
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : (query == null ? "" : query).split("&")) {
      int i = pair.indexOf('=');
      if (i > 0) {
        par.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), BYTES));
      }
    }
    String body = read(exchange.getRequestBody());
    String name = par.get("name");
    String opt = par.get("opt");
    String answer;
    synchronized (queues) {
      Fifo fifo = queues.get(name);
      if (fifo == null) {
        fifo = new Fifo();
        queues.put(name, fifo);
      }
      if ("put".equals(opt)) {
        String data = body.isEmpty() && par.containsKey("data") ? par.get("data") : body;
        if (data.isEmpty()) {
          answer = "HTTPSQS_PUT_ERROR";
        } else {
          // Put never compares the queue against maxqueue here, so the queue grows without limit,
          // unlike httpsqs, which answers HTTPSQS_PUT_END once a queue is full.
          fifo.items.add(data);
          fifo.putpos++;
          answer = "HTTPSQS_PUT_OK";
        }
      } else if ("get".equals(opt)) {
        if (fifo.items.isEmpty()) {
          answer = "HTTPSQS_GET_END";
        } else {
          answer = fifo.items.removeFirst();
          fifo.getpos++;
        }
      } else if ("status_json".equals(opt)) {
        // putlap and getlap are fixed at 1 in this stub, since its positions only count up and
        // never wrap around maxqueue as httpsqs positions do.
        answer = "{\"name\":\"" + name + "\",\"maxqueue\":" + fifo.maxqueue + ",\"putpos\":" + fifo.putpos
            + ",\"putlap\":1,\"getpos\":" + fifo.getpos + ",\"getlap\":1,\"unread\":" + fifo.items.size() + "}";
      } else if ("maxqueue".equals(opt)) {
        fifo.maxqueue = Long.parseLong(par.get("num"));
        answer = "HTTPSQS_MAXQUEUE_OK";
      } else if ("synctime".equals(opt)) {
        answer = "HTTPSQS_SYNCTIME_OK";
      } else {
        answer = "HTTPSQS_ERROR";
      }
    }
    byte[] bytes = answer.getBytes(BYTES);
    exchange.getResponseHeaders().set("Content-Type", "text/plain");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;) {
      bytes.write(buf, 0, n);
    }
    return bytes.toString(BYTES);
  }
}
