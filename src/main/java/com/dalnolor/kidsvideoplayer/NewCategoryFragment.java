/*
 * Dialog for entering a category name, either in create mode or, when given a category, in edit
 * mode, where a user-created category can also be deleted. The listener and category are set only
 * through the newInstance factories and are not saved, which is why onCreate closes a restored
 * copy. Clicks on the button bar go to onClick, which hands the trimmed name or the category to
 * the listener along with the dialog itself; on OK the dialog does not dismiss itself.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class NewCategoryFragment extends DialogFragment implements View.OnClickListener {
    private CategoryInputListener categoryInput;
    private EditText inputName;
    private CategoryItem category;
    private View rootDialogView;
    private Button deleteButton;

    public static NewCategoryFragment newInstance(CategoryInputListener listener) {
        NewCategoryFragment dialog = new NewCategoryFragment();
        dialog.categoryInput = listener;
        return dialog;
    }

    /**
     * Edit mode: a non-null cat prefills the name and changes what the cancel button does.
     */
    public static NewCategoryFragment newInstance(CategoryInputListener listener, CategoryItem cat) {
        NewCategoryFragment dialog = new NewCategoryFragment();
        dialog.categoryInput = listener;
        dialog.category = cat;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and category are not kept when the screen is recreated: a restored dialog
        // could do nothing, so it closes.
        if (savedInstanceState != null && categoryInput == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the Dialog built below becomes its container through
        // setContentView.
        rootDialogView = getActivity().getLayoutInflater().inflate(
                R.layout.home_new_category_dialog, null, false);

        inputName = (EditText) rootDialogView.findViewById(R.id.home_new_category_et_name);
        int color = Color.parseColor("#5c6bc0");
        // Tints the text field's background drawable in the given colour.
        inputName.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ViewGroup parent = (ViewGroup) rootDialogView.findViewById(R.id.button_bar);
        setOnClickListener(parent);
        // For a category that is not user-created, only the cancel button colour and the prefilled
        // name change; its label stays, and clicking it just dismisses.
        if (category != null) {
            deleteButton = (Button) rootDialogView.findViewById(R.id.home_new_cateogry_dialog_cancel);
            deleteButton.setTextColor(getResources().getColor(R.color.primary_color));
            if (category.isUserCreated()) {
                deleteButton.setText(R.string.new_category_fragment_delete);
                TextView txtTitle = (TextView) rootDialogView
                        .findViewById(R.id.home_new_category_dialog_txt_title);
                txtTitle.setText(R.string.home_new_category_dialog_title_delete);
            }
            inputName.setText(category.getName());

        }
        Dialog dlg = new Dialog(getActivity());
        // no title
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(rootDialogView);
        // Semi-transparent black window background, with the window stretched to fill the screen
        // on the next line.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x30000000));
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dlg;
    }

    /**
     * Walks the view tree depth first, registering this fragment on every Button and ImageButton
     * under the bar, including those inside nested groups.
     */
    private void setOnClickListener(ViewGroup parentLayout) {
        final int childCount = parentLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = parentLayout.getChildAt(i);
            if (v instanceof Button || v instanceof ImageButton) {
                v.setOnClickListener(this);
            } else if (v instanceof ViewGroup) {
                setOnClickListener((ViewGroup) v);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Example: OK with "  Cartoons " passes "Cartoons"; an empty field passes an empty string,
        // and with no listener OK does nothing.
        switch (v.getId()) {
            case R.id.home_new_cateogry_dialog_ok:
                if (categoryInput != null) {
                    categoryInput.inputForNewCategory(this, inputName.getText().toString().trim());
                }

                break;
            case R.id.home_new_cateogry_dialog_cancel:
                if (category != null && category.isUserCreated()) {
                    if (categoryInput != null) {
                        categoryInput.deleteCategory(this, category);
                    }

                } else
                    this.dismiss();
                break;
        }
    }

    public interface CategoryInputListener {
        void inputForNewCategory(NewCategoryFragment dialog, String name);

        void deleteCategory(NewCategoryFragment dialog, CategoryItem category);
    }

}
