package com.dalnolor.kidsvideoplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

/**
 * Edits the title of a picked video (the media pickers open it on a long press with extras
 * extra_media_info and extra_media_info_position). Back returns the edited MediaInfo and its
 * position; the cancel item leaves it unchanged.
 */
public class MediaInfoMetaDataActivity extends KidsVideoPlayerActivity {

    private MediaInfo mediaInfo;
    private EditText title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.media_info_meta_data);
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("extra_media_info");
        title = findViewById(ResourceIds.media_info_meta_data_title);
        title.setText(mediaInfo.title);
        Bitmap frame = Utility.getVideoFrameBitmap(new File(mediaInfo.path));
        if (frame != null) {
            ((ImageView) findViewById(ResourceIds.media_info_meta_data_img)).setImageBitmap(frame);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.media_info_meta_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.media_info_meta_data_menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        String edited = title.getText().toString().trim();
        if (edited.length() > 0) {
            mediaInfo.title = edited;
        }
        setResult(RESULT_OK, new Intent().putExtra("extra_media_info", mediaInfo)
                .putExtra("extra_media_info_position", getIntent().getIntExtra("extra_media_info_position", 0)));
        super.onBackPressed();
    }
}
