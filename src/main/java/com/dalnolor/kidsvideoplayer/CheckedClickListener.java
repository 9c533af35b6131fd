/*
 * Toggles one folder row's check state on tap, keeping the ListView's checked set and the row view
 * in step; unchecking also has the activity drop that folder's media, while checking only marks
 * the row.
 */
package com.dalnolor.kidsvideoplayer;

import android.view.View;
import android.widget.CheckedTextView;

class CheckedClickListener implements View.OnClickListener {
    final FolderAdapter adapter;
    final CheckedTextView checkedView;
    final int position;

    CheckedClickListener(FolderAdapter adapter, CheckedTextView checkedView, int position) {
        this.adapter = adapter;
        this.checkedView = checkedView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (checkedView.isChecked()) {
            // getItem returns the folder path string shown in this row.
            adapter.activity.removeFolderMedia((String) adapter.getItem(position));
            adapter.activity.getListView().setItemChecked(position, false);
            checkedView.setChecked(false);
            System.out.println("false");
        } else {
            adapter.activity.getListView().setItemChecked(position, true);
            checkedView.setChecked(true);
            System.out.println("true");
        }
    }
}
