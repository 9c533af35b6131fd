/*
 * Concrete binding for fragment_personal_playlist with no bound expressions. The constructor has
 * mapBindings put the root and ten mapped views into an eleven-slot array and hands them to the
 * parent in its parameter order. It then clears the root's tag, registers the root and marks
 * everything invalid. executeBindings, hasPendingBindings and invalidateAll share dirtyFlags under
 * this instance's monitor.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.ResourceIds;

public class FragmentPersonalPlaylistBindingImpl extends FragmentPersonalPlaylistBinding  {

  /**
   * Maps each resource id to its array slot; the ids take slots 1 to 10, leaving slot 0 for the
   * root.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();



  static {
    viewIdMap.put(ResourceIds.cardView, 1);
    viewIdMap.put(ResourceIds.relativeSetupAccount, 2);
    viewIdMap.put(ResourceIds.tvPersonalizeContent, 3);
    viewIdMap.put(ResourceIds.tvDescription, 4);
    viewIdMap.put(ResourceIds.btnLinkAccount, 5);
    viewIdMap.put(ResourceIds.relativeListView, 6);
    viewIdMap.put(ResourceIds.tvPlaylist, 7);
    viewIdMap.put(ResourceIds.btnUnlinkAccount, 8);
    viewIdMap.put(ResourceIds.recyclerViewList, 9);
    viewIdMap.put(ResourceIds.layoutNoData, 10);
  }


  /**
   * -1 means every bit is set, so hasPendingBindings() stays true until executeBindings() resets it to 0. Access is guarded by
   * this instance's monitor.
   */
  private long dirtyFlags = -1;

  public FragmentPersonalPlaylistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 11 slots are the root in slot 0 plus the ten ids in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11,   null, viewIdMap));
  }

  private FragmentPersonalPlaylistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[5]
        , (Button) bindings[8]
        , (CardView) bindings[1]
        , (RelativeLayout) bindings[0]
        , (LinearLayout) bindings[10]
        , (RecyclerView) bindings[9]
        , (RelativeLayout) bindings[6]
        , (ConstraintLayout) bindings[2]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[7]
        );

    // Slot 0 is the root RelativeLayout; its tag is cleared after mapBindings has read it.
    this.rootLayout.setTag(null);

    setRootTag(root);
    // Sets dirtyFlags to 2, so hasPendingBindings stays true until a later executeBindings.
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
    // The rebind is requested only after the monitor is released.
    requestRebind();
  }
}
