// Stand-in for the Facebook SDK's ShareDialog (Facebook is a sign-in service, not rebuilt here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Starts the service's share screen for a result, with the content's fields and the token of the
 * account that signed in. It shows link content only.
 */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final int REQUEST_SHARE = 0xFB02;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Decided by type alone; the SDK also checks which share modes the device supports.
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_SHARE, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra(EXTRA_TITLE, content.getContentTitle())
                .putExtra(EXTRA_URL, String.valueOf(content.getContentUrl()))
                .putExtra(EXTRA_IMAGE_URL, String.valueOf(content.getImageUrl()))
                .putExtra(EXTRA_DESCRIPTION, content.getContentDescription())
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, LoginManager.getInstance().getAccessToken());
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }
}
