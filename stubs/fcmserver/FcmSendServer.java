/*
 * Stand-in for the FCM send endpoint, a server that commands other devices and is not rebuilt:
 * a loopback HTTP server that takes the POST GhostSyncManager sends, keeps each request body,
 * and answers with a JSON result for its registration_ids, one message id for each. The start and
 * the tests run it and point the app's FcmSendUrl setting at url().
 */
package fcmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FcmSendServer {
  private final HttpServer server;
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private long nextMessageId = 1;

  public FcmSendServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/fcm/send", this::handle);
    server.start();
  }

  public String url() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/fcm/send";
  }

  /**
   * The bodies of the requests answered so far.
   */
  public List<String> requests() {
    return requests;
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int status = 200;
    String answer;
    try {
      JSONArray ids = new JSONObject(body).getJSONArray("registration_ids");
      JSONArray results = new JSONArray();
      for (int i = 0; i < ids.length(); i++) {
        results.put(new JSONObject().put("message_id", "0:" + nextMessageId++));
      }
      answer = new JSONObject().put("success", ids.length()).put("failure", 0)
          .put("results", results).toString();
      requests.add(body);
    } catch (JSONException e) {
      status = 400;
      answer = e.getMessage();
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
