// Stand-in for the Facebook SDK's LoginResult (Facebook is a sign-in service, not rebuilt here).
package com.facebook.login;

public class LoginResult {
    /**
     * A String here, not the SDK's AccessToken.
     */
    private final String accessToken;

    LoginResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
