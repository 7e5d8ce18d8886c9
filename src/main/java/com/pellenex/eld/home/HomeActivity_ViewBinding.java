/*
 * Binds the home screen's views into HomeActivity's fields with Butter Knife and releases them
 * again. The constructor first lets the base drawer binding bind its own fields. It then looks up
 * each view by resource id in the given root and casts it to the field's type.
 * findRequiredViewAsType throws if an id is missing and uses the field description string in the
 * error. unbind reverses this by clearing the fields and then calling the base class, and it may
 * run only once per binding.
 */
package com.pellenex.eld.home;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedDrawerActivity_ViewBinding;

public class HomeActivity_ViewBinding extends BaseTabbedDrawerActivity_ViewBinding {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // With no explicit root, the window's decor view is searched, so every bound id must be in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    // Kept so unbind can reach the same activity; unbind sets it to null to mark the binding
    // cleared.
    this.target = target;

    target.mButtonDsOff = Utils.findRequiredViewAsType(source, R.id.ds_off, "field 'mButtonDsOff'", ImageView.class);
    target.mButtonDsSb = Utils.findRequiredViewAsType(source, R.id.ds_sb, "field 'mButtonDsSb'", ImageView.class);
    target.mButtonDsD = Utils.findRequiredViewAsType(source, R.id.ds_d, "field 'mButtonDsD'", ImageView.class);
    target.mButtonDsOn = Utils.findRequiredViewAsType(source, R.id.ds_on, "field 'mButtonDsOn'", ImageView.class);
    // Field names do not always follow the ids: mButtonDsYm reads ds_m and mLayoutPu reads
    // layout_pc.
    target.mButtonDsYm = Utils.findRequiredViewAsType(source, R.id.ds_m, "field 'mButtonDsYm'", ImageView.class);
    target.mButtonDsPu = Utils.findRequiredViewAsType(source, R.id.ds_pu, "field 'mButtonDsPu'", ImageView.class);
    target.mLayoutYm = Utils.findRequiredViewAsType(source, R.id.layout_ym, "field 'mLayoutYm'", RelativeLayout.class);
    target.mLayoutPu = Utils.findRequiredViewAsType(source, R.id.layout_pc, "field 'mLayoutPu'", RelativeLayout.class);
    target.mLayoutDutyStatusPanel = Utils.findRequiredViewAsType(source, R.id.appbar_view_container, "field 'mLayoutDutyStatusPanel'", LinearLayout.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.date_picker_arrow, "field 'mArrow'", ImageView.class);
    target.mDutyStatusPickerButton = Utils.findRequiredViewAsType(source, R.id.date_picker_button, "field 'mDutyStatusPickerButton'", RelativeLayout.class);
    target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTextViewTitle'", TextView.class);
    target.mTextViewSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mTextViewSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views.
    target.mButtonDsOff = null;
    target.mButtonDsSb = null;
    target.mButtonDsD = null;
    target.mButtonDsOn = null;
    target.mButtonDsYm = null;
    target.mButtonDsPu = null;
    target.mLayoutYm = null;
    target.mLayoutPu = null;
    target.mLayoutDutyStatusPanel = null;
    target.collapsingToolbar = null;
    target.mAppBarLayout = null;
    target.mArrow = null;
    target.mDutyStatusPickerButton = null;
    target.mTextViewTitle = null;
    target.mTextViewSubtitle = null;

    // Base-class fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
