/*
 * Shows a consent text with two tappable titles that open the service agreement and privacy policy
 * in WebViewActivity, plus a checkbox and a bottom button. onCreate sets the layout and then runs
 * initView, initData and initEvent in that order. The button returns RESULT_OK with a status extra
 * only when the checkbox is ticked. A bottom drag in the non-confirming direction closes the
 * screen without setting a result.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.ui.WebViewActivity;
import com.quavivex.wenote.R;

public class DeclarationActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener
{

	/**
	 * Explicit intent for this screen; it carries no extras, and none are read here.
	 */
	public static Intent createIntent(Context context)
	{
		return new Intent(context, DeclarationActivity.class);
	}

	private CheckBox mCheckbox1;
	private TextView mTvContent;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declaration_activity, this);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView()
	{
		mCheckbox1 = findViewById(R.id.checkbox_1);
		mTvContent = findViewById(R.id.tv_content);

		// Span offsets are measured by appending pieces and taking lengths. serviceIndex ends the
		// first title, and index1 to index2 brackets the second title. Edits to these pieces shift
		// the offsets automatically, but the fixed start used for the first span does not shift.
		String content = "欢迎使用学霸笔记！我们将通过《学霸笔记服务协议》";
		int serviceIndex = content.length();
		content += "和";
		int index1 = content.length(), index2;
		content += "《隐私政策》";
		index2 = content.length();
		content += "帮助你了解我们收集、使用和共享个人信息的情况，了解你的相关权利。为了向你提供相应服务，我们需要你授权以下这些权限。\n\n" +
				"位置：帮你寻找本地城市的优质笔记。\n" +
				"存储：访问本地存储的应用数据。\n" +
				"相机：你可以拍照添加创建笔记时所需的照片。\n" +
				"\n" +
				"你可以在系统的“设置”中查看和管理以上授权。如果你同意，请勾选下方选择框同意我们的服务协议和隐私政策，并点击下方按钮以开始我们的服务。";

		// Opens the service agreement page through toActivity, with a single space as the title
		// argument.
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//点击跳转逻辑写在这里
				toActivity(WebViewActivity.createIntent(context, " ", "http://app.example/services.html"));
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				//设置可点击字符串样式
				ds.setUnderlineText(false);//是否有下划线
				ds.setColor(Color.BLUE);//字符串颜色
			}
		};
		// Same as the first span, but opens the privacy page.
		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//点击跳转逻辑写在这里
				toActivity(WebViewActivity.createIntent(context, " ", "http://app.example/private.html"));
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				//设置可点击字符串样式
				ds.setUnderlineText(false);//是否有下划线
				ds.setColor(Color.BLUE);//字符串颜色
			}
		};
		SpannableString spannableString = new SpannableString(content);
		// 14 is where 《学霸笔记服务协议》 starts
		spannableString.setSpan(clickableSpan1, 14, serviceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(clickableSpan2, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvContent.setText(spannableString);
		// ClickableSpan.onClick is only dispatched when the TextView has a LinkMovementMethod;
		// without this line, taps on the titles do nothing.
		mTvContent.setMovementMethod(LinkMovementMethod.getInstance());


	}

	public void initEvent()
	{
		findView(R.id.btn_bottom).setOnClickListener(this);
	}

	@Override
	public void onDragBottom(boolean isSureDirection)
	{
		// true is ignored; false finishes the screen without calling setResult.
		if (isSureDirection) {
			return;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_bottom:
				checkAndStart();
		}
	}

	private void checkAndStart() {
		// When unchecked, a toast is shown and the screen stays open; nothing is returned to the
		// caller.
		if (!mCheckbox1.isChecked())
		{
			showLongToast("请同意《学霸笔记用户协议》和《隐私政策》后，才能开始服务");
			return;
		}
		// The caller receives RESULT_OK together with RESULT_STATUS = "completed".
		setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
		finish();

	}

	/**
	 * Left empty because the whole text is built in initView.
	 */
	@Override
	public void initData()
	{

	}

}
