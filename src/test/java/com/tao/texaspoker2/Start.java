package com.tao.texaspoker2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.valtavik.game.ApplicationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, under Robolectric: launches the launcher activity as Android does (create, start,
 * resume) and prints that it is resumed. Run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        // The launcher intent from the manifest; its component's short class name is what gets
        // printed.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).create().start().resume().get();
        // getApplicationName works only because create() has set AppActivity's context.
        System.out.println(ApplicationUtil.getApplicationName() + ": " + launch.getComponent().getShortClassName()
                + (activity.isResumed() ? " resumed" : " not resumed"));
        // isResumed() is true only after resume(); create() and start() alone leave it false.
        assertTrue(activity.isResumed());
    }
}
