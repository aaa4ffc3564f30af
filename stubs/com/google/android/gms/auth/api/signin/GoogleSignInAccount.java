// Stand-in for Google Sign-In's GoogleSignInAccount (Play services are not available here): a plain account value.
// Hooks:
//   public GoogleSignInAccount(String id, String email, Uri photoUrl)  the account a test lets the sign-in screen return
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
