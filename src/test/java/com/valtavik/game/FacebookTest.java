/*
 * Drives Facebook's sign-in, share, phone sign-in, user-info and logout calls through AppActivity
 * under Robolectric, answering each screen the code starts for a result and checking the GameEvent
 * codes collected by ShadowGameEvent. A local GraphApiServer knows one account, so that token
 * fills the profile while an unknown token fails. Each test begins with Facebook's static state
 * reset, an empty event list and a fresh activity. The helpers answer the latest started screen
 * and idle the main looper around it, so that results and posted work run in order.
 */
package com.valtavik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.tao.texaspoker2.AppActivity;
import com.valtavik.stubs.GraphApiServer;
import com.valtavik.stubs.ShadowGameEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private static GraphApiServer graph;
    private AppActivity activity;

    /**
     * One server serves every test in the class; only "token-ada" is registered, as uid 1001 named
     * Ada.
     */
    @BeforeClass
    public static void startGraph() throws Exception {
        graph = new GraphApiServer();
        graph.addAccount("token-ada", "1001", "Ada");
    }

    @AfterClass
    public static void stopGraph() {
        graph.close();
    }

    @Before
    public void launch() throws Exception {
        // Facebook's static fields live on between tests in one sandbox.
        Facebook.logout();
        // Both private static fields are nulled by reflection, so no share content from an earlier
        // test is still waiting to be shown.
        for (String name : new String[] {"fbShareDialog", "shareLinkContent"}) {
            Field field = Facebook.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowGameEvent.events.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Plays the screen that the app started last, answering it. */
    private Intent answer(String action, int resultCode, Intent data) {
        // Runs posted work first, so that a screen started from the main looper has already been
        // recorded before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult takes the entry off Robolectric's queue, so each call
        // answers one screen; the action check fails the test if a different screen was started.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        // receiveResult calls AppActivity.onActivityResult with the request code the intent was
        // started under; the second idle then runs whatever that answer posted.
        shadowOf(activity).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Signs in with token, and waits for the Graph API's answer to reach the game. */
    private void signIn(String token) throws InterruptedException {
        // The profile answer comes back later, so the event count is taken first and the loop
        // below waits for one new event.
        int before = ShadowGameEvent.events.size();
        Facebook.login();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token));
        // Waits at most 500 rounds of 10 ms, about 5 seconds, idling the looper each round; if no
        // event arrives in time, the caller's assertions fail.
        for (int i = 0; i < 500 && ShadowGameEvent.events.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginFillsTheProfileFromTheGraphApi() throws Exception {
        signIn("token-ada");
        // Exactly one event is expected; the avatar URL is expected to be built from uid 1001.
        assertEquals(Collections.singletonList(GameEvent.FB_LOGIN_SUCCESS), ShadowGameEvent.events);
        assertEquals("1001", Facebook.getUID());
        assertEquals("Ada", Facebook.getName());
        assertEquals("https://graph.facebook.com/1001/picture.jpg", Facebook.getAvatarURL());
    }

    @Test
    public void cancelErrorAndUnknownTokenFailTheLogin() throws Exception {
        // Three ways to fail: a plain cancel (CallbackManager's onCancel), a cancel carrying
        // EXTRA_ERROR (onError), and an OK answer with a token the server does not know. Each one
        // must record a single FB_LOGIN_FAILD.
        Facebook.login();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        Facebook.login();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "network"));
        signIn("token-nobody");
        assertEquals(Arrays.asList(GameEvent.FB_LOGIN_FAILD, GameEvent.FB_LOGIN_FAILD, GameEvent.FB_LOGIN_FAILD),
                ShadowGameEvent.events);
    }

    @Test
    public void firstShareSignsInThenShowsTheStoredContent() throws Exception {
        // Sharing while signed out starts the login screen first; once it is answered OK, the
        // share dialog must carry the stored description and link, with the title "Game".
        Facebook.share("Come and play", "http://example.com/play", "http://example.com/play.png", 7);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-ada"));
        Intent shared = answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, null);
        assertEquals("Game", shared.getStringExtra(ShareDialog.EXTRA_TITLE));
        assertEquals("Come and play", shared.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
        assertEquals("http://example.com/play", shared.getStringExtra(ShareDialog.EXTRA_URL));
        // Only the login success is recorded; the OK answer of the share dialog adds no event.
        assertEquals(Collections.singletonList(GameEvent.FB_LOGIN_SUCCESS), ShadowGameEvent.events);
    }

    @Test
    public void aShareWhoseLoginIsCancelledIsNotSharedLater() throws Exception {
        // The first share's login is cancelled; the later share dialog must show the second
        // content, not the first.
        Facebook.share("First", "http://example.com/first", "http://example.com/first.png", 7);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        Facebook.share("Second", "http://example.com/second", "http://example.com/second.png", 8);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-ada"));
        Intent shared = answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("Second", shared.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
        // Exactly two FB_LOGIN_FAILD are expected, and no FB_LOGIN_SUCCESS.
        assertEquals(Arrays.asList(GameEvent.FB_LOGIN_FAILD, GameEvent.FB_LOGIN_FAILD), ShadowGameEvent.events);
    }

    @Test
    public void phoneSignInKeepsPhoneAndAccountOrCancels() throws Exception {
        // The OK answer's phone and account id extras must be readable afterwards; the cancelled
        // second attempt goes down AppActivity.phoneLogin's non-OK branch, which sends
        // SNS_LOGIN_CANCELLED.
        Facebook.LoginWithPhone();
        answer(AppActivity.ACTION_PHONE_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra(AppActivity.EXTRA_PHONE, "+15550100").putExtra(AppActivity.EXTRA_ACCOUNT_ID, "acc-7"));
        assertEquals("+15550100", Facebook.getPhone());
        assertEquals("acc-7", Facebook.getAccountId());
        Facebook.LoginWithPhone();
        answer(AppActivity.ACTION_PHONE_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(GameEvent.SNS_LOGIN_OK, GameEvent.SNS_LOGIN_CANCELLED), ShadowGameEvent.events);
    }

    @Test
    public void userInfoOnlyWhileLoggedInAndLogoutSignsOut() throws Exception {
        // While signed in, sendGetUserInfo records SNS_GET_INFO_OK, and a repeat login records
        // FB_LOGIN_SUCCESS again without starting a screen.
        signIn("token-ada");
        new Facebook().sendGetUserInfo();
        Facebook.login();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the repeat login started no login screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After logout, sendGetUserInfo adds nothing, so the list keeps its three events, and
        // LoginManager holds no access token.
        Facebook.logout();
        new Facebook().sendGetUserInfo();
        assertEquals(Arrays.asList(GameEvent.FB_LOGIN_SUCCESS, GameEvent.SNS_GET_INFO_OK, GameEvent.FB_LOGIN_SUCCESS),
                ShadowGameEvent.events);
        assertNull(LoginManager.getInstance().getAccessToken());
        // With the token gone, login starts the login screen again; answer() fails if no such
        // screen was started.
        Facebook.login();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
    }
}
