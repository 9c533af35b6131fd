/*
 * Concrete binding for fragment_selected with no bound expressions. mapBindings fills a nine-slot
 * array with the root NestedScrollView and the eight mapped views, which go to the parent in its
 * parameter order. The constructor then clears the root's tag, registers the root and marks
 * everything invalid. dirtyFlags, shared by executeBindings, hasPendingBindings and invalidateAll,
 * is guarded by this instance's monitor.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dalnolor.kidsvideoplayer.ResourceIds;

public class FragmentSelectedBindingImpl extends FragmentSelectedBinding {

  /**
   * Maps each resource id to array slots 1 to 8, with slot 0 for the root; the container view is
   * keyed by ResourceIds.fragment_container_view.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();



  static {
    viewIdMap.put(ResourceIds.constraintMain, 1);
    viewIdMap.put(ResourceIds.progressBar, 2);
    viewIdMap.put(ResourceIds.startHorizontal, 3);
    viewIdMap.put(ResourceIds.chipGroup, 4);
    viewIdMap.put(ResourceIds.chipKeywords, 5);
    viewIdMap.put(ResourceIds.chipPlaylist, 6);
    viewIdMap.put(ResourceIds.chipChannel, 7);
    viewIdMap.put(ResourceIds.fragment_container_view, 8);
  }


  /**
   * Starts with all bits set (-1), so hasPendingBindings() is true until executeBindings() clears it to 0.
   */
  private long dirtyFlags = -1;

  public FragmentSelectedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 9 slots are the root plus the eight ids in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9,   null, viewIdMap));
  }

  private FragmentSelectedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Chip) bindings[7]
        , (ChipGroup) bindings[4]
        , (Chip) bindings[5]
        , (Chip) bindings[6]
        , (RelativeLayout) bindings[1]
        , (FragmentContainerView) bindings[8]
        , (ProgressBar) bindings[2]
        , (NestedScrollView) bindings[0]
        , (HorizontalScrollView) bindings[3]
        );

    // rootView is slot 0; its tag is cleared once mapBindings has used it, before setRootTag(root)
    // ties the view to this binding.
    this.rootView.setTag(null);

    setRootTag(root);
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
    // Requested after the synchronized block ends, so the lock is not held during the request.
    requestRebind();
  }
}
