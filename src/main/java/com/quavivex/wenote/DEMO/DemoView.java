/*
 * Shows one key/value entry as a row with a head image and two text lines. bindView puts an empty
 * entry in place of null, picks the row background from the selected flag and shows the trimmed
 * key and value. Clicking the head image puts "New " before the key, rebinds the row and tells the
 * data-changed listener, if one is set.
 */
package com.quavivex.wenote.DEMO;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseView;
import com.elranex.library.model.Entry;
import com.elranex.library.util.StringUtil;
import com.quavivex.wenote.R;

public class DemoView extends BaseView<Entry<String, String>> implements View.OnClickListener {
    private static final String TAG = DemoView.class.getSimpleName();

    public ImageView ivDemoViewHead;
    public TextView tvDemoViewName;
    public TextView tvDemoViewNumber;

    public DemoView(Activity context, ViewGroup parentView) {
        super(context, R.layout.demo_view, parentView);
    }

    @Override
    public View createView() {
        // Only the head image is looked up with this view as the second argument, which matches
        // onClick reacting to that id alone.
        ivDemoViewHead = findView(R.id.ivDemoViewHead, this);
        tvDemoViewName = findView(R.id.tvDemoViewName);
        tvDemoViewNumber = findView(R.id.tvDemoViewNumber);
        return super.createView();
    }

    @Override
    public void bindView(Entry<String, String> data) {
        // A null argument is replaced by a new empty entry before it reaches the base class.
        Entry<String, String> newData = data != null ? data : new Entry<String, String>();
        super.bindView(newData);
        // A selected row gets one background and an unselected row the other, so the background is
        // set again on every bind.
        itemView.setBackgroundResource(selected ? R.drawable.alpha3 : R.drawable.white_to_alpha);

        tvDemoViewName.setText(StringUtil.getTrimedString(this.data.getKey()));
        tvDemoViewNumber.setText(StringUtil.getTrimedString(this.data.getValue()));
    }


    @Override
    public void onClick(View view) {
        if (data == null) {
            return;
        }
        int vId = view.getId();
        if (vId == R.id.ivDemoViewHead) {
            ((Entry<String, String>) data).setKey("New " + data.getKey());
            bindView(data);
            if (onDataChangedListener != null) {
                onDataChangedListener.onDataChanged();
            }
        }
    }

}
