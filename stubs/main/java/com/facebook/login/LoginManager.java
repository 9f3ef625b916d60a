// Stand-in for the Facebook SDK's LoginManager (Facebook is a sign-in service, not rebuilt here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts the service's sign-in screen for a result, and keeps the access token of the account
 * that signed in until logOut.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_LOGIN = 0xFB01;

    private static final LoginManager instance = new LoginManager();

    private String accessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Null while no account is signed in.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_LOGIN, callback, data -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (token == null)
                return null;
            accessToken = token;
            return new LoginResult(token);
        });
    }

    public void logOut() {
        // Drops only this in-memory token, unlike the SDK, which also clears the current
        // AccessToken and Profile.
        accessToken = null;
    }
}
