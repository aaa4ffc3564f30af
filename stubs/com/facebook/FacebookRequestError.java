// Stand-in for the Facebook SDK's FacebookRequestError (the real SDK is not used here): a Graph error answered by the in-memory graph.
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
