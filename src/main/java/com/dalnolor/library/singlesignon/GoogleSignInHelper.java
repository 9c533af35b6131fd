/*
 * Runs Google Sign-In and exchanges the resulting ID token for a Firebase credential, reporting to
 * a GoogleSignInCallback. The flow is: startSignIn launches the Google intent, the fragment
 * forwards its activity result to handleActivityResult, and firebaseAuthWithGoogle signs in to
 * Firebase. Completion delivers a user or an error, then clears loading. The callback is held
 * weakly, so every notification first checks that it still exists.
 */
package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;

/**
 * Helper class to handle Google Sign-In and Firebase Authentication
 * with a Callback-based architecture to trigger logic in the parent fragment.
 */
class GoogleSignInHelper {
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth mAuth;
    private Fragment fragment;
    /**
     * A raw WeakReference that is cast back to GoogleSignInCallback on each read. If the callback
     * has been collected, notifications are silently dropped.
     */
    private WeakReference callbackRef;

    /**
     * Interface to communicate results back to the parent Fragment.
     */
    interface GoogleSignInCallback {
        void setLoading(boolean isLoading);
        void onAuthSuccess(FirebaseUser user);
        void onAuthError(Exception e);
    }

    /**
     * Must be called while the fragment is attached, because initClients builds the Google client
     * from its activity.
     */
    GoogleSignInHelper(Fragment fragment, GoogleSignInCallback callback) {
        this.fragment = fragment;
        this.callbackRef = new WeakReference<>(callback);
        initClients();
    }

    private void initClients() {
        // 1. Configure Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SingleSignOnConfig.parentAppValue)
                .requestEmail()
                .build();

        // The options request an ID token for the configured SingleSignOnConfig value plus the
        // email address. The ID token is what firebaseAuthWithGoogle turns into a credential.
        googleSignInClient = GoogleSignIn.getClient(fragment.getActivity(), gso);

        // 2. Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Triggers the Google Sign-In Intent flow.
     */
    public void startSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 9987 must match the check in handleActivityResult, or the result will not
        // be recognised.
        fragment.startActivityForResult(signInIntent, 9987);
    }

    /**
     * Checks if the incoming activity result belongs to this helper.
     * @return true if a successful Google Sign In result was handled, false otherwise.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another code, and canceled results with this code, return false without
        // notifying anything, so the fragment passes them to its super method.
        if (requestCode == 9987 && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in failed, which sends control to
                // the catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
                return true;
            } catch (ApiException e) {
                notifyError(e);
                // The error has already been reported, but false still tells the fragment to run
                // its default result handling.
                return false;
            }
        }
        return false;
    }

    private void notifyLoading(boolean isLoading) {
        GoogleSignInCallback callback = (GoogleSignInCallback) callbackRef.get();
        if (callback != null) {
            callback.setLoading(isLoading);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        notifyLoading(true);
        // Only the Google ID token is used. The access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            // The error is reported first, then a null user, so the callback sees
                            // both on a failed Firebase sign-in.
                            notifyError(task.getException());
                            notifyUser(null);
                        }
                        // Cleared after the outcome is delivered on both paths.
                        notifyLoading(false);
                    }
                });
    }

    private void notifyUser(FirebaseUser user) {
        GoogleSignInCallback callback = (GoogleSignInCallback) callbackRef.get();
        if (callback != null) {
            // Both branches call onAuthSuccess, so a null user reaches the callback as
            // onAuthSuccess(null).
            if (user != null) {
                callback.onAuthSuccess(user);
            } else {
                callback.onAuthSuccess(null);
            }
        }
    }

    private void notifyError(Exception e) {
        GoogleSignInCallback callback = (GoogleSignInCallback) callbackRef.get();
        if (callback != null) {
            callback.onAuthError(e);
        }
    }

    public void signOut() {
        mAuth.signOut();
        // Firebase is signed out immediately. The Google client signs out asynchronously, and only
        // when that completes does the callback receive a null user.
        googleSignInClient.signOut().addOnCompleteListener(fragment.getActivity(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                notifyUser(null);
            }
        });
    }

    /**
     * Reads FirebaseAuth directly, so it reports a user signed in earlier in the same app even
     * before any flow runs here.
     */
    public FirebaseUser getCurrentUser() {
        return mAuth.getCurrentUser();
    }
}
