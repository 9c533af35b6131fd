/*
 * STAND-IN for Google Sign-In (com.google.android.gms:play-services-auth); a sign-in service is
 * not rebuilt. GoogleSignInOptions and GoogleSignInAccount are the served ones. The sign-in screen
 * is Google's: its result intent carries the chosen GoogleSignInAccount under ACCOUNT_EXTRA.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
