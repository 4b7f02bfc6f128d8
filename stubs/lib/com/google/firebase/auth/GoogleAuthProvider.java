// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Authentication, not served here).
package com.google.firebase.auth;

/**
 * Makes the Firebase credential for a Google ID token.
 */
public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
