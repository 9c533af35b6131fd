/*
 * Drives Google Sign-In through a Fragment and exchanges the resulting Google account for a
 * Firebase session, reporting outcomes to a weakly held Listener. The required order is signIn(),
 * which starts the Google sign-in activity with RC_SIGN_IN, and then the host forwarding its
 * onActivityResult here. A matching, successful result is turned into a Firebase credential by
 * firebaseAuthWithGoogle. signOut and revokeAccess clear Firebase at once and report a null user
 * only after the Google client task completes. Each notification goes through a helper that drops
 * the event if the listener has been collected.
 */
package com.dalnolor.kidsvideoplayer.controllers;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;

public class GoogleAuthenticator {

    /**
     * Request code that ties signIn's startActivityForResult to the check in onActivityResult;
     * both must use this same value.
     */
    private static final int RC_SIGN_IN = 9987;
    private Fragment fragment;
    private  Activity activity;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Held weakly so this object does not keep the listener alive; every notification helper
     * re-reads it and skips a null.
     */
    private WeakReference<Listener> listener;
    private String webClientId;

    public interface Listener {
        void userSignedIn(FirebaseUser user);
        void userSignedInFailed(Exception exception);
        void onProgress(boolean progress);
    }

    public GoogleAuthenticator(@NonNull Fragment fragment, GoogleAuthenticator.Listener listener, String webClientId) {
        this.fragment = fragment;
        // requireActivity throws if the fragment is not attached, so this must be constructed only
        // after attachment.
        this.activity = fragment.requireActivity();
        this.listener = new WeakReference<>(listener);
        this.webClientId = webClientId;
        setup();
    }

    private void setup() {
        // Asks for an ID token for webClientId plus the email; firebaseAuthWithGoogle needs that
        // ID token to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                                      .requestIdToken(webClientId)
                                                                      .requestEmail()
                                                                      .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Returns true only when the request code matches, the result is RESULT_OK and the account is
     * read without error. A cancelled result, another request code or an ApiException returns
     * false, and only the ApiException case notifies the listener.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
                return true;
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                userSignInFailed(e);
            }
        }
        return false;
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        onProgress(true);
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            userSignedIn(user);
                        } else {
                            userSignInFailed(task.getException());
                            // After the failure is reported, the listener also gets a null user,
                            // so it sees a signed-out state.
                            userSignedIn((FirebaseUser) null);
                        }
                        onProgress(false);
                    }
                });
    }

    public void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        fragment.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        mAuth.signOut();
        // Firebase sign-out happens at once, but the null-user notice is sent only after the
        // Google client's own sign-out task finishes, whether or not that task succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                userSignedIn((FirebaseUser) null);
            }
        });
    }

    public @Nullable FirebaseUser getLoggedInUser() {
        return mAuth.getCurrentUser();
    }

    public void revokeAccess() {
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                userSignedIn((FirebaseUser) null);
            }
        });
    }

    private void userSignedIn(FirebaseUser user) {
        Listener listenerHard = listener.get();
        if (listenerHard != null) {
            if (user != null)
                listenerHard.userSignedIn(user);
            else
                listenerHard.userSignedIn(null);
        }
    }
    private void onProgress(boolean inProgress) {
        Listener listenerHard = listener.get();
        if (listenerHard != null) {
            listenerHard.onProgress(inProgress);
        }
    }
    private void userSignInFailed(Exception ex) {
        Listener listenerHard = listener.get();
        if (listenerHard != null)
            listenerHard.userSignedInFailed(ex);
    }
}
