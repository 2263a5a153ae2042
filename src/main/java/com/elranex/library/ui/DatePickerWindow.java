/*
 * Lets the user pick a date within a range, as an activity that returns its answer through
 * setResult. The start and end come from the intent as int arrays, and initData turns them into
 * the picker's min and max in milliseconds. Only the confirm button returns a result; cancel and
 * the area outside just close the window.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks a date from start to end, both {year, month (0-11), day}, starting at end. Confirming
 * returns RESULT_DATE_DETAIL_LIST, {year, month (0-11), day}.
 */
public class DatePickerWindow extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_START = "INTENT_START";
    public static final String INTENT_END = "INTENT_END";

    public static final String RESULT_DATE_DETAIL_LIST = "RESULT_DATE_DETAIL_LIST";

    public static Intent createIntent(Context context, int[] start, int[] end) {
        return new Intent(context, DatePickerWindow.class)
                .putExtra(INTENT_START, start)
                .putExtra(INTENT_END, end);
    }

    private DatePicker dpDatePickerWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elranex_date_picker_window);

        intent = getIntent();

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        dpDatePickerWindow = findView(R.id.dpDatePickerWindow);
    }

    @Override
    public void initData() {
        int[] start = intent.getIntArrayExtra(INTENT_START);
        int[] end = intent.getIntArrayExtra(INTENT_END);

        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so the millis come only from the fields set next.
        calendar.clear();
        // The maximum is the last second of the end day, so the end day itself stays selectable.
        calendar.set(end[0], end[1], end[2], 23, 59, 59);
        dpDatePickerWindow.setMaxDate(calendar.getTimeInMillis());
        calendar.clear();
        // The minimum is midnight at the start of the start day.
        calendar.set(start[0], start[1], start[2]);
        dpDatePickerWindow.setMinDate(calendar.getTimeInMillis());

        // The picker opens on the end date with no change listener; the date is read only on
        // confirm.
        dpDatePickerWindow.init(end[0], end[1], end[2], null);
    }

    @Override
    public void initEvent() {
        findView(R.id.tvDatePickerWindowCancel).setOnClickListener(this);
        findView(R.id.tvDatePickerWindowConfirm).setOnClickListener(this);
        findView(R.id.flDatePickerWindowOutside).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Other clicks finish without setResult, so the caller gets RESULT_CANCELED.
        if (v.getId() == R.id.tvDatePickerWindowConfirm) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(dpDatePickerWindow.getYear());
            // The month is 0-11, as in the input arrays, so 11 means December.
            list.add(dpDatePickerWindow.getMonth());
            list.add(dpDatePickerWindow.getDayOfMonth());
            setResult(RESULT_OK, new Intent().putIntegerArrayListExtra(RESULT_DATE_DETAIL_LIST, list));
        }
        finish();
    }
}
