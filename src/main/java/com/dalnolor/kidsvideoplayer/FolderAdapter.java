/*
 * Lists folder paths as single-line checkable rows for the folder chooser activity, giving each
 * row a CheckedClickListener that reaches back to the activity through the activity field.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

class FolderAdapter extends ArrayAdapter {
    final MediaFolderChooserIncludeActivity activity;

    FolderAdapter(MediaFolderChooserIncludeActivity activity, Context context, int resourceId, int textViewResourceId, List list) {
        super(context, resourceId, textViewResourceId, list);
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root view of simple_list_item_checked is the text1
        // CheckedTextView.
        CheckedTextView checkedTextView = (CheckedTextView) super.getView(position, convertView, parent);
        // With a single line, START ellipsis keeps the end of a long path visible.
        checkedTextView.setEllipsize(TextUtils.TruncateAt.START);
        // setTextSize(float) takes sp, so on a screen density of 2.0 this gives 24 sp.
        checkedTextView.setTextSize(12 * getContext().getResources().getDisplayMetrics().density);
        checkedTextView.setSingleLine(true);
        checkedTextView.setOnClickListener(new CheckedClickListener(this, checkedTextView,position));
        return checkedTextView;
    }
}
