/*
 * Wraps Firebase email/password authentication for one Activity and reports outcomes to a Listener
 * given at construction. createAccount and signIn each raise onProgress(true) and start an
 * asynchronous Firebase task. On completion the task either hands the current FirebaseUser to
 * userSignedIn, or shows a Snackbar and passes the task's exception to userSignedInFailed, and it
 * then calls onProgress(false). signOut is synchronous and reports a null user through the same
 * userSignedIn callback, so a listener treats null as signed out. The Listener is held by a strong
 * reference.
 */
package com.dalnolor.kidsvideoplayer.controllers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.kidsvideoplayer.R;

public class EmailPasswordAuthenticator {

    /**
     * Shared Firebase instance, set by setup() during construction so that every public method can
     * use it.
     */
    private FirebaseAuth mAuth;
    private Activity activity;
    private Listener listener;

    /**
     * Callback contract: userSignedIn receives null after sign-out, and onProgress brackets each
     * Firebase call with true and then false.
     */
    public interface Listener {
        void userSignedIn(FirebaseUser user);

        void userSignedInFailed(Exception exception);
        void onProgress(boolean progress);
    }

    public EmailPasswordAuthenticator(Activity activity,
                                      EmailPasswordAuthenticator.Listener listener) {
        this.activity = activity;
        this.listener = listener;
        setup();
    }

    private void setup() {
        mAuth = FirebaseAuth.getInstance();
    }

    public void createAccount(String email, String password) {
        onProgress(true);
        // The completion listener is scoped to the activity, so the Tasks API removes it when the
        // activity stops.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser user = mAuth.getCurrentUser();
                        userSignedIn(user);
                    } else {
                        // A collision means the email already has an account, which gets its own
                        // message; any other failure shows the generic creation-failed text.
                        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                            Snackbar.make(activity.findViewById(android.R.id.content),
                                    R.string.account_exists,
                                    Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(activity.findViewById(android.R.id.content),
                                    R.string.account_creation_failed,
                                    Snackbar.LENGTH_SHORT).show();
                        }
                        userSignInFailed(task.getException());
                    }
                    onProgress(false);
                });
    }


    public void signIn(String email, String password) {
        onProgress(true);
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            userSignedIn(user);
                        } else {
                            Snackbar.make(activity.findViewById(android.R.id.content),
                                                                        R.string.auth_failed,
                                                                        Snackbar.LENGTH_SHORT).show();
                            userSignInFailed(task.getException());
                        }
                        onProgress(false);
                    }
                });
    }

    public void signOut() {
        mAuth.signOut();
        // The cast selects the FirebaseUser overload; a null user tells the listener that no one
        // is signed in.
        userSignedIn((FirebaseUser) null);
    }

    public @Nullable
    FirebaseUser getLoggedInUser() {
        return mAuth.getCurrentUser();
    }

    private void userSignedIn(FirebaseUser user) {
            if (user != null)
                listener.userSignedIn(user);
            else
                listener.userSignedIn(null);
    }

    private void onProgress(boolean inProgress) {
        listener.onProgress(inProgress);
    }


    private void userSignInFailed(Exception ex) {
        listener.userSignedInFailed(ex);
    }
}
