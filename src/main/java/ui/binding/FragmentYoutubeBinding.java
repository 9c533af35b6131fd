/*
 * Holds typed, final references to eleven views of the fragment_youtube layout, with two static
 * inflate methods for it. FragmentYoutubeBindingImpl fills them through the protected constructor.
 * The constructor forwards three values to StaticLayoutBinding and assigns each view to the field
 * of the same name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.chip.Chip;
import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class FragmentYoutubeBinding extends StaticLayoutBinding {

  @NonNull
  public final Chip chipChannel;

  @NonNull
  public final Chip chipKeywords;

  @NonNull
  public final Chip chipPlaylist;

  /**
   * Typed RelativeLayout; the Impl casts bindings[1] for it, so both places must change together.
   */
  @NonNull
  public final RelativeLayout constraintMain;

  @NonNull
  public final ConstraintLayout constraintSearch;

  @NonNull
  public final ConstraintLayout constraintTop;

  @NonNull
  public final EditText edtSearchFolder;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final ImageView imgSearch;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The layout root, taken from slot 0 of the Impl's bindings array.
   */
  @NonNull
  public final NestedScrollView rootView;

  /**
   * Three Chips and two ConstraintLayouts share types, so a swapped argument still compiles. The
   * Impl passes bindings[9], [7], [8], [1], [4], [3], [5], [10], [6], [2], [0] in this order.
   */
  protected FragmentYoutubeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Chip chipChannel, Chip chipKeywords, Chip chipPlaylist, RelativeLayout constraintMain,
      ConstraintLayout constraintSearch, ConstraintLayout constraintTop,
      EditText edtSearchFolder, FragmentContainerView fragmentContainerView,
      ImageView imgSearch, ProgressBar progressBar, NestedScrollView rootView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chipChannel = chipChannel;
    this.chipKeywords = chipKeywords;
    this.chipPlaylist = chipPlaylist;
    this.constraintMain = constraintMain;
    this.constraintSearch = constraintSearch;
    this.constraintTop = constraintTop;
    this.edtSearchFolder = edtSearchFolder;
    this.fragmentContainerView = fragmentContainerView;
    this.imgSearch = imgSearch;
    this.progressBar = progressBar;
    this.rootView = rootView;
  }

  @NonNull
  public static FragmentYoutubeBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // Passes a null component on to the overload below.
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static FragmentYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the cast throws ClassCastException if
    // inflateInternal returns another binding type.
    return (FragmentYoutubeBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragment_youtube, null, false, component);
  }

 
}
