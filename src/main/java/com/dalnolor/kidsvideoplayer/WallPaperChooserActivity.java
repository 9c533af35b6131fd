/*
 * Shows a fixed set of background drawables in a full-screen horizontal Gallery and returns the
 * one the user taps to the caller. onCreate attaches a WallPaperAdapter and then records the
 * screen size. The adapter reads that size when it builds each item view, so items are laid out at
 * 60 percent of the screen. Each item image is decoded at reduced resolution by
 * decodeSampledBitmap. A tap sets an android.resource URI naming the chosen drawable's id as the
 * RESULT_OK data and finishes, and onPause detaches the drawable callbacks of the gallery's
 * current child views.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Wall Paper Chooser Activity
 */
public class WallPaperChooserActivity extends Activity {

    /**
     * Gallery position indexes this array, so its order fixes both what each item shows and which
     * resource id a tap returns.
     */
    Integer[] backgrounds = new Integer[] {
            DrawableResources.background_app, DrawableResources.bg1, DrawableResources.bg2, DrawableResources.bg3,
            DrawableResources.bg4, DrawableResources.bg5, DrawableResources.bg6, DrawableResources.bg7,
            DrawableResources.bg8, DrawableResources.bg9};
    /**
     * Screen size in pixels, zero until onCreate reads the display; getView sizes items only once
     * both values are set.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Inner Class to Adapt Wall Paper background images
     */
    public class WallPaperAdapter extends BaseAdapter {
        private Context context;
        /**
         * Resource id of the theme's gallery item background, read once from the BGGallery styled
         * attributes and applied to every item view; it falls back to 1 when the attribute is
         * absent.
         */
        int itemBackground;

        public WallPaperAdapter(Context c) {
            context = c;
            TypedArray a = obtainStyledAttributes(StyleableIds.BGGallery);
            itemBackground = a.getResourceId(StyleableIds.BGGallery_android_galleryItemBackground, 1);
            // Styled attribute arrays must be recycled after use so the system can reuse them.
            a.recycle();

        }

        @Override
        public int getCount() {
            return backgrounds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call and convertView is not reused, so each call
            // decodes the bitmap again.
            ImageView i = new ImageView(context);
            i.setImageBitmap(decodeSampledBitmap(backgrounds[position]));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            if (screenHeight > 0 && screenWidth > 0) {
                // Example: on a 1080 by 1920 screen each item is 648 by 1152 pixels.
                i.setLayoutParams(new Gallery.LayoutParams((int)(0.6 * screenWidth), (int)(0.6 * screenHeight)));
            }

            i.setBackgroundResource(itemBackground);
            return i;

        }

    }

    /**
     * Decoded the bitmap from the resource
     * @param resId - Resource Id for the given bitmap
     * @return <b>Bitmap</b> resizedBitmap
     */
    private Bitmap decodeSampledBitmap(int resId) {

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            // Calculate inSampleSize
            int inSampleSize = 1;

            // Width and height are read crosswise, but the loop below treats both alike, so the
            // sample size comes out the same.
            int height = options.outWidth;
            int width = options.outHeight;

            // Halves both sizes while both halves stay at least 70 px and doubles per halving,
            // e.g. 600x400 goes 300x200, then 150x100, then stops with inSampleSize 4.
            while (height / 2 >= 70 && width / 2 >= 70) {
                height /= 2;
                width /= 2;
                inSampleSize *= 2;
            }
            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options optionsDone = new BitmapFactory.Options();
            // The second pass decodes for real, keeping one pixel out of every inSampleSize in
            // each direction.
            optionsDone.inSampleSize = inSampleSize;
            return BitmapFactory.decodeResource(getResources(), resId, optionsDone);
        } catch (Exception e) {
            // Any decoding error yields null, which leaves that gallery item without an image.
            return null;
        }
    }

    /**
     * Sets up the wallpaper gallery
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(LayoutIds.wallpaper);

            WindowHelper.applyInsets(this, ResourceIds.content_root);

            Gallery g = findViewById(ResourceIds.bgGallery);
            WallPaperAdapter adapter = new WallPaperAdapter(this);
            g.setAdapter(adapter);

            g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent();
                    String pkgName = getApplicationContext().getPackageName();
                    Uri imageUri = Uri.parse("android.resource://" + pkgName + "/" + backgrounds[position]);
                    i.setData(imageUri);
                    setResult(RESULT_OK, i);
                    finish();
                }

            });

                // The screen size is stored after the adapter is set, but item views are created
                // during layout after onCreate returns, so they see these values.
                Display display = getWindowManager().getDefaultDisplay();
                 screenWidth = display.getWidth();
                 screenHeight = display.getHeight();

        } catch (Exception e) {
            // Any failure in setup is only logged, so the activity may show without a working
            // gallery.
            Utility.logException("onCreate", "WallPaperChooserActivity", e);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utility.logDebug("onDestroy", "WallPaperChooserActivity");
    }

    /**
     * on pausing the activity release the drawable callbacks of the gallery images
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utility.logDebug("onPause", "WallPaperChooserActivity");
        try {

            Gallery g = findViewById(ResourceIds.bgGallery);
            if (g != null) {
                // The adapter count can exceed the number of child views, because only on-screen
                // items are children; getChildAt returns null past them, hence the null check.
                int count = g.getCount();
                for (int i = 0; i < count; i++) {
                    ImageView view = (ImageView)g.getChildAt(i);
                    if (view != null) {
                        // Detaching the callback stops each drawable from holding a reference back
                        // to its view.
                        view.getDrawable().setCallback(null);
                    }

                }
            }

        } catch (Exception e) {
            Utility.logException("OnPause::clearing grid", "WallPaperChooserActivity", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.logDebug("onResume", "WallPaperChooserActivity");
    }

}
