/*
 * STAND-IN for Google Sign-In's GoogleSignInApi (com.google.android.gms:play-services-auth; a
 * sign-in service is not rebuilt): the one call made, the sign-in screen's intent (Auth holds it).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);
}
