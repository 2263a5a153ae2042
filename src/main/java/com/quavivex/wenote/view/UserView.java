/*
 * Shows a User's avatar, star state, sex, name, id and phone, and lets three of those views react
 * to clicks. Clicking the avatar opens WebViewActivity with the user's name and head URL. Clicking
 * the star or the sex view flips that value on the bound User and calls bindView again, so the
 * whole item redraws from the changed object.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.elranex.library.ui.WebViewActivity;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.StringUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.User;

public class UserView extends BaseView<User> implements View.OnClickListener {

    private static final String TAG = UserView.class.getSimpleName();

    public ImageView ivUserViewHead;

    public ImageView ivUserViewStar;

    public TextView tvUserViewId;

    public TextView tvUserViewName;

    public TextView tvUserViewNumber;

    public TextView tvUserViewSex;

    public UserView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.user_view, parent);
    }

    @Override
    public View createView() {
        // The three views found with this as a second argument are the ones whose ids onClick
        // handles.
        ivUserViewHead = (ImageView) findView(R.id.ivUserViewHead, this);
        ivUserViewStar = (ImageView) findView(R.id.ivUserViewStar, this);

        tvUserViewSex = (TextView) findView(R.id.tvUserViewSex, this);
        tvUserViewName = (TextView) findView(R.id.tvUserViewName);
        tvUserViewId = (TextView) findView(R.id.tvUserViewId);
        tvUserViewNumber = (TextView) findView(R.id.tvUserViewNumber);
        return super.createView();
    }

    @Override
    public void bindView(User user) {
        super.bindView(user != null ? user : new User());

        Glide.with(context).asBitmap().load(data.getHead())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // A corner radius of half the width turns a square bitmap into a circle;
                        // for example, a bitmap 200 wide gets radius 100.
                        bitmap = CommonUtil.toRoundCorner(bitmap, bitmap.getWidth() / 2);
                        ivUserViewHead.setImageBitmap(bitmap);
                    }
                });

        ivUserViewStar.setImageResource(data.getStarred() ? R.drawable.star_light : R.drawable.star);
        // Sex 1 is treated as female with pink styling. Every other value, including 0, gets the
        // male text and blue styling.
        tvUserViewSex.setBackgroundResource(data.getSex() == 1 ? R.drawable.circle_pink : R.drawable.circle_blue);
        tvUserViewSex.setText(data.getSex() == 1 ? "女" : "男");
        tvUserViewSex.setTextColor(getColor(data.getSex() == 1 ? R.color.pink : R.color.blue));
        tvUserViewName.setText(StringUtil.getTrimedString(data.getName()));
        tvUserViewId.setText("ID:" + data.getId());
        tvUserViewNumber.setText("Phone:" + StringUtil.getNoBlankString(data.getPhone()));
    }

    @Override
    public void onClick(View v) {
        if (!BaseModel.isCorrect(data)) return;

        int id = v.getId();
        if (id == R.id.ivUserViewHead) {
            toActivity(WebViewActivity.createIntent(context, data.getName(), data.getHead()));
        } else {
            if (id == R.id.ivUserViewStar) {
                data.setStarred(!data.getStarred());
            } else if (id == R.id.tvUserViewSex) {
                // The toggle maps 1 to 0 and any other value to 1, so a sex of 2 becomes 1.
                data.setSex(data.getSex() == 1 ? 0 : 1);
            }
            // Star and sex changes rebind from data, so the icon, text and colours all follow the
            // new value.
            bindView(data);
        }
    }

}
