/*
 * Holds typed, final references to thirteen views of the fragment_device layout, filled by
 * FragmentDeviceBindingImpl, and two static inflate methods for that layout. The layout root is
 * not one of these fields; the Impl keeps it itself. The protected constructor forwards three
 * values to StaticLayoutBinding and stores every view argument in the field of the same name.
 */
package ui.binding;

import android.view.LayoutInflater;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class FragmentDeviceBinding extends StaticLayoutBinding {

  @NonNull
  public final ConstraintLayout constraintFolder;

  @NonNull
  public final ConstraintLayout constraintVideosOfFolder;

  @NonNull
  public final EditText edtSearchFolder;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerFolders;

  @NonNull
  public final RecyclerView recyclerViewAllVideos;

  @NonNull
  public final RelativeLayout relativeAllVideos;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwitchCompat showAllSwitch;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvFolderTitle;

  @NonNull
  public final TextView tvNoResult;

  /**
   * Typed only as View; the Impl fills it from bindings[8], the slot that viewIdMap gives
   * ResourceIds.view.
   */
  @NonNull
  public final View view;

  /**
   * Several parameters share a type (two ConstraintLayouts, two RecyclerViews, three TextViews),
   * so a swap by the caller still compiles. The Impl passes bindings[2], [11], [3], [1], [9],
   * [13], [5], [4], [7], [6], [12], [10], [8] in this order.
   */
  protected FragmentDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintFolder, ConstraintLayout constraintVideosOfFolder,
      EditText edtSearchFolder, ProgressBar progressBar, RecyclerView recyclerFolders,
      RecyclerView recyclerViewAllVideos, RelativeLayout relativeAllVideos,
      NestedScrollView scrollView, SwitchCompat showAllSwitch, TextView title,
      TextView tvFolderTitle, TextView tvNoResult, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintFolder = constraintFolder;
    this.constraintVideosOfFolder = constraintVideosOfFolder;
    this.edtSearchFolder = edtSearchFolder;
    this.progressBar = progressBar;
    this.recyclerFolders = recyclerFolders;
    this.recyclerViewAllVideos = recyclerViewAllVideos;
    this.relativeAllVideos = relativeAllVideos;
    this.scrollView = scrollView;
    this.showAllSwitch = showAllSwitch;
    this.title = title;
    this.tvFolderTitle = tvFolderTitle;
    this.tvNoResult = tvNoResult;
    this.view = view;
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // Same as the two-argument overload with a null component, after DataBindingUtil.getDefaultComponent() has been called.
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated with no parent and is not attached; the cast throws
    // ClassCastException if inflateInternal returns a binding of another type.
    return (FragmentDeviceBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragment_device, null, false, component);
  }

 
}
