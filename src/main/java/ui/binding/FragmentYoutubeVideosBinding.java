/*
 * Holds typed, final references to seven views of the fragment_youtube_videos layout, with two
 * static inflate methods for it. The protected constructor forwards three values to
 * StaticLayoutBinding and assigns each view to the field of the same name. No field holds the
 * layout root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class FragmentYoutubeVideosBinding extends StaticLayoutBinding {

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final RecyclerView recyclerViewVideos;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvNoResult;

  @NonNull
  public final TextView tvTitle;

  /**
   * progressBar and progressBarLoading share a type, as do the three TextViews, so a caller that
   * swaps them still compiles and the fields point at the wrong views.
   */
  protected FragmentYoutubeVideosBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout linearLayout, ProgressBar progressBar,
      ProgressBar progressBarLoading, RecyclerView recyclerViewVideos, TextView tvDescription,
      TextView tvNoResult, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linearLayout = linearLayout;
    this.progressBar = progressBar;
    this.progressBarLoading = progressBarLoading;
    this.recyclerViewVideos = recyclerViewVideos;
    this.tvDescription = tvDescription;
    this.tvNoResult = tvNoResult;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FragmentYoutubeVideosBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // Delegates with a null component after DataBindingUtil.getDefaultComponent(). The layout id is used only in the overload
    // below.
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static FragmentYoutubeVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the cast throws ClassCastException if
    // inflateInternal returns another binding type.
    return (FragmentYoutubeVideosBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragment_youtube_videos, null, false, component);
  }

 
}
