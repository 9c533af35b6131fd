/*
 * STAND-IN for Google Sign-In's token call (com.google.android.gms:play-services-auth); a sign-in
 * service is not rebuilt. GoogleAccountCredential (served) asks it for an OAuth token of the
 * signed-in account: the stand-in hands out a token that names the account and scope.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
