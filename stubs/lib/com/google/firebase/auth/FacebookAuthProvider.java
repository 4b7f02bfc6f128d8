// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Authentication, not served here).
package com.google.firebase.auth;

/**
 * Makes the Firebase credential for a Facebook access token.
 */
public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com");
    }
}
