/*
 * Email/password screen of the sign-on flow. Input is checked locally first. A valid sign-in or
 * sign-up click is then passed to an EmailAuthHelper, which reports back through setLoading and
 * onAuthSuccess. A returned user is stored in the shared sign-on state, and the activity reacts to
 * that change. An email preset in the params is filled in and also decides which of the two layout
 * buttons acts as sign-in.
 */
package com.dalnolor.library.singlesignon;

import com.dalnolor.kidsvideoplayer.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;

public class EmailSignInFragment extends SingleSignOnBaseFragment implements EmailAuthHelper.EmailAuthCallback{

    private TextInputEditText emailField;
    private TextInputEditText passwordField;
    private View progressView;
    private View contentView;
    private EmailAuthHelper emailHelper;
    private String presetEmail;


    /**
     * Checks both fields even when the first one fails, so both error marks appear together. For
     * example, a valid email with password "abc12" (5 characters, fewer than 6) returns false,
     * clears the email error and marks the password invalid.
     */
    private boolean validateInputs() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean valid = true;

        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.required));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.invalid));
            valid = false;
        } else {
            emailField.setError(null);
        }

        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.required));
            valid = false;
        } else if (password.length() < 6) {
            passwordField.setError(getString(R.string.invalid));
            valid = false;
        } else {
            passwordField.setError(null);
        }

        return valid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper is built with this fragment as both host and callback. The click listeners
        // call it without a null check.
        emailHelper = new EmailAuthHelper(this,this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the params value to be non-null and of type Params; otherwise the cast or the
        // field access fails.
        presetEmail = ((Params) getSignOnState().getParamsData().getValue()).email;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_manual_sign_in, container, false);

        emailField = (TextInputEditText) view.findViewById(R.id.sso_email_address);
        passwordField = (TextInputEditText) view.findViewById(R.id.sso_password);
        progressView = view.findViewById(R.id.sso_progress);
        contentView = view.findViewById(R.id.sso_content);

        View.OnClickListener onSignInListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    emailHelper.signIn(emailField.getText().toString(),passwordField.getText().toString());
                }
            }
        };

        View.OnClickListener onSignUpListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    emailHelper.createAccount(emailField.getText().toString(),passwordField.getText().toString());
                }

            }
        };
        // The preset email is placed in the field before the buttons are wired, so the user only
        // has to type a password.
        emailField.setText(presetEmail);
        int id1 = R.id.sso_manual_sign_in_button_1;
        int id2 = R.id.sso_manual_sign_in_button_2;
        // With no preset email, button 1 signs in and button 2 signs up. With a preset email the
        // roles swap: button 2 signs in and button 1 signs up.
        if(!TextUtils.isEmpty(presetEmail)){
            id1 = R.id.sso_manual_sign_in_button_2;
            id2 = R.id.sso_manual_sign_in_button_1;
        }

        Button signupButton = (Button) view.findViewById(id2);
        Button signinButton = (Button) view.findViewById(id1);
        signinButton.setText(R.string.sign_in);
        signinButton.setOnClickListener(onSignInListener);

        signupButton.setText(R.string.sign_up);
        signupButton.setOnClickListener(onSignUpListener);

        view.findViewById(R.id.sso_forgot_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets result code 2 before finishing. The activity's finish reports that code
                // only when no user is stored.
                SingleSignOnActivity act = ((SingleSignOnActivity)getActivity());
                act.resultCode = 2;
                act.finish();
            }
        });
        return view;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Shows the progress view and dims the content to half opacity while a request runs. Both
        // are restored when loading ends.
        if (isLoading) {
            progressView.setVisibility(View.VISIBLE);
            contentView.setAlpha(0.5f);
        } else {
            progressView.setVisibility(View.GONE);
            contentView.setAlpha(1.0f);
        }
    }

    @Override
    public void onAuthSuccess(FirebaseUser user) {
        // Only a non-null user is stored. A failed attempt leaves the state unchanged, so this
        // screen stays visible.
        if (getSignOnState()!=null && user!=null) {
            getSignOnState().setUser(user);
        }
    }
}
