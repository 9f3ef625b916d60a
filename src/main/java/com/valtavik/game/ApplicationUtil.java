package com.valtavik.game;

import android.content.Context;

import com.tao.texaspoker2.AppActivity;

/**
 * Facts about the application itself, for the bridges.
 */
public class ApplicationUtil {

    /**
     * The application's label, as the package manager gives it.
     */
    public static String getApplicationName() {
        // Needs an AppActivity created first; before that the context is null.
        Context context = AppActivity.getContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
