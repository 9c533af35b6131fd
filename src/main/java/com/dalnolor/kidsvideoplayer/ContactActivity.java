/*
 * Contact screen whose button handler, chosen by the clicked button's id, opens an email app,
 * composes an error report email containing the stored error log, opens a share sheet with the
 * store link, or starts the privacy policy screen. onCreate sets up a fullscreen layout and
 * fetches the Utility singleton, which onResume later uses.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

public class ContactActivity extends KidsVideoPlayerActivity {

    private Utility utility;

    private void setupViews() {
    }

    /**
     * The view is cast to Button before the null check, so it must be a Button. Ids other than the
     * four handled here do nothing.
     */
    public void btnClickHandler(View v) {
        Button btn = (Button) v;

        if (btn != null) {
            if (btn.getId() == ResourceIds.btnEmail) {
                // ACTION_SENDTO with a mailto: URI matches only apps that handle mailto links. If
                // there is none, startActivity throws ActivityNotFoundException and a toast is
                // shown instead.
                Intent migrateIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                migrateIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject of email");
                migrateIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Body of email");
                migrateIntent.setData(Uri.parse("mailto:" + Utility.supportEmail));
                migrateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(migrateIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ContactActivity.this, StringResources.noEmailClient, Toast.LENGTH_SHORT).show();
                }
            } else if (btn.getId() == ResourceIds.btnEmailError) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                // message/rfc822 limits the chooser to apps that accept email messages. The
                // subject template is filled with the app version, and the body is the error log
                // read from the app's files directory.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Utility.supportEmail});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(this.getResources().getString(StringResources.error_email_subject), Utility.getAppVersion(getApplicationContext())));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utility.readErrorLog(getApplicationContext().getFilesDir().getAbsolutePath()));
                try {
                    startActivity(Intent.createChooser(emailIntent, this.getResources().getString(StringResources.email_chooserTitle)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(ContactActivity.this, StringResources.noEmailClient, Toast.LENGTH_SHORT).show();
                }
            } else if (btn.getId() == ResourceIds.btnShare) {
                try {
                    Resources resources = getResources();
                    // The store URL goes on its own line after the share message. Any failure in
                    // this branch is logged rather than shown to the user.
                    String shareText = resources.getString(StringResources.app_share_message) + "\n" + Utility.getVideoPlayerStoreUrl(true);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            resources.getString(StringResources.app_share_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(intent,
                            resources.getString(StringResources.app_share_title)));
                } catch (Exception e) {
                    Utility.logException("showShareOptions:", "ContactActivity", e);
                }
            } else if (btn.getId() == ResourceIds.btnPrivacyPolicy) {
                Intent privacy = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(privacy);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try, so if any step throws, the rest, including fetching
        // utility, is skipped and the exception is logged.
        try {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(LayoutIds.contact_us);
            WindowHelper.applyInsets(this, ResourceIds.settingsLayout);

            utility = Utility.getInstance();
        } catch (Exception e) {
            Utility.logException("onCreate", "ContactActivity", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.logDebug("onDestroy", "ContactActivity");

    }

    @Override
    public void onPause() {
        super.onPause();
        Utility.logDebug("onPause", "ContactActivity");

    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.logDebug("onResume", "ContactActivity");


        setupViews();
        // Uses the utility assigned in onCreate, which runs before onResume. This call repeats on
        // every resume, including the first.
        utility.setEnabled(true);
    }

}
