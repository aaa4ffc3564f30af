// Stand-in for the Facebook SDK's LoginResult (the real SDK is not used here): the success value of a login; the new token is current.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
