/*
 * Shows the sign-in choices: an email option that opens ManualSignInFragment, plus a Google option
 * when the sign-on params enable it. onCreateView builds the list with the email entry, and
 * onActivityCreated appends the Google entry and creates the GoogleAuthenticator, so the
 * authenticator exists only in that case. Authenticator callbacks toggle a progress overlay and
 * push the signed-in user, or null, into the shared sign-on state. Activity results go to the
 * authenticator first.
 */
package com.dalnolor.library.singlesignon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.kidsvideoplayer.R;
import model.SignInOption;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInFragment extends SingleSignOnBaseFragment implements GoogleAuthenticator.Listener {

    private static final String TAG = "GoogleSignInFragment";
    private GoogleAuthenticator googleAuthenticator;
    private View content;
    private View progress;
    /**
     * Backing list for the adapter; index 0 is always the email option, and any later index is
     * treated as Google sign-in.
     */
    private List<SignInOption> accountList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_google_sign_in, container, false);
        ListView listView = view.findViewById(R.id.list);
        content = view.findViewById(R.id.sso_content);
        progress = view.findViewById(R.id.sso_progress);
        accountList = new ArrayList<>();
        SignInOption account = new SignInOption(getResources().getString(R.string.continue_with_your_email_address), R.drawable.email_icon);

        accountList.add(account);
        // ArrayAdapter keeps this same list, so the Google entry appended later in
        // onActivityCreated is shown without a new adapter.
        listView.setAdapter(new ArrayAdapter<SignInOption>(getActivity(), R.layout.permission_item, R.id.textView, accountList) {
            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                final SignInOption currentAccount = accountList.get(position);

                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setText(currentAccount.title);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_on_surface));
                imageView.setImageResource(currentAccount.iconResId);
                // The extra view in each row is made visible only when more than one option is
                // listed.
                if (accountList.size() > 1)
                    view.findViewById(R.id.view).setVisibility(View.VISIBLE);
                // Clicks are handled on the row view itself, because the adapter reports every
                // item as disabled.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position 0 pushes the manual form onto the back stack so Back returns
                        // here; any other position starts Google sign-in, which exists only when
                        // the Google option was added.
                        if (position == 0) {
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new ManualSignInFragment()).addToBackStack("").commit();
                        } else {
                            googleAuthenticator.signIn();
                        }
                    }
                });
                return view;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        });
        View privacyBtn = view.findViewById(R.id.sso_privacy_btn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://vendor.example/remote-control-privacy-policy/";
                // Uses the default policy address unless params are loaded and carry their own
                // URL.
                if (getSignOnState().getParamsData().getValue() != null)
                    if (getSignOnState().getParamsData().getValue().privacyPolicyUrl != null)
                        url = getSignOnState().getParamsData().getValue().privacyPolicyUrl;

                PrivacyPolicyHelper.createPrivacyPolicyDialog(getActivity(), url).show();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both checks are needed: the params may not be loaded yet, and the Google option must be
        // switched on.
        if (getSignOnState().paramsData.getValue() != null && getSignOnState().paramsData.getValue().showGoogleSignIn) {
            SignInOption account = new SignInOption(getResources().getString(R.string.google_sign_in), R.drawable.googleg_standard_color_18);
            accountList.add(account);

            googleAuthenticator = new GoogleAuthenticator(this, this);
            // An existing Firebase session goes into the sign-on state at once, without launching
            // the picker.
            if (googleAuthenticator.getLoggedInUser() != null) {
                userSignedIn(googleAuthenticator.getLoggedInUser());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the authenticator handles stop here; unmatched, cancelled or failed ones go to
        // the default handling.
        if (googleAuthenticator != null && googleAuthenticator.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProgress(boolean shown) {
        if (shown) {
            progress.setVisibility(View.VISIBLE);
            // While a request runs, the content is dimmed to half opacity under the progress
            // indicator.
            content.setAlpha(0.5f);
        } else {
            progress.setVisibility(View.GONE);
            content.setAlpha(1.0f);
        }
    }

    @Override
    public void userSignedIn(FirebaseUser user) {
        if (getSignOnState() != null) {
            // Null is passed through as well, so sign-out and a failed Google sign-in clear the
            // user in the shared state.
            getSignOnState().setUser(user);
        }
    }

    @Override
    public void userSignedInFailed(Exception exception) {
        Toast.makeText(getContext(), getString(R.string.sso_email_failed) + "\n" + exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
