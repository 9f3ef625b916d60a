// Stand-in for the Facebook SDK's CallbackManager (Facebook is a sign-in service, not rebuilt here).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the answer of a screen that the SDK started for a result into exactly one call of the
 * callback registered for its request code: OK with a result gives onSuccess, an answer with
 * EXTRA_ERROR gives onError, any other answer onCancel.
 */
public class CallbackManager {

    public static final String EXTRA_ERROR = "error";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Reads the success result from an OK answer; null when the answer holds none.
     */
    public interface ResultReader<T> {
        T read(Intent data);
    }

    private interface Delivery {
        void deliver(int resultCode, Intent data);
    }

    private final Map<Integer, Delivery> deliveries = new HashMap<>();

    public <T> void registerCallback(int requestCode, final FacebookCallback<T> callback, final ResultReader<T> reader) {
        deliveries.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            T result = (error == null && resultCode == Activity.RESULT_OK) ? reader.read(data) : null;
            if (result != null)
                callback.onSuccess(result);
            else if (error == null && resultCode != Activity.RESULT_OK)
                callback.onCancel();
            else
                callback.onError(new FacebookException(error != null ? error : "The answer holds no result"));
        });
    }

    /**
     * Returns false when no callback was registered for requestCode.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Delivery delivery = deliveries.get(requestCode);
        if (delivery == null)
            return false;
        delivery.deliver(resultCode, data);
        return true;
    }
}
