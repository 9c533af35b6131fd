/*
 * Shows a title-less, full-width dialog that lists the categories from PlaybackSession as radio
 * buttons. The row whose id equals initialCategoryId is checked, and the list is scrolled to the
 * given position. Picking a row stores its position, id and name in the dialog's fields, passes
 * them to the CategorySelectedListener and closes the dialog. The add button closes this dialog
 * and opens NewCategoryFragment; a non-empty name typed there is inserted through VideoDao, added
 * to the PlaybackSession and reported to the same listener. setListener must be called before
 * either path can run, since both call the listener directly.
 */
package com.dalnolor.kidsvideoplayer.managevideos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.CategoryItem;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.NewCategoryFragment;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.Utility;

import java.util.ArrayList;

public class CategoryDialog extends Dialog implements
        View.OnClickListener {
    CategoryAdapter adapter;
    RecyclerView recyclerView;
    TextView addCategoryButton;
    TextView cancelButton;
    Activity activity;
    String logTag = getClass().getName();
    com.dalnolor.kidsvideoplayer.VideoDao database;
    /**
     * Filled in onCreate from PlaybackSession.getEntries(); saveCategory uses its size to work out
     * the position it reports.
     */
    ArrayList categories;
    /**
     * Id of the row shown checked; bindCategory compares it with each CategoryItem id.
     */
    long initialCategoryId;
    CategorySelectedListener listener;
    /**
     * Set by a radio click together with selectedCategoryName, just before the listener reads
     * both.
     */
    long selectedCategoryId;
    String selectedCategoryName;
    /**
     * Holds the row to scroll to in onCreate until a radio click overwrites it with the clicked
     * row's position.
     */
    int position;

    public CategoryDialog(Activity activity, long initialCategoryId, int position) {
        super(activity);
        this.activity = activity;
        this.initialCategoryId = initialCategoryId;
        this.position = position;
    }

    /**
     * Returns the id of a newly inserted category. It returns -1 when the item is null, when it
     * was updated rather than inserted, or when an exception was caught and logged. The DAO is
     * created on first use and opened on every call.
     */
    private long saveCategory(CategoryItem newCategory) {
        long categoryId = -1;

        try {

            if (newCategory != null) {
                if (database == null)
                    database = new com.dalnolor.kidsvideoplayer.VideoDao(activity);
                database.open();

                long savedCategoryId;
                // An item with an id below 1 that reports isNew is inserted, and the id the DAO
                // returns is stored on the item before the item is added to the PlaybackSession.
                if (newCategory.getId() < 1 && newCategory.isNew()) {
                    //insert a new category
                    long newCategoryId = database.insertCategory(newCategory);
                    newCategory.setId(newCategoryId);
                    savedCategoryId = newCategory.getId();
                    PlaybackSession.getInstance(activity).addCategory(newCategory);
                } else {
                    //update the category name
                    database.updateCategory(newCategory);
                    // An update reports -1 to the caller but still notifies the listener below
                    // with the item's own id.
                    savedCategoryId = -1;
                }

                // Reports the last index of the list loaded in onCreate as the position, e.g. 5
                // loaded categories give 4.
                listener.onCategorySelected(newCategory.getId(), newCategory.getName(), categories.size() - 1);
                categoryId = savedCategoryId;

            }

        } catch (Exception e) {
            Utility.logException("updateDatabaseForCategory", logTag, e);
        }
        return categoryId;
    }

    public interface CategorySelectedListener {
        void onCategorySelected(long categoryId, String categoryName, int position);
    }

    public void setListener(CategorySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.tvAddCategory) {
            // This dialog closes before NewCategoryFragment is shown, so the two never appear
            // together.
            dismiss();
            // The dismissed dialog's activity and listener fields are still used by saveCategory
            // when the name arrives.
            NewCategoryFragment d = NewCategoryFragment.newInstance(new NewCategoryFragment.CategoryInputListener() {
                @Override
                public void deleteCategory(NewCategoryFragment d, CategoryItem text) {

                }

                @Override
                public void inputForNewCategory(NewCategoryFragment d, String text) {
                    // The dialog sends the name as typed (trimmed): an empty one is refused and
                    // the dialog stays open.
                    if (text.isEmpty()) {
                        return;
                    }
                    CategoryItem newCategory = new CategoryItem(0, text, true);
                    saveCategory(newCategory);
                    d.dismiss();
                }
            });
            // The activity passed to the constructor must be a FragmentActivity, or this cast
            // throws.
            d.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
        } else if (v.getId() == ResourceIds.tvCancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.category_dialog);
        recyclerView = (RecyclerView) findViewById(ResourceIds.recyclerviewCategory);
        addCategoryButton = (TextView) findViewById(ResourceIds.tvAddCategory);
        cancelButton = (TextView) findViewById(ResourceIds.tvCancel);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        categories = PlaybackSession.getInstance(activity).getEntries();
        adapter = new CategoryAdapter(activity, categories);
        recyclerView.setAdapter(adapter);
        // Scrolls to the position given to the constructor, so the current category is in view
        // when the dialog opens.
        recyclerView.scrollToPosition(position);
        addCategoryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private ArrayList items;

        public CategoryAdapter(Context context, ArrayList items) {
            this.items = items;
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            RadioButton radioButton;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(ResourceIds.radioCategory);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder vh, final int position) {
            bindCategory(vh, position);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater
                    .inflate(LayoutIds.item_select_category, parent, false);
            CategoryViewHolder vh = new CategoryViewHolder(view);
            return vh;
        }

        public void bindCategory(CategoryViewHolder vh, final int position) {
            // Both branches set the checked state, so a recycled row never keeps the check from
            // the category it showed before.
            if (initialCategoryId == ((CategoryItem) items.get(position)).getId()) {
                vh.radioButton.setChecked(true);
            } else {
                vh.radioButton.setChecked(false);
            }
            vh.radioButton.setText(((CategoryItem) items.get(position)).getName());
            vh.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's fields are written before the listener call, which reads
                    // selectedCategoryId, selectedCategoryName and position from them.
                    getDialog().position = position;
                    getDialog().selectedCategoryId = ((CategoryItem) items.get(position)).getId();
                    getDialog().selectedCategoryName = ((CategoryItem) items.get(position)).getName();
                    listener.onCategorySelected(selectedCategoryId, selectedCategoryName, CategoryDialog.this.position);
                    CategoryDialog.this.dismiss();
                }
            });
        }

        final CategoryDialog getDialog() {
            return CategoryDialog.this;
        }
    }
}
