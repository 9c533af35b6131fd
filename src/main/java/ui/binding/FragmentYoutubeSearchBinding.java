/*
 * Holds typed, final references to ten views of the fragment_youtube_search layout, with two
 * static inflate methods for it. FragmentYoutubeSearchBindingImpl fills them through the protected
 * constructor. The constructor forwards three values to StaticLayoutBinding and assigns each view
 * to the field of the same name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class FragmentYoutubeSearchBinding extends StaticLayoutBinding {

  @NonNull
  public final CardView cardView;

  /**
   * The layout root, taken from slot 0 of the Impl's bindings array.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout layoutNoData;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Slot 7 in the Impl, while progressBar is slot 9; the two share a type, so only the argument
   * order tells them apart.
   */
  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final RecyclerView recyclerViewList;

  @NonNull
  public final RelativeLayout relativeListView;

  @NonNull
  public final RelativeLayout relativeTop;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * The Impl passes bindings[4], [0], [8], [9], [7], [6], [5], [1], [3], [2] in this order. Two
   * ProgressBars, three RelativeLayouts and two TextViews share types, so a swap still compiles.
   */
  protected FragmentYoutubeSearchBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView cardView, RelativeLayout rootLayout,
      LinearLayout layoutNoData, ProgressBar progressBar, ProgressBar progressBarLoading,
      RecyclerView recyclerViewList, RelativeLayout relativeListView, RelativeLayout relativeTop,
      TextView tvDescription, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.rootLayout = rootLayout;
    this.layoutNoData = layoutNoData;
    this.progressBar = progressBar;
    this.progressBarLoading = progressBarLoading;
    this.recyclerViewList = recyclerViewList;
    this.relativeListView = relativeListView;
    this.relativeTop = relativeTop;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FragmentYoutubeSearchBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static FragmentYoutubeSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the cast throws ClassCastException if the
    // result is another binding type.
    return (FragmentYoutubeSearchBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragment_youtube_search, null, false, component);
  }

 
}
