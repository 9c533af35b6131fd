/*
 * Runs Firebase email/password sign-in, account creation and sign-out, and reports each outcome to
 * a Listener. Both createAccount and signIn first report progress as shown, then on completion
 * pass the signed-in user or null to userSignedIn, then hide progress. Their completion callbacks
 * are registered against the fragment's activity, so the fragment must be attached whenever either
 * is called. Failures are shown as Toasts on the fragment's context, and the listener only
 * receives a null user.
 */
package com.dalnolor.library.singlesignon;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

class EmailPasswordAuthenticator {

    private static final int RC_SIGN_IN = 9987;
    private Fragment fragment;
    private Listener listener;
    private FirebaseAuth mAuth;

    public EmailPasswordAuthenticator(Fragment fragment, Listener listener) {
        this.fragment = fragment;
        this.listener = listener;
        setup();
    }

    private void setup() {
        mAuth = FirebaseAuth.getInstance();
    }

    public void createAccount(String email, String password) {
        onProgress(true);
        // Completion is tied to the activity's lifecycle; on success the current user is read back
        // from FirebaseAuth, not from the task result.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            userSignedIn(user);
                        } else {
                            // A collision means the email is already registered, so the user is
                            // told to log in instead; both failure branches still report a null
                            // user so the listener can reset.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                Toast.makeText(fragment.getContext(), "Account exists, please login again.",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(fragment.getContext(), "Account creation failed, pl. try again. "
                                                + task.getException(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            userSignedIn(null);
                        }

                        // Progress is hidden only after the result has been delivered, on both the
                        // success and the failure path.
                        onProgress(false);
                    }
                });
    }

    public void signIn(String email, String password) {
        onProgress(true);

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            userSignedIn(user);
                        } else {
                            Toast.makeText(fragment.getContext(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            userSignedIn(null);
                        }
                        onProgress(false);
                    }
                });
    }

    /**
     * Sign-out is synchronous here, so the listener gets the null user at once.
     */
    public void signOut() {
        mAuth.signOut();
        userSignedIn(null);
    }

    @Nullable
    public FirebaseUser getLoggedInUser() {
        return mAuth.getCurrentUser();
    }

    /**
     * Null means there is no signed-in user, whether after sign-out or a failed attempt; the
     * listener receives it unchanged.
     */
    private void userSignedIn(FirebaseUser user) {
        if (user != null) {
            listener.userSignedIn(user);
        } else {
            listener.userSignedIn(null);
        }
    }

    private void onProgress(boolean shown) {
        listener.onProgress(shown);
    }

    private void userSignInFailed(Exception exception) {
        listener.userSignedInFailed(exception);
    }

    interface Listener {
        void onProgress(boolean shown);

        void userSignedIn(@Nullable FirebaseUser user);

        void userSignedInFailed(@Nullable Exception exception);
    }
}
