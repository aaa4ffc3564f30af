// Stand-in for Amazon IAP's UserData (the real SDK is not served here).
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
