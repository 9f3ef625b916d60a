/*
 * Launches AppActivity under Robolectric and checks what onCreate leaves behind: the static
 * activity and context fields pointing at the new instance, and a Handler bound to the main
 * looper. It then checks that requestIntent sends a result only to the handler registered under
 * that result's request code.
 */
package com.tao.texaspoker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchSetsTheBridgesAndAResultReachesOnlyItsHandler() {
        AppActivity launched = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(launched, AppActivity.activity);
        assertSame(launched, AppActivity.getContext());
        assertSame(Looper.getMainLooper(), launched.getHandler().getLooper());

        List<String> answers = new ArrayList<>();
        Intent first = new Intent("first");
        Intent second = new Intent("second");
        // Two handlers are registered under request codes 1 and 2, but only the second screen is
        // answered, so the first handler must record nothing.
        launched.requestIntent(first, 1, (requestCode, resultCode, data) -> answers.add("first"));
        launched.requestIntent(second, 2, (requestCode, resultCode, data) -> answers.add("second " + requestCode + " " + resultCode));
        // receiveResult finds request code 2 from the started intent second, so onActivityResult
        // takes that handler out of the SparseArray and calls it; it records "second 2 -1", since
        // RESULT_OK is -1.
        shadowOf(launched).receiveResult(second, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("second 2 " + Activity.RESULT_OK), answers);
    }
}
