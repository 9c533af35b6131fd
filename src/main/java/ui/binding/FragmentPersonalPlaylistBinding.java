/*
 * Holds typed, final references to eleven views of the fragment_personal_playlist layout, with two
 * static inflate methods for it. FragmentPersonalPlaylistBindingImpl fills the fields by calling
 * the protected constructor with entries of its bindings array. The constructor forwards three
 * values to StaticLayoutBinding and assigns each view to the field of the same name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class FragmentPersonalPlaylistBinding extends StaticLayoutBinding {

  @NonNull
  public final Button btnLinkAccount;

  @NonNull
  public final Button btnUnlinkAccount;

  @NonNull
  public final CardView cardView;

  /**
   * A RelativeLayout, and the one field filled from slot 0 of the Impl's bindings array, the
   * layout root.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout layoutNoData;

  @NonNull
  public final RecyclerView recyclerViewList;

  @NonNull
  public final RelativeLayout relativeListView;

  /**
   * The Impl casts bindings[2] to ConstraintLayout for this parameter, so the two types must
   * agree.
   */
  @NonNull
  public final ConstraintLayout relativeSetupAccount;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPersonalizeContent;

  @NonNull
  public final TextView tvPlaylist;

  /**
   * Parameter order must match the Impl's argument list: bindings[5], [8], [1], [0], [10], [9],
   * [6], [2], [4], [3], [7]. The two Buttons, two RelativeLayouts and three TextViews can be
   * swapped without a compile error.
   */
  protected FragmentPersonalPlaylistBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnLinkAccount, Button btnUnlinkAccount, CardView cardView,
      RelativeLayout rootLayout, LinearLayout layoutNoData, RecyclerView recyclerViewList,
      RelativeLayout relativeListView, ConstraintLayout relativeSetupAccount,
      TextView tvDescription, TextView tvPersonalizeContent, TextView tvPlaylist) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLinkAccount = btnLinkAccount;
    this.btnUnlinkAccount = btnUnlinkAccount;
    this.cardView = cardView;
    this.rootLayout = rootLayout;
    this.layoutNoData = layoutNoData;
    this.recyclerViewList = recyclerViewList;
    this.relativeListView = relativeListView;
    this.relativeSetupAccount = relativeSetupAccount;
    this.tvDescription = tvDescription;
    this.tvPersonalizeContent = tvPersonalizeContent;
    this.tvPlaylist = tvPlaylist;
  }

  @NonNull
  public static FragmentPersonalPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static FragmentPersonalPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToParent false; the cast throws ClassCastException if the
    // result is another binding type.
    return (FragmentPersonalPlaylistBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragment_personal_playlist, null, false, component);
  }

 
}
