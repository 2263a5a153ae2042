/*
 * Binds five view fields of UserTabFragment2 to their views in the layout and clears them again.
 * The constructor looks up each view by id in the source view and writes it straight into the
 * fragment's field; unbind drops the target first and then nulls the same five fields. A binding
 * can be unbound only once, because a second call finds the target already null and throws.
 */
package com.quavivex.wenote.fragment.v1;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavivex.wenote.R;

public class UserTabFragment2_ViewBinding implements Unbinder {
  private UserTabFragment2 target;

  public UserTabFragment2_ViewBinding(UserTabFragment2 target, View source) {
    this.target = target;

    // With ButterKnife's findRequiredViewAsType, the quoted field name goes into the error raised
    // when the id is missing or the view has the wrong type.
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserBjId = Utils.findRequiredViewAsType(source, R.id.tv_user_bj_id, "field 'tvUserBjId'", TextView.class);
    target.llSaleOrderTab0 = Utils.findRequiredViewAsType(source, R.id.ll_sale_order_tab_0, "field 'llSaleOrderTab0'", LinearLayout.class);
    target.llSaleOrderTab1 = Utils.findRequiredViewAsType(source, R.id.ll_sale_order_tab_1, "field 'llSaleOrderTab1'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UserTabFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.tvUserBjId = null;
    target.llSaleOrderTab0 = null;
    target.llSaleOrderTab1 = null;
  }
}
