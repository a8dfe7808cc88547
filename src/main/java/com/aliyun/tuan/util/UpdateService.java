/*
 * Downloads an apk to external storage in the background. A custom notification shows its
 * progress, then the package installer opens on the file. onStartCommand sets up the notification
 * and starts a worker thread. The worker streams the file and refreshes the progress view when the
 * whole percent rises. The outcome is posted to the main thread, which shows the final state,
 * opens the installer if the download worked, and stops the service for that start id. The
 * notification fields are instance state, reset by each start.
 */
package com.aliyun.tuan.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.aliyun.tuan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk (extra "apkUrl") to external storage, showing the progress in a
 * notification titled with the extra "app_name", then opens the package installer on it.
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";

	/**
	 * One fixed id, so each progress update and the final result replace the same notification.
	 */
	private static final int NOTIFICATION_ID = 0x1001;

	private NotificationManager notificationManager;

	private Notification.Builder builder;

	private RemoteViews contentView;

	private String appName;

	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		// Without a URL the service stops itself at once; START_NOT_STICKY stops the system from
		// restarting it with a null intent.
		if (apkUrl == null || "".equals(apkUrl)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		appName = intent.getStringExtra("app_name");
		if (appName == null) {
			appName = "";
		}
		// Bound to the main looper, so download results are handled on the main thread.
		handler = new Handler(Looper.getMainLooper());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setImageViewResource(R.id.notificationImage, R.drawable.update_hint);
		contentView.setTextViewText(R.id.notificationTitle, appName + " 正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.update_hint)
				.setContentTitle(appName)
				.setTicker(appName + " 开始下载")
				.setOngoing(true)
				.setContent(contentView);
		notificationManager.notify(NOTIFICATION_ID, builder.build());

		final File apkFile = new File(Environment.getExternalStorageDirectory(),
				("".equals(appName) ? "update" : appName) + ".apk");
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean ok = download(apkUrl, apkFile);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (ok) {
							finishDownload(apkFile);
						} else {
							showResult("下载失败");
						}
						// Stops the service only for this start; an unfinished newer start keeps
						// it running.
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the worker thread; returns whether the whole file was saved.
	 */
	private boolean download(String apkUrl, File apkFile) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure before the file is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download code " + conn.getResponseCode());
				return false;
			}
			// getContentLength gives -1 when the server sends no length, and then no progress is
			// shown.
			long total = conn.getContentLength();
			File dir = apkFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					// Integer division gives whole percent. For example, with total 2,000,000
					// bytes, done 24,576 gives 1, so the first update comes after the third 8 KB
					// block.
					int percent = (int) (done * 100 / total);
					// The notification is only redrawn when the whole percent changes.
					if (percent > lastPercent) {
						lastPercent = percent;
						updateProgress(percent);
					}
				}
			}
			out.flush();
			// Success means the stream reached its end without an exception.
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download " + e);
			return false;
		} finally {
			try {
				// The file stream is closed before the network stream, and the connection is
				// released last.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void updateProgress(int percent) {
		contentView.setTextViewText(R.id.notificationPercent, percent + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		builder.setContent(contentView);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void showResult(String text) {
		contentView.setTextViewText(R.id.notificationTitle, appName + " " + text);
		// Ending the ongoing state and setting auto-cancel lets the user dismiss the finished
		// notification or clear it by tapping.
		builder.setOngoing(false).setAutoCancel(true).setContentText(text).setContent(contentView);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void finishDownload(File apkFile) {
		// These set the bar to full before showResult sends the final notification, which carries
		// this view.
		contentView.setTextViewText(R.id.notificationPercent, "100%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 100, false);
		showResult("下载完成");
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app handles the apk, the failure is only logged and the notification still
			// shows completion.
			startActivity(install);
		} catch (Exception e) {
			Log.e(TAG, "install " + e);
		}
	}
}
