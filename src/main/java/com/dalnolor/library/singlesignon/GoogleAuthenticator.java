/*
 * Runs Google sign-in and exchanges the resulting Google ID token for a Firebase credential.
 * signIn launches the Google account picker through the fragment, and the host fragment must pass
 * its onActivityResult calls here. On success this calls firebaseAuthWithGoogle, whose completion
 * notifies the listener. The listener is held only weakly, so notifications are dropped once it
 * has been collected. The fragment must be attached when the constructor runs, because setup reads
 * its activity.
 */
package com.dalnolor.library.singlesignon;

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

class GoogleAuthenticator {
    /**
     * Request code that tags the sign-in activity launch; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int RC_SIGN_IN = 9987;

    /**
     * Weak reference, so this object does not keep the listening fragment alive; every notify
     * helper checks it for null.
     */
    private WeakReference<Listener> listener;
    private Fragment fragment;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    GoogleAuthenticator(Fragment f, Listener listener) {
        this.fragment = f;
        this.listener = new WeakReference<>(listener);
        setup();
    }

    private void setup() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SingleSignOnConfig.parentAppValue)
                .requestEmail()
                .build();
        // Requesting the ID token in these options is what makes account.getIdToken() available
        // for the Firebase credential later.
        mGoogleSignInClient = GoogleSignIn.getClient(fragment.getActivity(), gso);

        // Initialises Firebase instance.
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Returns true only when the code matches, the result is OK and the account is obtained. A
     * cancelled picker or an ApiException returns false so the caller can fall through to its own
     * handling, and an ApiException is also reported through userSignInFailed.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
                result = true;
            } catch (ApiException ex) {
                userSignInFailed(ex);
            }
        }
        return result;
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        onProgress(true);

        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            userSignedIn(user);
                        } else {
                            // On failure the exception is reported first and then a null user, so
                            // the listener sees both before progress is hidden.
                            userSignInFailed(task.getException());
                            userSignedIn(null);
                        }
                        onProgress(false);
                    }
                });
    }

    public void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Launched through the fragment, so the result arrives in the fragment's onActivityResult,
        // which must forward it here.
        fragment.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        // Firebase sign-out happens at once, but the listener hears of the null user only after
        // the Google client has also signed out.
        mAuth.signOut();
        // Google sign out
        mGoogleSignInClient.signOut().addOnCompleteListener(fragment.getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        userSignedIn(null);
                    }
                });
    }

    @Nullable
    public FirebaseUser getLoggedInUser() {
        return mAuth.getCurrentUser();
    }

    public void revokeAccess() {
        // Besides signing out, this revokes the app's access to the Google account; the null user
        // is reported once revocation completes.
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(fragment.getActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                userSignedIn(null);
                            }
                        });
    }

    private void userSignedIn(FirebaseUser user) {
        Listener l = listener.get();
        if (l != null) {
            if (user != null) {
                l.userSignedIn(user);
            } else {
                l.userSignedIn(null);
            }
        }
    }

    private void onProgress(boolean shown) {
        Listener l = listener.get();
        if (l != null) {
            l.onProgress(shown);
        }
    }

    private void userSignInFailed(Exception exception) {
        Listener l = listener.get();
        if (l != null) {
            l.userSignedInFailed(exception);
        }
    }

    interface Listener {
        void onProgress(boolean shown);

        void userSignedIn(@Nullable FirebaseUser user);

        void userSignedInFailed(@Nullable Exception exception);
    }
}
