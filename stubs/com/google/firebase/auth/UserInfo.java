/*
 * STAND-IN for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
 * serves; a sign-in service is not rebuilt. Only the members that the app calls. Accounts live in
 * this process only: an email account is created once and signed in with its password; a Google
 * credential signs in the Google account that it names.
 */
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();

    String getEmail();
}
