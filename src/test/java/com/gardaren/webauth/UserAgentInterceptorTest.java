/*
 * Sends two requests through an OkHttp client carrying UserAgentInterceptor to a local HttpServer,
 * which records the User-Agent values each request arrives with.
 */
package com.gardaren.webauth;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UserAgentInterceptorTest {

    @Test
    public void requestsGoOutWithTheFixedUserAgentFollowedByTheirOwn() throws Exception {
        List<List<String>> arrived = new ArrayList<>();
        // Port 0 lets the system pick a free port, which getAddress reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            arrived.add(exchange.getRequestHeaders().get("User-Agent"));
            // A length of -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor()).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            client.newCall(new Request.Builder().url(url).header("User-Agent", "app/7").build()).execute().close();
            client.newCall(new Request.Builder().url(url).build()).execute().close();
        } finally {
            server.stop(0);
        }
        // One value per request: the fixed prefix and the request's own agent joined by a space,
        // or the prefix alone, and never a second header.
        assertEquals(List.of(List.of("proton/2.1.46 app/7"), List.of("proton/2.1.46")), arrived);
    }
}
