/*
 * Concrete binding for fragment_youtube with no bound expressions. mapBindings fills an
 * eleven-slot array with the root NestedScrollView and ten mapped views, which go to the parent in
 * its parameter order. The constructor then clears the root's tag, registers the root and marks
 * everything invalid. executeBindings, hasPendingBindings and invalidateAll share dirtyFlags under
 * this instance's monitor.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.chip.Chip;
import com.dalnolor.kidsvideoplayer.ResourceIds;

public class FragmentYoutubeBindingImpl extends FragmentYoutubeBinding {

  /**
   * Maps each resource id to array slots 1 to 10; slot 0 is the root.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();



  static {
    viewIdMap.put(ResourceIds.constraintMain, 1);
    viewIdMap.put(ResourceIds.progressBar, 2);
    viewIdMap.put(ResourceIds.constraintTop, 3);
    viewIdMap.put(ResourceIds.constraintSearch, 4);
    viewIdMap.put(ResourceIds.edtSearchFolder, 5);
    viewIdMap.put(ResourceIds.imgSearch, 6);
    viewIdMap.put(ResourceIds.chipKeywords, 7);
    viewIdMap.put(ResourceIds.chipPlaylist, 8);
    viewIdMap.put(ResourceIds.chipChannel, 9);
    viewIdMap.put(ResourceIds.fragment_container_view, 10);
  }


  /**
   * -1 sets every bit, so hasPendingBindings() reports true until executeBindings() zeroes it. invalidateAll() sets 2, which is
   * non-zero.
   */
  private long dirtyFlags = -1;

  public FragmentYoutubeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 11 slots are the root plus the ten ids in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11,   null, viewIdMap));
  }

  private FragmentYoutubeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Chip) bindings[9]
        , (Chip) bindings[7]
        , (Chip) bindings[8]
        , (RelativeLayout) bindings[1]
        , (ConstraintLayout) bindings[4]
        , (ConstraintLayout) bindings[3]
        , (EditText) bindings[5]
        , (FragmentContainerView) bindings[10]
        , (ImageView) bindings[6]
        , (ProgressBar) bindings[2]
        , (NestedScrollView) bindings[0]
        );

    // Clears the tag mapBindings used to place the root in slot 0, before setRootTag(root) ties
    // the view to this binding.
    this.rootView.setTag(null);

    setRootTag(root);
    // Leaves a binding pending, so the next executeBindings has flags to clear.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return dirtyFlags != 0;
    }
  }

  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 2L;
    }
    // Runs after the monitor is released, so the lock is not held during the request.
    requestRebind();
  }
}
