/*
 * Gives typed, final access to eight views of the activity_manage_videos layout and two static
 * inflate methods for that layout. ActivityManageVideosBindingImpl supplies the views by calling
 * the protected constructor with entries of the array that mapBindings fills. The constructor
 * forwards the first three arguments to StaticLayoutBinding and stores the rest.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnolor.kidsvideoplayer.LayoutIds;

public abstract class ActivityManageVideosBinding extends StaticLayoutBinding {

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final LinearLayout linearTab;

  /**
   * Unlike the other views, this comes from slot 0 of the Impl's bindings array, the layout root,
   * which has no entry in viewIdMap.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RelativeLayout relativeCategory;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Arguments must arrive in this order; ActivityManageVideosBindingImpl passes bindings[7], [2],
   * [0], [5], [3], [1], [6], [4].
   */
  protected ActivityManageVideosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgMenu, LinearLayout linearTab, ConstraintLayout rootLayout,
      RelativeLayout relativeCategory, TabLayout tabLayout, Toolbar toolbar, TextView tvCategory,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgMenu = imgMenu;
    this.linearTab = linearTab;
    this.rootLayout = rootLayout;
    this.relativeCategory = relativeCategory;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvCategory = tvCategory;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityManageVideosBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // The null component reaches inflateInternal unchanged through the overload below.
    return inflate(inflater, null);
  }

  // Inflates the layout with the given binding component.
  @NonNull
  public static ActivityManageVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToParent false, so the caller places the root view
    // itself; the cast throws ClassCastException if the result is not this type.
    return (ActivityManageVideosBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.activity_manage_videos, null, false, component);
  }

 
}
