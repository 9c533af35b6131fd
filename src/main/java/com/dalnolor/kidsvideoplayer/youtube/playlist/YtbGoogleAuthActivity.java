/*
 * Signs the user in with Google, asking for read-only YouTube access, and then trades the
 * signed-in account for an OAuth access token that it hands back to the app. onCreate opens the
 * sign-in screen. onActivityResult receives the account and fetches the token on a worker thread
 * through GoogleAccountCredential. The success and failure paths all end in returnToken, which
 * stores the token, sets the activity result, broadcasts the outcome within the app's own package
 * and finishes. A null token means failure, both in the result and in the broadcast.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.v3.YtbAccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YtbGoogleAuthActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = YtbGoogleAuthActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to pick out the sign-in screen's result.
     */
    private int REQUEST_SIGN_IN = 101;
    private ProgressDialog progressDialog = null;

    /**
     * The client is auto-managed by this activity, so it connects and disconnects with the
     * activity's lifecycle and reports connection problems to onConnectionFailed. The intent it
     * yields opens the account picker together with the consent screen for the requested scope.
     */
    private void startSignIn() {

        // Configure sign-in to also request read-only access to YouTube.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.readonly"))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with the Google Sign-In API and the options above.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Start activity to trigger Google sign in screen
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-in starts only on the first onCreate; a recreated activity waits for the result
        // of the sign-in screen already showing.
        if (savedInstanceState == null) {
            startSignIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are passed to super only and get no further handling
        // here.
        if (requestCode == REQUEST_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    Utility.logDebug(TAG,"Signed in getIdToken "+account.getIdToken());
                    final ArrayList AUDIENCES = new ArrayList<String>(2);
                    AUDIENCES.add("https://www.googleapis.com/auth/youtube.readonly");
                    // Fetch the OAuth access token off the main thread
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String scope = "https://www.googleapis.com/auth/youtube.readonly";
                                String[] sC = new String[]{scope};
                                List<String> scopeList = Arrays.asList(sC);
                                // The credential asks for the same single read-only scope as the
                                // sign-in options. It must have the signed-in account selected
                                // before getToken can ask for a token for that account.
                                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(YtbGoogleAuthActivity.this, scopeList)
                                        .setBackOff(new ExponentialBackOff());

                                credential.setSelectedAccount(account.getAccount());
                                YtbAccessToken ytbAccessToken=new YtbAccessToken();
                                // getToken blocks on network I/O. It throws GoogleAuthException or
                                // IOException, and both are turned into a null result below.
                                ytbAccessToken.setAccessToken(credential.getToken());
                                YtbGoogleAuthActivity.this.returnToken(ytbAccessToken);
                            } catch (GoogleAuthException e) {
                                // Without a token the caller is told so (RESULT_CANCELED).
                                e.printStackTrace();
                                YtbGoogleAuthActivity.this.returnToken(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                                YtbGoogleAuthActivity.this.returnToken(null);
                            }
                        }
                    }).start();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed or cancelled sign-in is logged and reported (RESULT_CANCELED).
                    Log.e(TAG, "Unable to sign in.", e);
                    // Also reached when the user backs out of the sign-in screen, so the caller
                    // always gets RESULT_CANCELED and the activity closes.
                    returnToken(null);
                }
            }).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {

                }
            });
        }
    }

    /**
     * Package-level entry that lets other classes deliver a token through returnToken, which
     * finishes the activity.
     */
    static void deliverToken(YtbGoogleAuthActivity activity, YtbAccessToken s) {
        activity.returnToken(s);
    }

    /**
     * Sends the outcome two ways: as the activity result for a caller that used
     * startActivityForResult, and as a broadcast that setPackage limits to this app's receivers.
     * Only a non-null token is saved through Utility and sent with RESULT_OK. A null token gives
     * RESULT_CANCELED, and the token extra is null.
     */
    private void returnToken(YtbAccessToken s){
        Intent intent = new Intent("ACTION_YTB_ACCESS_TOKEN");
        intent.setPackage(getPackageName());

        if (s!=null) {
            Utility.setYouTubeAccessToken(this,s.getAccessToken());
            setResult(RESULT_OK, new Intent().putExtra("KEY_YTB_ACCESS_TOKEN", s));
            intent.putExtra("KEY_YTB_ACCESS_TOKEN_RESULT", RESULT_OK);
            intent.putExtra("KEY_YTB_ACCESS_TOKEN", s);
        } else {
            setResult(RESULT_CANCELED);
            intent.putExtra("KEY_YTB_ACCESS_TOKEN_RESULT", RESULT_CANCELED);
            intent.putExtra("KEY_YTB_ACCESS_TOKEN", s);
        }
        sendBroadcast(intent);
        // The activity closes after either outcome, so it is never left showing once a result is
        // sent.
        finish();
    }
    static String getTag() {
        return TAG;
    }

    /**
     * Connection failures get no handling here. A failed sign-in is reported through the failure
     * listener in onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
