// Stand-in for the Facebook SDK's FacebookException (the real SDK is not used here): an unchecked SDK failure.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
