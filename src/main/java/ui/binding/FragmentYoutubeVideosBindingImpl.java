/*
 * Connects the fragment_youtube_videos layout's views to the fields of
 * FragmentYoutubeVideosBinding. The public constructor finds the views by id once, and the
 * dirty-flag methods drive ViewDataBinding's rebind cycle, which has no expressions to evaluate
 * here.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.ResourceIds;

/** The binding of the fragment_youtube_videos layout, as DataBinderMapperImpl hands it out. */
public class FragmentYoutubeVideosBindingImpl extends FragmentYoutubeVideosBinding {

  /**
   * Maps each view id to its slot in the array that mapBindings fills. The cast order in the
   * private constructor must match these slots.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    // Slot 0 is the root (linearLayout); the others in the order of the casts below.
    viewIdMap.put(ResourceIds.progressBar, 1);
    viewIdMap.put(ResourceIds.progressBarLoading, 2);
    viewIdMap.put(R.id.recyclerViewVideos, 3);
    viewIdMap.put(ResourceIds.tvDescription, 4);
    viewIdMap.put(ResourceIds.tvNoResult, 5);
    viewIdMap.put(ResourceIds.tvTitle, 6);
  }

  /**
   * Starts with every bit set, so hasPendingBindings reports true before the first rebind.
   */
  private long dirtyFlags = -1;

  public FragmentYoutubeVideosBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root plus the six mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
  }

  private FragmentYoutubeVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (ProgressBar) bindings[1]
        , (ProgressBar) bindings[2]
        , (RecyclerView) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        );
    // Clears the tag the layout put on the root before setRootTag stores this binding on it.
    this.linearLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There are no expressions to evaluate, so running the bindings only clears the pending
      // state.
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
      dirtyFlags = 1L;
    }
    requestRebind();
  }}
