/*
 * STAND-IN for Google Sign-In (com.google.android.gms:play-services-auth); a sign-in service is
 * not rebuilt. GoogleSignInOptions and GoogleSignInAccount are the served ones. The sign-in screen
 * is Google's: its result intent carries the chosen GoogleSignInAccount under ACCOUNT_EXTRA.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACCOUNT_EXTRA = "googleSignInAccount";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(ACCOUNT_EXTRA);
        if (account == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(account);
    }
}
