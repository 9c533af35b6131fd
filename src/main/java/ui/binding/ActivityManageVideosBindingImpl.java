/*
 * Concrete binding for activity_manage_videos with no bound expressions. The constructor has
 * mapBindings place the root and seven views into an eight-slot array keyed by viewIdMap, passes
 * them to the parent in its parameter order, then marks everything invalid. executeBindings,
 * hasPendingBindings and invalidateAll share dirtyFlags under this instance's monitor, and
 * executing bindings only clears it.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnolor.kidsvideoplayer.ResourceIds;

public class ActivityManageVideosBindingImpl extends ActivityManageVideosBinding  {

  /**
   * Maps each view's resource id to its array slot; the ids use slots 1 to 7 because slot 0 holds
   * the root.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();



  static {
    viewIdMap.put(ResourceIds.toolbar, 1);
    viewIdMap.put(ResourceIds.linearTab, 2);
    viewIdMap.put(ResourceIds.tabLayout, 3);
    viewIdMap.put(ResourceIds.viewPager, 4);
    viewIdMap.put(ResourceIds.relativeCategory, 5);
    viewIdMap.put(ResourceIds.tvCategory, 6);
    viewIdMap.put(ResourceIds.imgMenu, 7);
  }


  /**
   * Starts at -1, with all bits set, so hasPendingBindings() reports true until executeBindings() clears it. The constructor's
   * invalidateAll() then sets it to 2.
   */
  private long dirtyFlags = -1;

  public ActivityManageVideosBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 8 slots are the root plus the seven ids in viewIdMap; null means the layout has no
    // included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8,   null, viewIdMap));
  }

  private ActivityManageVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[7]
        , (LinearLayout) bindings[2]
        , (ConstraintLayout) bindings[0]
        , (RelativeLayout) bindings[5]
        , (TabLayout) bindings[3]
        , (Toolbar) bindings[1]
        , (TextView) bindings[6]
        , (ViewPager) bindings[4]
        );

    // The root has already been placed in slot 0, so its tag is cleared before setRootTag(root)
    // links the view to this binding.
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
    // Runs after leaving the synchronized block, so the monitor is not held while the rebind is
    // requested.
    requestRebind();
  }
}
