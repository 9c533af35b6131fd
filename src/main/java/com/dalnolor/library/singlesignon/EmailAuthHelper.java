/*
 * Runs Firebase email/password sign-in and account creation for a fragment and reports back
 * through an EmailAuthCallback. Each public call first turns loading on, then starts an
 * asynchronous Firebase task. When the task completes, the helper shows a toast on failure, passes
 * the user (or null) to onAuthSuccess, and then turns loading off. The fragment must be attached
 * while these calls run, because the listener is registered on its activity and the toasts use its
 * context.
 */
package com.dalnolor.library.singlesignon;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

/**
 * Helper class to handle Firebase Email/Password Authentication operations
 * specifically for Sign-In and Account Creation flows.
 */
class EmailAuthHelper {

    /**
     * Obtained once from FirebaseAuth.getInstance() in the constructor. The success branches read
     * the signed-in user from it.
     */
    private FirebaseAuth mAuth;
    private Fragment fragment;
    /**
     * Held strongly, so the callback stays reachable for as long as this helper is.
     */
    private EmailAuthCallback callback;

    /**
     * Interface to communicate results back to the Fragment.
     */
    interface EmailAuthCallback {
        void setLoading(boolean isLoading);
        void onAuthSuccess(FirebaseUser user);
    }

    public EmailAuthHelper(Fragment fragment, EmailAuthCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
        initAuth();
    }

    private void initAuth() {
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Updates the UI loading state
     */
    private void notifyLoading(boolean isLoading) {
        callback.setLoading(isLoading);
    }

    /**
     * Delivers the result
     */
    private void deliverUser(FirebaseUser user) {
        // Both branches call onAuthSuccess, so the callback receives null on every failure and
        // must handle it.
        if (user != null) {
            callback.onAuthSuccess(user);
        } else {
            callback.onAuthSuccess(null);
        }
    }

    /**
     * Creates a new user account.
     */
    public void createAccount(String email, String password) {
        // Loading is switched on before the asynchronous request. It is switched off again only
        // inside the completion listener.
        notifyLoading(true);

        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // On success, the new account's user is read back from
                        // FirebaseAuth.getCurrentUser().
                        if (task.isSuccessful()) {
                            // Account created successfully
                            FirebaseUser user = mAuth.getCurrentUser();
                            deliverUser(user);
                        } else {
                            // Check if user already exists
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                // Show toast for collision
                                Toast.makeText(fragment.getContext(), "Account exists, please login again.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Generic error handling
                                Toast.makeText(fragment.getContext(), "Account creation failed, pl. try again. " + task.getException(), Toast.LENGTH_SHORT).show();
                            }
                            // Reached after either failure toast, so the callback always hears
                            // about the failed attempt.
                            deliverUser(null);
                        }
                        // Runs after the result is delivered on both paths, so the UI stays dimmed
                        // until the callback has handled the outcome.
                        notifyLoading(false);
                    }
                });
    }

    /**
     * Signs in an existing user.
     */
    public void signIn(String email, String password) {
        // Same order as createAccount: loading on, asynchronous sign-in, result delivered, loading
        // off.
        notifyLoading(true);

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // Sign in successful
                            FirebaseUser user = mAuth.getCurrentUser();
                            deliverUser(user);
                        } else {
                            // Sign in failed
                            Toast.makeText(fragment.getContext(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                            // Any sign-in failure shows the same generic toast and then delivers
                            // null.
                            deliverUser(null);
                        }
                        notifyLoading(false);
                    }
                });
    }
}
