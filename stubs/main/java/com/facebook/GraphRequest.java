// Stand-in for the Facebook SDK's GraphRequest (Facebook is a sign-in service, not rebuilt here).
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the Graph API for a path with the request's parameters and an access token, over
 * HttpURLConnection off the main thread, and calls back on the main thread.
 */
public class GraphRequest {

    private static final String GRAPH_URL = "http://graph.facebook.com/";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(String accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * The profile of the account that accessToken belongs to.
     */
    public static GraphRequest newMeRequest(String accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpURLConnection connection = null;
            JSONObject object = null;
            try {
                Uri.Builder url = Uri.parse(GRAPH_URL + graphPath).buildUpon();
                for (String key : parameters.keySet())
                    url.appendQueryParameter(key, parameters.getString(key));
                url.appendQueryParameter("access_token", accessToken);
                connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
                // An error status still gives its parsed body as the callback's object here,
                // whereas the SDK passes null and reports the error through the response.
                InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (body != null)
                    object = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.e("GraphRequest", "Graph request " + graphPath + " failed", e);
            }
            final JSONObject answer = object;
            final GraphResponse response = new GraphResponse(connection);
            mainThread.post(() -> callback.onCompleted(answer, response));
        }).start();
    }
}
