/*
 * Shows a modal dialog built from its own layout and reports which button closed it. The
 * constructor only stores the texts, flags and listener; onCreate fills the views when the dialog
 * is first shown; onClick dismisses it and calls back with the stored request code.
 */
package com.elranex.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavivex.wenote.R;

/**
 * A dialog with a title, a message and a positive and, optionally, a negative button. Either
 * button closes it and reports to the listener with the request code it was made with.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }

    private String title;
    private String message;
    private boolean showNegativeButton;
    private int requestCode;
    private OnDialogButtonClickListener listener;

    /**
     * @param title null or empty hides the title
     */
    public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
                       int requestCode, OnDialogButtonClickListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.showNegativeButton = showNegativeButton;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request must come before setContentView, so that only the layout's own title
        // view is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.elranex_alert_dialog);

        TextView tvTitle = findViewById(R.id.tvAlertDialogTitle);
        TextView tvMessage = findViewById(R.id.tvAlertDialogMessage);
        TextView tvNegative = findViewById(R.id.tvAlertDialogNegative);
        TextView tvPositive = findViewById(R.id.tvAlertDialogPositive);

        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Only the negative button can be hidden; the positive one is always visible.
        tvNegative.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);

        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener can show another
        // dialog.
        dismiss();
        // isPositive is true only for the positive button's id; the negative button reports false.
        listener.onDialogButtonClick(requestCode, v.getId() == R.id.tvAlertDialogPositive);
    }
}
