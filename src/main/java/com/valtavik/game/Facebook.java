/*
 * Bridges Facebook login and link sharing to the game, keeping the logged-in profile in static
 * fields and reporting outcomes to Lua through GameEvent. initfbLogin must run first with the
 * activity's CallbackManager. Its success handler creates the share dialog through initfbShare,
 * then either shows a share that was waiting for login or fetches the profile and avatar. A share
 * that finds no dialog stores its content and starts a login, and the login success path then
 * shows it. Every Facebook login and share outcome goes through callbackHandle into callBackToLua.
 */
package com.valtavik.game;

import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tao.texaspoker2.AppActivity;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    /**
     * Profile cache filled by the Graph request in the login success path; it stays empty until
     * then and logout does not clear it.
     */
    private static String facebookId = "";
    private static String name_ = "";
    private static int gender_ = 2;
    private static String avatarURL_ = "";

    /**
     * Set only by setPhoneAndAccount and kept apart from the Facebook profile fields.
     */
    private static String PhoneNumber = "";
    private static String AccountID   = "";

    /**
     * Becomes true only after the profile and the avatar URL were both fetched; from then on
     * login() answers from the cache without contacting Facebook.
     */
    private static boolean isLogin_ = false;
    private static String TAG="Facebook";
    /**
     * Created once by initfbShare after the first successful login; share() reads null here as no
     * login having happened yet.
     */
    private static ShareDialog fbShareDialog = null;
    /**
     * A share waiting for a login. share() builds it only when none is pending, so the login
     * success path can call share with nulls and still show the original content; it is cleared
     * after showing, and on login error or cancel.
     */
    private static ShareLinkContent shareLinkContent = null;
    /**
     * Only stored by share() and passed back to it when a pending share is resumed.
     */
    private static int LuaCallBack = 0;

    public static String getPhone() {
        return PhoneNumber;
    }

    public static String getAccountId() {
        return AccountID;
    }

    public int getSex() {
        return gender_;
    }

    public static String getAvatarURL() {
        return avatarURL_;
    }

    /**
     * Stores the phone login's values and signals SNS_LOGIN_OK directly instead of going through
     * callbackHandle.
     */
    public static void setPhoneAndAccount(String phone, String id) {
        PhoneNumber = phone;
        AccountID   = id;
        //lua event
        GameEvent.send(GameEvent.SNS_LOGIN_OK);
    }

    public static String getUID() {
        return facebookId;
    }

    public static String getName() {
        return name_;
    }

    /**
     * After a completed login, a repeat call reports success at once with the cached profile.
     * Otherwise the SDK login is posted to the activity's handler, so this returns before login
     * finishes and the outcome arrives later in the callback registered by initfbLogin.
     */
    public static void login() {
        if(isLogin_) {
            callbackHandle(T_LOGINOK);
        } else {
            AppActivity.activity.getHandler().post(new Runnable(){
                public void run(){
                    LoginManager.getInstance().logInWithReadPermissions(AppActivity.activity, Arrays.asList("public_profile"));
                }
            });
        }
    }

    /**
     * Runs the activity's phone login on its handler thread.
     */
    public static void LoginWithPhone() {
        AppActivity.activity.getHandler().post(new Runnable(){
            public void run(){
                AppActivity.activity.phoneLogin();
            }
        });
    }

    public static void initfbLogin(final CallbackManager callback){
        Log.i(TAG,"initfbLogin");

        LoginManager.getInstance().registerCallback(callback, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Creates the share dialog, so it exists from the first successful login on; later
                // calls keep the existing dialog.
                Facebook.initfbShare(callback);
                // A share that started this login is resumed instead of fetching the profile, so
                // isLogin_ is left unchanged and no login success is reported; the null arguments
                // are ignored because the pending content is reused.
                if(shareLinkContent != null)
                    share(null, null, null, LuaCallBack);
                else {
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object,
                                                        GraphResponse response) {
                                    try {
                                        // A non-200 Graph answer ends the login as T_FAIL, and the
                                        // profile fields keep their earlier values.
                                        if (response.getConnection().getResponseCode() != HttpURLConnection.HTTP_OK) {
                                            callbackHandle(T_FAIL);
                                            return;
                                        }
                                        facebookId = object.getString("id");
                                        name_ = object.getString("name");

                                        URL profile_pic = null;
                                        try {
                                            // If this URL cannot be built, profile_pic stays null,
                                            // openConnection below throws, and the outer catch
                                            // reports T_FAIL.
                                            profile_pic = new URL(
                                                    "http://graph.facebook.com/" + facebookId + "/picture?type=large");
                                            Log.i(TAG, "" + profile_pic);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }



                                        // Relaxes StrictMode for this thread so the blocking
                                        // connection below is not rejected when this callback runs
                                        // on the main thread; the relaxed policy stays in force
                                        // afterwards.
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        HttpURLConnection urlConn = (HttpURLConnection) profile_pic.openConnection();
                                        urlConn.setConnectTimeout(5000);
                                        urlConn.connect();
                                        int responseCode = urlConn.getResponseCode();
                                        Log.i(TAG, "responseCode: " + responseCode);
                                        // Only a 302 answer is accepted, and its Location header,
                                        // not the image itself, is kept as the avatar URL. Any
                                        // other status, including 200, fails the whole login.
                                        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                                            callbackHandle(T_FAIL);
                                            return;
                                        }
                                        avatarURL_ = urlConn.getHeaderField("Location");
                                        Log.e(TAG, "avatarURL_ =" + avatarURL_);
                                    } catch (JSONException e) {
                                        callbackHandle(T_FAIL);
                                        e.printStackTrace();
                                        return;
                                    } catch (Exception e) {
                                        callbackHandle(T_FAIL);
                                        e.printStackTrace();
                                        return;
                                    }
                                    // Reached only when id, name and avatar were all read. The
                                    // flag and the success report come last, so a failed step
                                    // never marks the user as logged in.
                                    isLogin_ = true;
                                    callbackHandle(T_LOGINOK);
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Of the requested fields, the callback reads only id and name.
                    parameters.putString("fields", "id,name,email,gender, birthday");
                    request.setParameters(parameters);
                    // Runs asynchronously, so onSuccess returns before the profile arrives.
                    request.executeAsync();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "onError" + error.toString());
                // A share that was waiting for this login is dropped, so the next login fetches the
                // profile and the next share takes its own content.
                shareLinkContent = null;
                callbackHandle(T_ERROR);
            }

            @Override
            public void onCancel() {
                shareLinkContent = null;
                callbackHandle(T_CANCEL);
            }
        });
    }

    /**
     * Registers the dialog and its result callback once, against the same CallbackManager as
     * login. A share success maps to the same result string as a login success but carries no
     * profile fields.
     */
    public static void initfbShare(final CallbackManager callback) {
        if(fbShareDialog == null) {
            fbShareDialog = new ShareDialog(AppActivity.activity);
            fbShareDialog.registerCallback(callback, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    callbackHandle(T_CANCEL);
                }

                @Override
                public void onError(FacebookException error) {
                    callbackHandle(T_ERROR);
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    callbackHandle(T_SHAREOK);
                }
            });
        }
    }
    /**
     * Reports T_ERROR when the SDK cannot show a link share. Otherwise it builds content from the
     * arguments only if no share is pending, and without a dialog it starts a login. Example: a
     * call before any login builds the content and calls login(); onSuccess then calls share(null,
     * null, null, LuaCallBack), which finds the content set, shows it and clears it.
     */
    public static void share(String text, String url, String imageurl, int callback) {

        Log.i("share","share");
        LuaCallBack = callback;
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            if(shareLinkContent == null) {
                Log.i("share","share1");
                String title = ApplicationUtil.getApplicationName();
                shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentUrl(Uri.parse(url))
                        .setImageUrl(Uri.parse(imageurl))
                        .setContentDescription(text)
                        .build();
            }
            if(fbShareDialog == null)
                login();
            else {
                fbShareDialog.show(shareLinkContent);
                shareLinkContent = null;
            }
        }else {
            callbackHandle(T_ERROR);
        }
    }

    /**
     * Signals only while the login flag is set, and sends no data with the event.
     */
    public void sendGetUserInfo() {
        if(isLogin_)
            GameEvent.send(GameEvent.SNS_GET_INFO_OK);
    }
    /**
     * Resets only the SDK session and the flag; the cached profile, the share dialog and any
     * pending share remain.
     */
    public static void logout() {
        LoginManager.getInstance().logOut();
        isLogin_ = false;
    }

    /**
     * Outcome codes passed to callbackHandle from the login, Graph and share callbacks.
     */
    static private final int T_LOGINOK = 0;
    static private final int T_SHAREOK = 1;
    static private final int T_ERROR   = 2;
    static private final int T_FAIL    = 3;
    static private final int T_CANCEL  = 4;

    /**
     * Builds a JSON result from an outcome code: success, fail, error or cancel, and an empty
     * string for an unknown code. Only a login success adds uid, name, sex and avatar, so those
     * reflect the last completed profile fetch.
     */
    protected static void callbackHandle(int type) {
        JSONObject param = new JSONObject();
        String result = "";
        switch(type) {
            case T_LOGINOK:
            case T_SHAREOK:
                result = "success";
                break;
            case T_FAIL:
                result = "fail";
                break;
            case T_ERROR:
                result = "error";
                break;
            case T_CANCEL:
                result = "cancel";
                break;
        }
        Log.i(TAG, result);

        try {
            param.put("result", result);
            if (type == T_LOGINOK) {
                param.put("uid",    facebookId);
                param.put("name",   name_);
                param.put("sex",    2);
                param.put("avatar", avatarURL_);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToLua(param);
    }


    /**
     * Turns the JSON result into one of two GameEvent codes. It reads only the result field, so
     * the profile fields added by callbackHandle do not reach Lua from here.
     */
    protected static void callBackToLua(JSONObject param) {
        if(param.optString("result") == "success")
            GameEvent.send(GameEvent.FB_LOGIN_SUCCESS);
        else
            GameEvent.send(GameEvent.FB_LOGIN_FAILD);
    }
}
