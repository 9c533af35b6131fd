/*
 * Concrete binding for fragment_device with no bound expressions. mapBindings places the root and
 * thirteen mapped views into a fourteen-slot array. The parent receives slots 1 to 13 in its own
 * parameter order, and slot 0, the root ConstraintLayout, is kept in a private field here.
 * executeBindings, hasPendingBindings and invalidateAll share dirtyFlags under this instance's
 * monitor.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.ResourceIds;

public class FragmentDeviceBindingImpl extends FragmentDeviceBinding {

  /**
   * Maps each resource id to its array slot; the ids take slots 1 to 13 because slot 0 is the
   * root.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();



  static {
    viewIdMap.put(ResourceIds.progressBar, 1);
    viewIdMap.put(ResourceIds.constraintFolder, 2);
    viewIdMap.put(ResourceIds.edtSearchFolder, 3);
    viewIdMap.put(ResourceIds.scrollView, 4);
    viewIdMap.put(ResourceIds.relativeAllVideos, 5);
    viewIdMap.put(ResourceIds.title, 6);
    viewIdMap.put(ResourceIds.showAllSwitch, 7);
    viewIdMap.put(ResourceIds.view, 8);
    viewIdMap.put(ResourceIds.recyclerFolders, 9);
    viewIdMap.put(ResourceIds.tvNoResult, 10);
    viewIdMap.put(ResourceIds.constraintVideosOfFolder, 11);
    viewIdMap.put(ResourceIds.tvFolderTitle, 12);
    viewIdMap.put(ResourceIds.recyclerViewAllVideos, 13);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;


  /**
   * -1 sets every bit, so hasPendingBindings() is true before the first executeBindings(). invalidateAll() in the constructor
   * sets it to 2, which is still non-zero.
   */
  private long dirtyFlags = -1;

  public FragmentDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 14 slots are the root in slot 0 plus the thirteen ids in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14,   null, viewIdMap));
  }

  private FragmentDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[2]
        , (ConstraintLayout) bindings[11]
        , (EditText) bindings[3]
        , (ProgressBar) bindings[1]
        , (RecyclerView) bindings[9]
        , (RecyclerView) bindings[13]
        , (RelativeLayout) bindings[5]
        , (NestedScrollView) bindings[4]
        , (SwitchCompat) bindings[7]
        , (TextView) bindings[6]
        , (TextView) bindings[12]
        , (TextView) bindings[10]
        , (View) bindings[8]
        );

    // The parent has no root field, so the root is kept here; it can only be assigned after
    // super() returns.
    this.rootLayout = (ConstraintLayout) bindings[0];
    // mapBindings has already used the root's tag to place it in slot 0, so the tag is cleared
    // before setRootTag(root) ties the view to this binding.
    this.rootLayout.setTag(null);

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
    // Called once the monitor is released, so the lock is not held during the rebind request.
    requestRebind();
  }
}
