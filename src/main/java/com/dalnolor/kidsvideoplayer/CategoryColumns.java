/*
 * Gives the content URI for category rows, plus the _ID and _COUNT column names inherited from
 * BaseColumns.
 */
package com.dalnolor.kidsvideoplayer;

import android.net.Uri;
import android.provider.BaseColumns;

public interface CategoryColumns extends BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider/category");

}
