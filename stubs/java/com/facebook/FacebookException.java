// Stand-in for the Facebook SDK (com.facebook): a Facebook login error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
