/*
 * Loads an image from a remote URL into the app's external cache directory once, and then shows
 * the cached file center-cropped with Glide. Callers set the URL with setRemoteUrl and then call
 * startCaching. If the cached flag is already set, the file is shown at once; otherwise an
 * ImageCacheTask downloads in the background and, back on the UI thread, updates the flags and
 * shows the file. The cache file name is the URL with all non-alphanumeric characters removed,
 * unless setCacheName supplies one. When state is saved, a running task is cancelled; on restore
 * it is started again, along with the saved URL, name and flags.
 */
package com.dalnolor.kidsvideoplayer.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PendingImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * File name inside the external cache directory; null until setCacheName runs or getCacheName
     * derives it from remoteUrl.
     */
    private String cacheName;
    private String remoteUrl = null;

    /**
     * True once a task for the current URL found or wrote the file; showCachedImage acts only when
     * this is set.
     */
    private boolean cached = false;
    /**
     * Non-null while a download is outstanding, which stops startCaching from launching a second
     * one; cleared in finishCaching and onSaveInstanceState.
     */
    private ImageCacheTask cacheTask;
    /**
     * Set when the background task threw for the current URL; cleared on success and whenever
     * setRemoteUrl gets a different URL.
     */
    private boolean cacheError = false;
    /**
     * Holds whatever drawable the view had right after the superclass constructor, such as one set
     * from layout attributes.
     */
    private final Drawable defaultDrawable;

    /**
     * Bundle keys for the state written by onSaveInstanceState and read back by
     * onRestoreInstanceState.
     */
    private static final String ROTATION_IMGVIEW_DEFAULT = "ROTATION_IMGVIEW_DEFAULT";
    private static final String ROTATION_REMOTE_URL = "ROTATION_REMOTE_URL";
    private static final String ROTATION_CACHE_NAME = "ROTATION_CACHE_NAME";
    private static final String ROTATION_IS_IMAGE_CACHED = "ROTATION_IS_IMAGE_CACHED";
    private static final String ROTATION_IS_IS_CACHE_ERROR = "ROTATION_IS_IS_CACHE_ERROR";
    private static final String ROTATION_WAS_CACHE_RUNNING = "ROTATION_WAS_CACHE_RUNNING";

    public PendingImageView(Context context) {
        super(context);
        defaultDrawable = getDrawable();
    }

    public PendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultDrawable = getDrawable();
    }

    public PendingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultDrawable = getDrawable();
    }

    public static String sanitizeName(String name) {
        return name.replaceAll("[^a-zA-Z0-9]+", "");
    }

    /**
     * Computed lazily and then kept, so it stays fixed until setRemoteUrl receives a different URL
     * and clears it.
     */
    public String getCacheName() {
        if (cacheName == null) {
            cacheName = sanitizeName(remoteUrl);
        }
        return cacheName;
    }

    /**
     * Does nothing without a URL. If the image is already marked cached it is shown and no task
     * starts.
     */
    public void startCaching() {
        if (remoteUrl == null) {
            return;
        }
        if (!showCachedImage()) {

            if (cacheTask == null) {
                // The new task snapshots remoteUrl and getCacheName() in its field initializers,
                // so both must be set before this point.
                cacheTask = (ImageCacheTask) new ImageCacheTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; the caller closes the stream.
     */
    public byte[] readFully(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] readBuffer = new byte[1024];
        int read;
        while ((read = input.read(readBuffer, 0, 1024)) != -1) {
            output.write(readBuffer, 0, read);
        }
        output.flush();
        return output.toByteArray();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the Bundle built by onSaveInstanceState, whose superclass state sits under
        // ROTATION_IMGVIEW_DEFAULT.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(ROTATION_IMGVIEW_DEFAULT);
        super.onRestoreInstanceState(superState);
        remoteUrl = bundle.getString(ROTATION_REMOTE_URL);
        cacheName = bundle.getString(ROTATION_CACHE_NAME);

        cached = bundle.getBoolean(ROTATION_IS_IMAGE_CACHED, false);
        cacheError = bundle.getBoolean(ROTATION_IS_IS_CACHE_ERROR, false);

        // Restarting comes after remoteUrl and cacheName are restored because the task's field
        // initializers read them; this lets a download cut off by saving state resume.
        boolean wasCacheRunning = bundle.getBoolean(ROTATION_WAS_CACHE_RUNNING, false);
        if (wasCacheRunning) {
            cacheTask = (ImageCacheTask) new ImageCacheTask().execute(new Void[0]);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The running task is cancelled, and its existence is recorded so onRestoreInstanceState
        // can start a fresh one.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
            bundle.putBoolean(ROTATION_WAS_CACHE_RUNNING, true);
        }

        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(ROTATION_IMGVIEW_DEFAULT, superState);
        bundle.putString(ROTATION_REMOTE_URL, remoteUrl);
        bundle.putString(ROTATION_CACHE_NAME, cacheName);

        bundle.putBoolean(ROTATION_IS_IMAGE_CACHED, cached);
        bundle.putBoolean(ROTATION_IS_IS_CACHE_ERROR, cacheError);
        return bundle;
    }

    /**
     * Returns true whenever the cached flag is set, even if the file is gone or loading throws, so
     * startCaching will not start a download in that case.
     */
    private boolean showCachedImage() {
        if (cached) {
            try {
                String path = getContext().getExternalCacheDir() + File.separator + getCacheName();
                File f = new File(path);
                if (f.exists()) {
                    ((RequestBuilder) Glide.with(this)
                            .load(f)
                            .centerCrop())
                            .into(this);
                }
            } catch (Exception ignored) {

            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the response is HTTP 200, the image bounds pass the size limit, and
     * the file has been written; every other path returns false.
     */
    private boolean downloadToFile(String imageUrl, File file) {

        if (file == null) {
            Log.w("PendingImageView", "cache directory null returning ");
            return false;
        }
        if (file.isDirectory()) {
            Log.w("PendingImageView", "cache file is a directory ");
            return false;
        }

        Log.d("PendingImageView", "downloading " + imageUrl);

        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream serverInput = conn.getInputStream();
                byte[] data;
                try {
                    data = readFully(serverInput);
                } finally {
                    serverInput.close();
                }
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the width and height are read and no pixel
                // memory is allocated.
                ops.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, ops);
                int w = ops.outWidth;
                int h = ops.outHeight;
                // Example: 2000x3000 gives 6,000,000, which is over the limit, so the image is
                // rejected; 2000x2900 gives exactly 5,800,000 and is kept.
                if (w * h > 5800000L) {
                    Log.w("PendingImageView", "bitmap " + imageUrl + " is out of VM Budget ignoring download " + w + "x" + h);
                    return false;
                }
                // Data is written to a sibling temp file and then renamed over the target, so the
                // exists() check in cacheInBackground only sees files written in full.
                File tempFile = new File(file.toString() + ".donwload");
                FileOutputStream fileOutput = new FileOutputStream(tempFile);
                try {
                    fileOutput.write(data);
                } finally {
                    fileOutput.close();
                }
                if (file.exists())
                    file.delete();
                tempFile.renameTo(file);
                return true;
            } else {
                // A non-200 code is thrown into the IOException handler below, where it is printed
                // and the method returns false.
                throw new IOException("Download failed, HTTP response code "
                        + responseCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early size-limit return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Replaces the URL-derived name, after the same sanitizing. Call it after setRemoteUrl,
     * because a new URL clears cacheName.
     */
    public void setCacheName(String cacheName) {
        this.cacheName = sanitizeName(cacheName);
    }

    /**
     * A different non-null URL resets both flags and the cache name. Passing null only stores null
     * and leaves the flags as they were.
     */
    public void setRemoteUrl(String remoteUrl) {
        if (remoteUrl != null) {
            if (!remoteUrl.equals(this.remoteUrl)) {
                //reset flags
                cacheError = false;
                cached = false;
                cacheName = null;
            }
        }
        this.remoteUrl = remoteUrl;
    }

    /**
     * The field initializers run on the UI thread when the task is constructed, so a later
     * setRemoteUrl does not change the URL or file this run uses.
     */
    private class ImageCacheTask extends AsyncTask<Void, Void, Void> {

        private final String taskUrl = remoteUrl;
        private final String taskCacheName = getCacheName();
        private boolean taskCached = false;
        private boolean taskError = false;

        protected Void cacheInBackground(Void... params) {
            try {

                // An existing file counts as cached, and no network request is made.
                File file = new File(getContext().getExternalCacheDir() + File.separator + taskCacheName);
                if (file.exists()) {
                    taskCached = true;
                } else {
                    if (downloadToFile(taskUrl, file)) {
                        taskCached = true;
                    }
                }

            } catch (Exception e) {
                taskError = true;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. Results are applied only if the URL is unchanged. cacheTask is
         * cleared before startCaching so that, when the URL has changed, the call is not blocked
         * and caching starts for the new URL.
         */
        protected void finishCaching(Void result) {
            super.onPostExecute(result);
            boolean sameUrl = taskUrl.equals(remoteUrl);
            if (sameUrl) {
                if (taskCached) {
                    cached = true;
                    cacheError = false;
                } else if (taskError) {
                    cacheError = true;
                }
            }
            showCachedImage();
            cacheTask = null;
            if (!sameUrl) {
                startCaching();
            }
        }


        @Override
        protected Void doInBackground(Void[] objects) {
            return cacheInBackground(objects);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishCaching(aVoid);
        }


    }
}
