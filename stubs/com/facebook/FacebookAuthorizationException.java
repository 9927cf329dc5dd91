package com.facebook;

/**
 * Stand-in for the Facebook SDK's error when a login is refused.
 */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
