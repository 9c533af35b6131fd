/*
 * Lets the user keep a list of media folders, stored as one comma-joined string under
 * "keyMediaFolders" in the default SharedPreferences. onCreate splits the stored string into
 * folders, which is also the adapter's backing list, and checks every row in a multiple-choice
 * list. The add button opens a file picker starting at /mnt; folders chosen there, or returned
 * through onActivityResult, are appended, refreshed and checked. On back, only checked rows are
 * joined and saved, so unchecking a row removes that folder.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;


public class MediaFolderChooserActivity extends ListActivity {

    private ArrayAdapter adapter;
    private ArrayList<String> folders;
    private SharedPreferences prefs;
    private Button addButton;
    private FilePickerDialog folderPicker;

    private View.OnClickListener createAddClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               showFolderPicker();
            }
        };
        return listener;
    }

    private void showFolderPicker() {
        // Initialize the configurations
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = 0;
        properties.selection_type = 1;
        // The picker starts at /mnt.
        properties.root = new File("/mnt");
        properties.error_dir =new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = null;
        /*
         * The dialog gets the context, the properties and the list of folders already chosen
         */
        folderPicker = new FilePickerDialog(this, properties);
        // Folders that are already chosen are shown as marked in the picker.
        folderPicker.markFiles(folders);

        // We define our custom listener to listen for the completed selection
        folderPicker.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] fileList) {
                try {
                        // Selection confirmed !!
                    for (String option : fileList) {
                        // Process options here
                        File file = new File(option); // option is the current option being processed
                        // Non-directories and folders that are already listed are skipped. A new
                        // folder is appended, so its row is the last index, and that row is the
                        // one checked.
                        if (file.isDirectory()){
                            if (folders!=null) {
                                if (folders.contains(option) == false) {
                                    folders.add(option); // add the folder to the list of chosen folders
                                    adapter.notifyDataSetChanged();
                                    getListView().setItemChecked(folders.size() - 1, true);
                                }
                            }
                         }
                    }


                } catch(Exception ex){
                    Toast.makeText(MediaFolderChooserActivity.this, "Choise Error", Toast.LENGTH_SHORT).show();
                }
            }

            // Adds or removes Name and then checks the last row; after a removal, that row is
            // whichever folder is now last.
            public void onItemCheckChanged(String Name, boolean isCheck) {
                if (isCheck == true) {
                    if (folders.contains(Name) == false) {
                        folders.add(Name);
                    }
                } else {
                    if (folders.contains(Name)) {
                        folders.remove(Name);
                    }
                }
                adapter.notifyDataSetChanged();
                getListView().setItemChecked(folders.size() - 1, true);
            }
        });

        // Show the dialog.
        folderPicker.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9961:
                if (resultCode == RESULT_OK) {
                    // Another route for adding a folder: the "chosenDir" extra of an OK result for
                    // request 9961 is appended and checked, unless it is already listed.
                    String chosenDir = data.getStringExtra("chosenDir");
                    if (chosenDir != null) {
                        if (folders.contains(chosenDir) == false) {
                            folders.add(chosenDir);
                            adapter.notifyDataSetChanged();
                            getListView().setItemChecked((folders.size()-1), true);
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * super.onBackPressed starts finishing the activity, but the rest of this method still runs
     * and saves. For example, checked rows "/mnt/a" and "/mnt/b" are saved as "/mnt/a,/mnt/b,".
     * The trailing comma means a single folder still contains a comma, which onCreate needs in
     * order to keep it. If no rows are checked, "" is saved. commit writes the change
     * synchronously.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StringBuilder builder = new StringBuilder();
        for(int i=0; i < folders.size(); i++){
            if (getListView().isItemChecked(i)){
                builder.append(folders.get(i));
                builder.append(",");
            }
        }
        prefs.edit().putString("keyMediaFolders", builder.toString()).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.media_folder_chooser);
        addButton = (Button)findViewById(ResourceIds.media_folder_chooser_btn_add);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String folderList = prefs.getString("keyMediaFolders", null);
        // A stored value with no comma, including "", is discarded, so the list starts empty.
        if (folderList != null && folderList.contains(",") == false){
            folderList = null;
        }

        String[] folderArray = null;
        if (folderList != null){
            // split drops trailing empty strings, so "/mnt/a," gives just ["/mnt/a"].
            folderArray = folderList.split(",");
            folders = new ArrayList<String>(Arrays.asList(folderArray));
        }else{
            folders = new ArrayList();
        }
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_checked,
                android.R.id.text1, folders) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Ellipsizing at the start keeps the end of a long path visible; the size passed
                // is 12 multiplied by the display density.
                CheckedTextView textView = (CheckedTextView) super.getView(
                        position, convertView, parent);
                textView.setEllipsize(TextUtils.TruncateAt.START);
                textView.setTextSize(12 * getContext().getResources()
                        .getDisplayMetrics().density);
                textView.setSingleLine(true);
                return textView;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are the positions, which keeps them in step with the checked state that
                // getListView tracks by index.
                return position;
            }
        };

        addButton.setOnClickListener(createAddClickListener());
        setListAdapter(adapter);
        // Every loaded folder starts checked because onBackPressed saves only the checked ones.
        if (folders.isEmpty() == false) {
            for (int i = 0; i < folders.size(); i++) {
                getListView().setItemChecked(i, true);
            }
        }

    }
}
