/*
 * Holds typed, final references to nine views of the fragment_selected layout, among them three
 * Chip views and a ChipGroup, with two static inflate methods for it. FragmentSelectedBindingImpl
 * creates it through the protected constructor. The constructor forwards three values to
 * StaticLayoutBinding and assigns each view to the field of the same name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class FragmentSelectedBinding extends StaticLayoutBinding {

  @NonNull
  public final Chip chipChannel;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip chipKeywords;

  @NonNull
  public final Chip chipPlaylist;

  /**
   * Typed RelativeLayout; the Impl casts bindings[1] for it, so a change of view type must be made
   * in both places.
   */
  @NonNull
  public final RelativeLayout constraintMain;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The layout root: the Impl passes slot 0 of its bindings array here.
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final HorizontalScrollView startHorizontal;

  /**
   * The three Chip parameters share a type, so the compiler does not check their order. The Impl
   * passes bindings[7], [5] and [6] for chipChannel, chipKeywords and chipPlaylist.
   */
  protected FragmentSelectedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Chip chipChannel, ChipGroup chipGroup, Chip chipKeywords, Chip chipPlaylist,
      RelativeLayout constraintMain, FragmentContainerView fragmentContainerView,
      ProgressBar progressBar, NestedScrollView rootView, HorizontalScrollView startHorizontal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chipChannel = chipChannel;
    this.chipGroup = chipGroup;
    this.chipKeywords = chipKeywords;
    this.chipPlaylist = chipPlaylist;
    this.constraintMain = constraintMain;
    this.fragmentContainerView = fragmentContainerView;
    this.progressBar = progressBar;
    this.rootView = rootView;
    this.startHorizontal = startHorizontal;
  }

  @NonNull
  public static FragmentSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // Delegates with a null component after DataBindingUtil.getDefaultComponent().
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static FragmentSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToParent false; the cast throws ClassCastException if the
    // returned binding is not a FragmentSelectedBinding.
    return (FragmentSelectedBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragment_selected, null, false, component);
  }

 
}
