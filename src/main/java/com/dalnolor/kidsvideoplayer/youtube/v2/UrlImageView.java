/*
 * A horizontal layout holding an indeterminate progress bar and an image view, which downloads a
 * picture from a URL on a plain thread. setImageDrawable shows the spinner, hides the image and
 * starts the thread. The thread fetches the stream with URL.getContent, decodes it into the image
 * field, then sends message 0. The handler then shows the image and hides the spinner. On a
 * failure it sends message 1, which changes nothing, so the spinner stays.
 */
package com.dalnolor.kidsvideoplayer.youtube.v2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageView extends LinearLayout {
    private Drawable image;
    /**
     * The handler is built without an explicit looper, so it uses the creating thread's looper.
     * View changes therefore run on that thread instead of the download thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    imageView.setImageDrawable(image);
                    imageView.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    break;

                case 1:
                    break;
            }
            return true;
        }
    });
    private Context context;
    private ImageView imageView;

    private ProgressBar progressBar;

    public UrlImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read with a null namespace, so it must be written without a prefix, as
        // image="...", in the layout XML.
        String image = attrs.getAttributeValue(null, "image");
        if (image != null) {
            initView(context, image);
        } else {
            initView(context, null);
        }
    }

    static Handler getHandler(UrlImageView urlImageView) {
        return urlImageView.handler;
    }

    static Drawable getImage(UrlImageView urlImageView) {
        return urlImageView.image;
    }

    static ImageView getImageView(UrlImageView urlImageView) {
        return urlImageView.imageView;
    }

    static ProgressBar getProgressBar(UrlImageView urlImageView) {
        return urlImageView.progressBar;
    }

    static void setImage(UrlImageView urlImageView, Drawable image) {
        urlImageView.image = image;
    }

    static Drawable loadDrawable(final String url) throws IOException {
        return fetchDrawable(url);
    }

    private static Drawable fetchDrawable(String urlString) throws IOException {
        URL url = new URL(urlString);
        InputStream is = (InputStream) url.getContent();
        try {
            // When the data cannot be decoded, createFromStream returns null, and message 0 then
            // shows an empty image.
            Drawable d = Drawable.createFromStream(is, "name");
            return d;
        } finally {
            // The stream is closed in finally, so it is released even when decoding throws.
            is.close();
        }
    }

    private void initView(final Context parent, final String image) {
        context = parent;

        imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar.setIndeterminate(true);

        addView(progressBar);
        addView(imageView);

        // A download starts at construction only when the image attribute was given.
        if (image != null)
            setImageDrawable(image);
    }

    public void setImageDrawable(final String url) {
        image = null;
        progressBar.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        new Thread() {
            public void run() {
                try {
                    // The drawable is stored before message 0 is sent, so the handler reads the
                    // new value when it runs.
                    setImage(UrlImageView.this, loadDrawable(url));
                    UrlImageView.getHandler(UrlImageView.this).sendEmptyMessage(0);
                } catch (MalformedURLException e) {
                    UrlImageView.getHandler(UrlImageView.this).sendEmptyMessage(1);
                } catch (IOException e) {
                    UrlImageView.getHandler(UrlImageView.this).sendEmptyMessage(1);
                }
            }
        }.start();
    }
}
