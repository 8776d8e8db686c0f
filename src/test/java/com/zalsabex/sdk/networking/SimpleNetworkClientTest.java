/*
 * Checks that the shared network client sends its own user agent and how it treats error
 * responses. Because the loopback server echoes the User-Agent header, a body equal to
 * getUserAgent proves the header was sent. A 500 body comes back only when the last argument of
 * makeGetRequest is true, and a request that cannot be made gives null.
 */
package com.zalsabex.sdk.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zalsabex.sdk.GGPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SimpleNetworkClientTest {
    private HttpServer server;
    private String url;

    /** Answers /ok with 200 and anything else with 500, the body being the request's user agent. */
    @Before
    public void start() throws Exception {
        GGPlatform.initialize(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // Port 0 lets the system pick a free port, which is read back once the server runs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestHeaders().getFirst("User-Agent").getBytes(StandardCharsets.UTF_8);
            // The content length is the echoed body's byte count.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void requestsCarryTheSdkUserAgentAndErrorBodiesOnlyWhenAccepted() {
        SimpleNetworkClient client = SimpleNetworkClient.getInstance();
        String agent = client.getUserAgent();
        assertEquals(agent, client.makeGetRequest(url + "/ok", Collections.emptyMap(), false));
        assertEquals(agent, client.makePostRequest(url + "/ok", Collections.singletonMap("a", "b")));
        // The same 500 response gives null unless error bodies are accepted, and a malformed URL
        // gives null even when they are.
        assertNull(client.makeGetRequest(url + "/fail", Collections.emptyMap(), false));
        assertEquals(agent, client.makeGetRequest(url + "/fail", Collections.emptyMap(), true));
        assertNull(client.makeGetRequest("not a url", Collections.emptyMap(), true));
    }
}
