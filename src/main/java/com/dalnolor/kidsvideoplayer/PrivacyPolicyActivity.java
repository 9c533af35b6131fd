package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a privacy policy: the address in the intent's data, else the app's own policy. */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_privacy_policy);
        Uri address = getIntent().getData();
        WebView webView = findViewById(ResourceIds.webViewPrivacyPolicy);
        webView.loadUrl(address != null ? address.toString() : getString(StringResources.AboutPrivacyPolicyUrl));
    }
}
