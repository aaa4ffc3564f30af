// Stand-in for Google Sign-In's GoogleSignInOptions (Play services are not available here): which profile parts are requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * Profile is false in this stub, unlike Google Sign-In, whose default requests ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(boolean email, boolean profile) {
        this.email = email;
        this.profile = profile;
    }

    public static final class Builder {

        private boolean email;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.profile = options.profile;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile);
        }
    }
}
