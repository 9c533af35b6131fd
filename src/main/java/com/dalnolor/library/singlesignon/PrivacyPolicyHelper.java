/*
 * Shows a privacy policy in a dialog with an embedded WebView. showPrivacyPolicy builds that
 * dialog from createPrivacyPolicyDialog, makes it full screen and shows it. The WebView loads the
 * given URL with a translation fragment for the device language. A separate progress dialog covers
 * the page load until it finishes, and load errors appear as a toast plus an error alert.
 * readPrivacyPolicy reads a bundled text asset, with empty text as the fallback.
 */
package com.dalnolor.library.singlesignon;

import com.dalnolor.kidsvideoplayer.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

abstract class PrivacyPolicyHelper {
    /**
     * Closes the stream if there is one and ignores any IOException raised while closing, so
     * cleanup in a finally block cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Builds and returns the dialog builder without showing it. The progress dialog, however, is
     * shown right away. Any exception during setup is printed and null is returned, so callers
     * must allow for null.
     */
    public static AlertDialog.Builder createPrivacyPolicyDialog(final Activity activity, String url) {
        try {
            // A second builder reserved for the error alert. Each WebView error sets its title,
            // message and button again and shows a new alert.
            final AlertDialog.Builder ad_err = new AlertDialog.Builder(activity);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.cancel();
                }
            });
            builder.setTitle(R.string.privacy_policy);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout frame = (RelativeLayout) inflater.inflate(R.layout.sso_web_dialog, null, false);
            final ProgressBar progressBar = (ProgressBar) frame.findViewById(R.id.progressBar);
            // Shown immediately and dismissed only in onPageFinished, so it covers the screen
            // until the first page finishes loading.
            final ProgressDialog dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.loading));
            WebView wv = (WebView) frame.findViewById(R.id.sso_webview);
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // Hides the inline progress bar once loading passes 90 percent. For example, a
                    // callback with 95 hides it, while one with 90 does not.
                    if (progress > 90 && progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i("PrivacyPolicy", "Finished loading URL: " + url);
                    // The dismiss only runs while the dialog is still showing, and any exception
                    // from it is caught, so a page-finished callback arriving late does not crash.
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    Log.e("PrivacyPolicy", "Error: " + description);
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();

                    ad_err.setTitle(R.string.error);
                    ad_err.setMessage(description);
                    ad_err.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    ad_err.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded inside the same WebView, and returning true stops the
                    // system from opening it elsewhere.
                    view.loadUrl(url);
                    return true;
                }
            });
            wv.getSettings().setDomStorageEnabled(true);
            // 4 * 1024 * 1024 = 4,194,304 bytes of application cache.
            wv.getSettings().setAppCacheMaxSize(4 * 1024 * 1024);
            wv.getSettings().setAllowFileAccess(true);
            wv.getSettings().setAppCacheEnabled(true);
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // Appends a translation fragment in the device's language code. For example, a URL
            // ending in "/policy" on a device set to German becomes ".../policy/#googtrans(de)".
            url = Uri.parse(url + "/#googtrans(" + Locale.getDefault().getLanguage() + ")").toString();
            wv.loadUrl(url);
            builder.setView(frame);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            return builder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the "PrivacyPolicy" asset line by line and ends every line with '\n'. If the asset
     * cannot be opened or read, it returns an empty string. The reader is closed in every case.
     */
    private static CharSequence readPrivacyPolicy(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("PrivacyPolicy")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Returns true on every path, including when an exception is caught.
     */
    static boolean showPrivacyPolicy(final Activity activity, String url) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.privacy_policy);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(readPrivacyPolicy(activity));
            // If createPrivacyPolicyDialog returns null, calling create() throws. The catch below
            // absorbs that, so no dialog appears.
            Dialog dialog = createPrivacyPolicyDialog(activity, url).create();
            // Makes the policy dialog's window full screen before it is shown.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
            return true;
        } catch (Exception e) {

        }
        return true;
    }
}
