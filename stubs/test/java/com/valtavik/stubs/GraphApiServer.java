// Stand-in for Facebook's Graph API server (a sign-in service, not rebuilt here), on 127.0.0.1.
package com.valtavik.stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Made the JVM's HTTP proxy (http.proxyHost, http.proxyPort) while it runs, so that requests to
 * http://graph.facebook.com/ reach it and no address in the code changes. /me answers the id and
 * name of the account that the access token belongs to, an unknown token gets 400;
 * /<id>/picture answers 302 with an https Location for a known id's picture, else 404.
 */
public class GraphApiServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, JSONObject> accountsByToken = new ConcurrentHashMap<>();

    public GraphApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void addAccount(String accessToken, String id, String name) throws JSONException {
        accountsByToken.put(accessToken, new JSONObject().put("id", id).put("name", name));
    }

    private void answer(HttpExchange exchange) throws IOException {
        Uri request = Uri.parse(exchange.getRequestURI().toString());
        String[] path = request.getPath().substring(1).split("/");
        int status = 404;
        String body = "{\"error\":\"unknown path\"}";
        if (path.length == 1 && path[0].equals("me")) {
            // Other query parameters such as fields are ignored, so the answer is always id and
            // name, unlike the Graph API, which returns the fields asked for.
            JSONObject account = accountsByToken.get(String.valueOf(request.getQueryParameter("access_token")));
            status = account == null ? 400 : 200;
            body = account == null ? "{\"error\":\"invalid access token\"}" : account.toString();
        } else if (path.length == 2 && path[1].equals("picture") && knows(path[0])) {
            status = 302;
            body = "";
            exchange.getResponseHeaders().set("Location", "https://graph.facebook.com/" + path[0] + "/picture.jpg");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean knows(String id) {
        for (JSONObject account : accountsByToken.values())
            if (id.equals(account.optString("id")))
                return true;
        return false;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
