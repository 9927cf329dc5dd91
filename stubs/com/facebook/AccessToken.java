package com.facebook;

/**
 * Stand-in for a Facebook access token: it names the user that signed in on the Facebook login
 * screen. The current one is set by a login and cleared by a logout.
 */
public final class AccessToken {
    private static AccessToken current;
    final String token;
    final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
