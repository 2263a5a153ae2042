/*
 * Shows a list of choices as an activity and returns the picked one through setResult. The intent
 * carries the names and, optionally, a list of ids parallel to them. onCreate reads the intent,
 * then initView, initData and initEvent run in that order. A tap on an item returns its id and
 * closes the window; the cancel button and the area outside close it without a result.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;

import java.util.ArrayList;

/**
 * A list of choices at the bottom of the screen, under the title in INTENT_TITLE. The choice is
 * returned as RESULT_ITEM_ID: the item's id, or its index where no ids were given.
 */
public class BottomMenuWindow extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_ITEMS = "INTENT_ITEMS";
    public static final String INTENT_ITEM_IDS = "INTENT_ITEM_IDS";

    public static final String RESULT_ITEM_ID = "RESULT_ITEM_ID";

    public static Intent createIntent(Context context, String[] items) {
        return new Intent(context, BottomMenuWindow.class).putExtra(INTENT_ITEMS, items);
    }

    /**
     * names and ids are matched by index, so they must be the same length.
     */
    public static Intent createIntent(Context context, ArrayList<String> names, ArrayList<Integer> ids) {
        return new Intent(context, BottomMenuWindow.class)
                .putExtra(INTENT_ITEMS, names.toArray(new String[names.size()]))
                .putIntegerArrayListExtra(INTENT_ITEM_IDS, ids);
    }

    private TextView tvBottomMenuWindowTitle;
    private ListView lvBottomMenuWindow;

    private ArrayList<Integer> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elranex_bottom_menu_window);

        // The launching intent goes into the inherited field that initData reads.
        intent = getIntent();

        // Views are found before initData fills them and before initEvent wires them.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvBottomMenuWindowTitle = findView(R.id.tvBottomMenuWindowTitle);
        lvBottomMenuWindow = findView(R.id.lvBottomMenuWindow);
    }

    @Override
    public void initData() {
        String title = intent.getStringExtra(INTENT_TITLE);
        tvBottomMenuWindowTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvBottomMenuWindowTitle.setText(title);

        // ids stays null when the window was opened with the array-only createIntent.
        ids = intent.getIntegerArrayListExtra(INTENT_ITEM_IDS);
        String[] items = intent.getStringArrayExtra(INTENT_ITEMS);
        lvBottomMenuWindow.setAdapter(new ArrayAdapter<>(context, R.layout.elranex_list_item, items));
    }

    @Override
    public void initEvent() {
        lvBottomMenuWindow.setOnItemClickListener(this);
        findView(R.id.tvBottomMenuWindowCancel).setOnClickListener(this);
        findView(R.id.flBottomMenuWindowOutside).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, with ids [7, 9, 4], tapping position 1 returns 9; without ids it returns 1.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_ITEM_ID, ids == null ? position : ids.get(position)));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Cancel and the outside area only finish, so the caller gets RESULT_CANCELED with no
        // data.
        finish();
    }
}
