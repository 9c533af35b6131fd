/*
 * Email/password form that validates its input locally and then signs in or creates an account
 * through EmailPasswordAuthenticator. The starting email comes from the fragment arguments or,
 * failing that, from the shared sign-on params. It is pre-filled and decides which of the two
 * buttons acts as sign-in. Progress callbacks dim the form, a successful user is stored in the
 * sign-on state, and the forgot-password button finishes the host activity with a result code.
 */
package com.dalnolor.library.singlesignon;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.kidsvideoplayer.R;

public class ManualSignInFragment extends SingleSignOnBaseFragment implements EmailPasswordAuthenticator.Listener {

    private String email;
    private TextInputEditText emailEditText;
    private TextInputEditText passwordEditText;
    private EmailPasswordAuthenticator emailPasswordAuthenticator;
    private View content;
    private View progress;

    /**
     * Factory that puts a known email in the arguments; onCreate prefers it over the params value,
     * and a null email falls back to params.
     */
    public static ManualSignInFragment manualSignInFragment(String email) {
        ManualSignInFragment fragment = new ManualSignInFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: without an email argument, params must already hold a value when this
        // fragment is created, since getValue() is dereferenced directly.
        String argEmail = getArguments() != null ? getArguments().getString("email") : null;
        this.email = argEmail != null ? argEmail : getSignOnState().getParamsData().getValue().email;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_manual_sign_in, container, false);
        emailEditText = view.findViewById(R.id.sso_email_address);
        passwordEditText = view.findViewById(R.id.sso_password);
        progress = view.findViewById(R.id.sso_progress);
        content = view.findViewById(R.id.sso_content);

        View.OnClickListener signIn = new View.OnClickListener() {
            public void onClick(View v) {
                if (validateForm()) {
                    emailPasswordAuthenticator.signIn(emailEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        };

        View.OnClickListener signUp = new View.OnClickListener() {
            public void onClick(View v) {
                if (validateForm()) {
                    emailPasswordAuthenticator.createAccount(emailEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        };
        emailEditText.setText(email);
        int primaryButtonId = 0;
        int secondaryButtonId = 0;
        // With no known email, button 1 is sign-in and button 2 is sign-up; with an email
        // pre-filled the roles swap and sign-in moves to button 2. For example, an empty email
        // puts sign_in on button 1.
        if (TextUtils.isEmpty(email)) {
            primaryButtonId = R.id.sso_manual_sign_in_button_1;
            secondaryButtonId = R.id.sso_manual_sign_in_button_2;
        } else {
            primaryButtonId = R.id.sso_manual_sign_in_button_2;
            secondaryButtonId = R.id.sso_manual_sign_in_button_1;
        }
        Button primaryButton = view.findViewById(primaryButtonId);
        Button secondaryButton = view.findViewById(secondaryButtonId);

        primaryButton.setText(R.string.sign_in);
        primaryButton.setOnClickListener(signIn);
        secondaryButton.setText(R.string.sign_up);
        secondaryButton.setOnClickListener(signUp);

        View forgotPasswordButton = view.findViewById(R.id.sso_forgot_password_btn);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the host activity's resultCode to 2 and closes it; the cast assumes the
                // host is SingleSignOnActivity.
                SingleSignOnActivity activity = ((SingleSignOnActivity) getActivity());
                activity.resultCode = 2;
                activity.finish();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built once the activity exists; its signIn and createAccount calls register their
        // callbacks against the fragment's activity.
        emailPasswordAuthenticator = new EmailPasswordAuthenticator(this, this);

    }


    /**
     * Checks both fields on every call, even when the email has already failed, so each field
     * shows its own error at once.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.required));
            valid = false;
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError(null);
        } else {
            emailEditText.setError(getString(R.string.invalid));
            valid = false;
        }

        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.required));
            valid = false;
        } else if (password.length() < 6) {
            passwordEditText.setError(getString(R.string.invalid));
            valid = false;
        } else {
            passwordEditText.setError(null);
        }

        return valid;
    }

    @Override
    public void onProgress(boolean shown) {
        if (shown) {
            progress.setVisibility(View.VISIBLE);
            // Dims the form to half opacity while a request runs.
            content.setAlpha(0.5f);
        } else {
            progress.setVisibility(View.GONE);
            content.setAlpha(1.0f);
        }
    }

    @Override
    public void userSignedIn(FirebaseUser user) {
        // A null user, sent after a failed attempt, is ignored so that it does not clear a user
        // already in the sign-on state.
        if (getSignOnState() != null && user != null) {
            getSignOnState().setUser(user);
        }
    }

    @Override
    public void userSignedInFailed(Exception exception) {
        Toast.makeText(getContext(), getString(R.string.sso_google_failed) + "\n" + exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
