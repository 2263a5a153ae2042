/*
 * Shows the pending app upgrade described by the Beta upgrade library and drives its download.
 * onCreate binds the views and labels the start button from the saved strategy task. It fills in
 * the title, version, size, publish time and release notes from Beta.getUpgradeInfo. It also
 * registers a download listener that relabels the button on progress, completion or failure. The
 * start button starts or resumes the download and closes the screen once the task is downloading;
 * the cancel button cancels and closes. onDestroy unregisters the listener.
 */
package com.quavivex.wenote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.quavivex.wenote.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UpgradeActivity extends Activity {

	private Button cancel;
	private Button start;
	private TextView title;
	private TextView version;
	private TextView size;
	private TextView time;
	private TextView content;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upgrade);

		title = (TextView) getView(R.id.title);
		version = (TextView) getView(R.id.version);
		size = (TextView) getView(R.id.size);
		time = (TextView) getView(R.id.time);
		content = (TextView) getView(R.id.content);
		cancel = (Button) getView(R.id.cancel);
		start = (Button) getView(R.id.start);

		// 获取升级策略保存的apk下载任务,通过更新任务的状态动态更新Ui
		DownloadTask task = Beta.getStrategyTask();
		// Labels the button before the user acts, so a download that was already started shows
		// pause, resume or install instead of start.
		updateBtn(task);

		UpgradeInfo info = Beta.getUpgradeInfo();
		title.setText(info.title);
		// versionName and versionCode are joined with a dot after the label.
		version.setText("版本号  " + info.versionName + "." + info.versionCode);
		size.setText("包大小  " + Formatter.formatFileSize(this, info.fileSize));

		// The timestamp is treated as milliseconds since the epoch and formatted in GMT, so the
		// shown time does not depend on the device's time zone.
		Date date = new Date(info.publishTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String publishDate = sdf.format(date);

		time.setText("更新时间  " + publishDate);
		content.setText("更新说明 \n" + info.newFeature);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始或继续下载任务，并按任务状态更新按钮
				DownloadTask task = Beta.startDownload();
				// The button is relabelled before the status check, so the label matches the new
				// state even if the screen stays open.
				updateBtn(task);

				// 当任务状态为「下载中」时，关闭页面
				if (task.getStatus() == DownloadTask.DOWNLOADING) {
					finish();
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels through Beta before closing, so leaving this way does not leave the
				// download running.
				Beta.cancelDownload();
				finish();
			}
		});

		Beta.registerDownloadListener(new DownloadListener() {
			@Override
			public void onReceive(DownloadTask downloadTask) {
				updateBtn(downloadTask);
				if (tv != null) {
					tv.setText(downloadTask.getSavedLength() + "");
				}
			}

			@Override
			public void onCompleted(DownloadTask downloadTask) {
				updateBtn(downloadTask);
				if (tv != null) {
					tv.setText(downloadTask.getSavedLength() + "");
				}
			}

			@Override
			public void onFailed(DownloadTask downloadTask, int i, String s) {
				updateBtn(downloadTask);
				if (tv != null) {
					tv.setText("failed");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除下载监听
		Beta.unregisterDownloadListener();
	}

	/**
	 * Maps the task status to the start button label: complete gives install, downloading gives
	 * pause, paused gives resume, and init, failed or deleted give start. Any other status leaves
	 * the label unchanged.
	 */
	public void updateBtn(DownloadTask task) {
		switch (task.getStatus()) {
		case DownloadTask.COMPLETE:
			start.setText("安装");
			break;
		case DownloadTask.DOWNLOADING:
			start.setText("暂停");
			break;
		case DownloadTask.PAUSED:
			start.setText("继续下载");
			break;
		case DownloadTask.INIT:
		case DownloadTask.FAILED:
		case DownloadTask.DELETED:
			start.setText("开始下载");
			break;
		}
	}

	/**
	 * The cast is unchecked, so a view of the wrong type fails with ClassCastException only where
	 * the caller uses the result.
	 */
	public <T extends View> T getView(int i) {
		return (T) findViewById(i);
	}
}
