/*
 * Hosts the sign-on flow and turns its outcome into an activity result. A view model holds the
 * params and the current user. Whenever the user changes, the activity swaps the fragment: the
 * method list when there is no user, a home screen when the params have home text, and otherwise
 * it finishes. finish returns the user as an extra with RESULT_OK, or resultCode when there is no
 * user.
 */
package com.dalnolor.library.singlesignon;

import com.dalnolor.kidsvideoplayer.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.auth.FirebaseUser;

public class SingleSignOnActivity extends AppCompatActivity {

    /**
     * Stays canceled unless a fragment changes it, as the forgot-password button does by setting
     * 2. It is reported only when no user is stored.
     */
    int resultCode = Activity.RESULT_CANCELED;
    SingleSignOnState viewModel;
    Params params;

    @Override
    public void finish() {
        // The user takes priority: when one is stored, resultCode is ignored and RESULT_OK is
        // returned with the user under the "user" extra.
        FirebaseUser currentUser = (FirebaseUser) viewModel.userData.getValue();
        if (currentUser == null) {
            setResult(resultCode);
        }else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("user", currentUser);
            setResult(Activity.RESULT_OK,returnIntent);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);

        viewModel =
            new ViewModelProvider(this, new SingleSignOnViewModel.SingleSignOnViewModelFactory(getApplication()))
                .get(SingleSignOnViewModel.class).getState();


        // Params are optional. When they are absent, the view model keeps its existing params and
        // the title and image keep their layout defaults.
        params = getIntent().getParcelableExtra("extra_params");
        if (params != null) {
            viewModel.setParams(params);
        }

        setContentView(R.layout.sso_home);

        // The user is reset only on a fresh start. After recreation the stored user survives and
        // the observer rebuilds the matching screen.
        if (savedInstanceState==null) {
            viewModel.setUser(null);
        }

        viewModel.getUserData().observe(this, new Observer<FirebaseUser>() {
            @Override
            public void onChanged(FirebaseUser user) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (user==null) {
                    // A null user while the email screen is shown leaves it in place, so a failed
                    // email attempt does not send the user back to the method list.
                    if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EmailSignInFragment) {
                        return;
                    }
                    ft.replace(R.id.fragment_container,new SignInMethodsFragment());
                }else if(viewModel.getParamsData().getValue()!=null && !TextUtils.isEmpty(((Params) viewModel.getParamsData().getValue()).homeText)){
                    ft.replace(R.id.fragment_container,new SingleSignOnHomeFragment());
                }else{
                    // With a user and no home text, the flow ends here and finish returns the
                    // user.
                    finish();
                }
                // Flag 1 pops inclusively, removing the back-stack entry named "" (the email
                // screen) and everything above it before the new fragment is committed.
                getSupportFragmentManager().popBackStack("", 1);
                ft.commit();
            }
        });
        if(params!=null && params.title!=null) {
            ((TextView) findViewById(R.id.sso_title)).setText(params.title);
        }
        if(params!=null && params.imageResId!=0) {
            ((ImageView) findViewById(R.id.sso_imageView)).setImageResource(params.imageResId);
        }
    }


}
