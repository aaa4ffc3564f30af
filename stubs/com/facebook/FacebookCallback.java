// Stand-in for the Facebook SDK's FacebookCallback (the real SDK is not used here): the outcome of a login, dialog or share.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
