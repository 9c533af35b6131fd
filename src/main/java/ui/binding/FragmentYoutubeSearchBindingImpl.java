/*
 * Concrete binding for fragment_youtube_search with no bound expressions. mapBindings fills a
 * ten-slot array with the root RelativeLayout and nine mapped views, which go to the parent in its
 * parameter order. The constructor then clears the root's tag, registers the root and marks
 * everything invalid. executeBindings, hasPendingBindings and invalidateAll share dirtyFlags under
 * this instance's monitor.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.ResourceIds;

public class FragmentYoutubeSearchBindingImpl extends FragmentYoutubeSearchBinding {

  /**
   * Maps each resource id to array slots 1 to 9; slot 0 is the root.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();



  static {
    viewIdMap.put(ResourceIds.relativeTop, 1);
    viewIdMap.put(ResourceIds.tvTitle, 2);
    viewIdMap.put(ResourceIds.tvDescription, 3);
    viewIdMap.put(ResourceIds.cardView, 4);
    viewIdMap.put(ResourceIds.relativeListView, 5);
    viewIdMap.put(ResourceIds.recyclerViewList, 6);
    viewIdMap.put(ResourceIds.progressBarLoading, 7);
    viewIdMap.put(ResourceIds.layoutNoData, 8);
    viewIdMap.put(ResourceIds.progressBar, 9);
  }


  /**
   * Every bit is set initially, so hasPendingBindings() is true before the first executeBindings().
   */
  private long dirtyFlags = -1;

  public FragmentYoutubeSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 10 slots are the root plus the nine ids in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10,   null, viewIdMap));
  }

  private FragmentYoutubeSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CardView) bindings[4]
        , (RelativeLayout) bindings[0]
        , (LinearLayout) bindings[8]
        , (ProgressBar) bindings[9]
        , (ProgressBar) bindings[7]
        , (RecyclerView) bindings[6]
        , (RelativeLayout) bindings[5]
        , (RelativeLayout) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        );

    // Clears the tag mapBindings used to place the root in slot 0, before setRootTag(root) ties
    // the view to this binding.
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
    // Runs outside the synchronized block, so the monitor is not held while the rebind is
    // requested.
    requestRebind();
  }
}
