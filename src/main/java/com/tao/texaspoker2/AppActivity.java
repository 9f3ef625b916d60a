package com.tao.texaspoker2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.facebook.CallbackManager;
import com.valtavik.game.Facebook;
import com.valtavik.game.GameEvent;

/**
 * The game's activity. It loads the engine's native library, and hands the result of each screen
 * it starts to whoever asked for it.
 */
public class AppActivity extends Activity {

    /**
     * Set in every onCreate, so these are null until the first activity is created and then always
     * point at the most recent one.
     */
    public static AppActivity activity;
    public static Context context;

    /**
     * Request code of the phone sign-in screen, beside ImagePicker's 1 to 3.
     */
    public static final int IntentRequestPhoneLogin = 4;
    public static final String ACTION_PHONE_LOGIN = "com.facebook.PHONE_LOGIN";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    private Handler handler;
    private CallbackManager callbackManager;
    private final SparseArray<IntentRequestHandler> intentRequestHandlers = new SparseArray<IntentRequestHandler>();

    public interface IntentRequestHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // Bound to the main looper, so work posted through it runs on the UI thread whichever
        // thread posts it.
        handler = new Handler(Looper.getMainLooper());
        // The engine must be loaded before GameEvent sends anything.
        System.loadLibrary("cocos2dlua");

        // Created before Facebook.initfbLogin, which is handed it; onActivityResult passes it
        // every result no IntentRequestHandler claimed.
        callbackManager = CallbackManager.Factory.create();
        Facebook.initfbLogin(callbackManager);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Starts the intent for a result, which goes to requestHandler alone.
     */
    public void requestIntent(Intent intent, int requestCode, IntentRequestHandler requestHandler) {
        // A second request with the same code replaces the earlier handler, and the result then
        // goes only to the newer one.
        intentRequestHandlers.put(requestCode, requestHandler);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A result that no IntentRequestHandler asked for is the Facebook SDK's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentRequestHandler requestHandler = intentRequestHandlers.get(requestCode);
        if (requestHandler != null) {
            // Removed before the call, so each handler gets one result at most, and a handler that
            // requests again with its own code stays registered.
            intentRequestHandlers.remove(requestCode);
            requestHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the sign-in service's phone sign-in screen. Its OK answer carries the phone number and
     * the account id; any other answer is a cancel.
     */
    public void phoneLogin() {
        requestIntent(new Intent(ACTION_PHONE_LOGIN), IntentRequestPhoneLogin, new IntentRequestHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // An OK answer without data counts as a cancel.
                if (resultCode == RESULT_OK && data != null)
                    Facebook.setPhoneAndAccount(data.getStringExtra(EXTRA_PHONE), data.getStringExtra(EXTRA_ACCOUNT_ID));
                else
                    GameEvent.send(GameEvent.SNS_LOGIN_CANCELLED);
            }
        });
    }
}
