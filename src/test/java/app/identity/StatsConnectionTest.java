/*
 * Checks StatsConnection.post against a local HTTP server that replies with a fixed sequence of
 * statuses and records each request body. One server is shared by three posts, so each assertion
 * on the body count includes the requests of the posts before it.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsConnectionTest {

    @Test(timeout = 60000)
    public void postSendsTheFormBodyAndRetriesServerErrors() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Status per request: the first gets 503, the second 200, the third 401, and every later
        // one 500.
        int[] statuses = {503, 200, 401, 500};
        // Port 0 lets the system pick a free port; the URL is then built from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            // Request n gets statuses[min(n, 4) - 1]: n = 1 gives 503, n = 2 gives 200, n = 3
            // gives 401, and n = 5 gives 500.
            exchange.sendResponseHeaders(statuses[Math.min(bodies.size(), statuses.length) - 1], answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ae/ad";
            Map<String, Object> params = new HashMap<>();
            params.put("event_key", "a b&c");
            // The 503 is retried and the retry gets 200, so the call succeeds after two bodies.
            assertTrue(new StatsConnection().post(url, params, null));
            assertEquals(2, bodies.size());
            assertTrue(bodies.get(1).startsWith("data="));
            // substring(5) drops "data=", and decoding then turns the form-encoded value back into
            // JSON, with the space and "&" of the value restored.
            JSONObject data = new JSONObject(URLDecoder.decode(bodies.get(1).substring(5), "UTF-8"));
            assertEquals("a b&c", data.getString("event_key"));
            assertTrue(data.has("req_id"));

            // The third request gets 401; the later count of 3 + MAX_ATTEMPTS shows that this post
            // made exactly one attempt, with no retry.
            assertFalse(new StatsConnection().post(url, new HashMap<>(), null));

            // a server that keeps failing: the attempts end
            assertFalse(new StatsConnection().post(url, new HashMap<>(), null));
            // Every attempt of this post gets 500, so it adds exactly MAX_ATTEMPTS bodies.
            assertEquals(3 + StatsConnection.MAX_ATTEMPTS, bodies.size());
        } finally {
            server.stop(0);
        }
    }
}
