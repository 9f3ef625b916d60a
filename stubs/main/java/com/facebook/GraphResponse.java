// Stand-in for the Facebook SDK's GraphResponse (Facebook is a sign-in service, not rebuilt here).
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {
    private final HttpURLConnection connection;

    GraphResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * The connection that the Graph API answered on; null when none could be opened.
     */
    public HttpURLConnection getConnection() {
        return connection;
    }
}
