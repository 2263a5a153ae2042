/*
 * Shows a title and one text field prefilled from the intent extras and capped by a length filter,
 * then closes on any of three clicks. Save, cancel and the area outside the dialog share onClick.
 * Only save sets RESULT_OK with the trimmed text, so the other two leave the caller with the
 * default RESULT_CANCELED. onCreate must assign intent before initData, because initData reads
 * every extra from it.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.StringUtil;
import com.quavivex.wenote.R;

/**
 * Edits a text of at most INTENT_MAX_LENGTH characters. Saving returns the trimmed text
 * as RESULT_VALUE.
 */
public class EditTextInfoWindow extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static final String RESULT_VALUE = "RESULT_VALUE";

    /**
     * @param packageName the caller's package; the window needs nothing from it
     */
    public static Intent createIntent(Context context, int maxLength, String title, String value, String packageName) {
        return new Intent(context, EditTextInfoWindow.class)
                .putExtra(INTENT_MAX_LENGTH, maxLength)
                .putExtra(INTENT_TITLE, title)
                .putExtra(INTENT_VALUE, value);
    }

    private TextView tvEditTextInfoWindowTitle;
    private EditText etEditTextInfoWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the keyboard and opens the keyboard as the window appears, so the
        // field stays in view above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.elranex_edit_text_info_window);

        intent = getIntent();

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvEditTextInfoWindowTitle = findView(R.id.tvEditTextInfoWindowTitle);
        etEditTextInfoWindow = findView(R.id.etEditTextInfoWindow);
    }

    @Override
    public void initData() {
        tvEditTextInfoWindowTitle.setText(intent.getStringExtra(INTENT_TITLE));

        // A missing extra gives 0, and a LengthFilter of 0 accepts no characters.
        int maxLength = intent.getIntExtra(INTENT_MAX_LENGTH, 0);
        // The filter is set before the text because TextView also applies its filters in setText:
        // with maxLength 5, an initial value "abcdefg" shows as "abcde".
        etEditTextInfoWindow.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etEditTextInfoWindow.setText(intent.getStringExtra(INTENT_VALUE));
        // Puts the cursor after the last character, so typing appends to the value.
        etEditTextInfoWindow.setSelection(etEditTextInfoWindow.length());
    }

    @Override
    public void initEvent() {
        findView(R.id.tvEditTextInfoWindowCancel).setOnClickListener(this);
        findView(R.id.tvEditTextInfoWindowSave).setOnClickListener(this);
        findView(R.id.flEditTextInfoWindowOutside).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed on return, so "  hi " comes back as "hi", and text of only blanks
        // comes back as an empty string.
        if (v.getId() == R.id.tvEditTextInfoWindowSave) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_VALUE,
                    StringUtil.getTrimedString(etEditTextInfoWindow.getText().toString())));
        }
        finish();
    }
}
