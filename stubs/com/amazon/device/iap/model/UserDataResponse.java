// Stand-in for Amazon IAP's UserDataResponse (the real SDK is not served here).
package com.amazon.device.iap.model;

public final class UserDataResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
