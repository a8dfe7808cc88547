/*
 * Fetches a version JSON through JsonDataAsyncTask and compares android_version with the installed
 * versionCode. When the server version is newer, it offers an upgrade dialog whose update button
 * hands android_url to the system. checkLoad and checkNotLoad differ only in whether a progress
 * dialog is shown while waiting. onResult runs on the main thread after the request and decides
 * which callback methods fire.
 */
package cn.obrovel.android.constant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.CheckVersionFinishCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import org.json.JSONObject;

/**
 * 类作用: 检查新版本。版本信息 JSON: android_version, android_message, android_url。
 * 没有新版本时只调用 notUpdate()；其余情况最后都调用 finish()；用户取消时先调用 close()。
 */
public class CheckVersion {

	private static final String TAG = "CheckVersion";

	/**
	 * 检查时显示"正在检查"对话框
	 * @param packageName 比较此包已安装的 versionCode
	 * @param url 版本信息地址
	 */
	public static void checkLoad(Context context, String packageName, String url,
			CheckVersionFinishCallback callback) {
		check(context, packageName, url, callback, true);
	}

	/**
	 * 检查时不显示对话框
	 */
	public static void checkNotLoad(Context context, String packageName, String url,
			CheckVersionFinishCallback callback) {
		check(context, packageName, url, callback, false);
	}

	private static void check(final Context context, final String packageName,
			final String url, final CheckVersionFinishCallback callback, boolean showLoading) {
		final ProgressDialog dialog;
		if (showLoading) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在检查新版本…");
			// Not cancelable, so the dialog stays up until the response arrives and dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog = null;
		}
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (dialog != null) {
					// dismiss can throw when the dialog's window is no longer attached; the error
					// is logged and the result is still handled.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Log.e(TAG, "dismiss " + e);
					}
				}
				onResult(context, packageName, content, callback);
			}
		}, url, null, url);
	}

	private static void onResult(final Context context, String packageName, String content,
			final CheckVersionFinishCallback callback) {
		JSONObject json;
		try {
			// A failed request yields "", which fails to parse here, so a network error ends with
			// finish() alone.
			json = new JSONObject(content);
		} catch (Exception e) {
			Log.e(TAG, "version json: " + content);
			callback.finish();
			return;
		}
		int version = json.optInt("android_version");
		String message = json.optString("android_message");
		final String apkUrl = json.optString("android_url");
		// If the package lookup fails, verCode stays 0 and any positive server version prompts an
		// upgrade.
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			Log.e(TAG, "versionCode " + e);
		}
		// Example: server 12 with installed 11 shows the dialog; installed 12 calls notUpdate. A
		// missing android_version reads as 0, which is not newer than any installed versionCode of
		// 0 or more.
		if (version <= verCode) {
			callback.notUpdate();
			return;
		}
		try {
			// Not cancelable, so only the two buttons close it, and both end in finish().
			new AlertDialog.Builder(context)
					.setTitle("软件升级")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
							download(context, apkUrl);
							callback.finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
							callback.close();
							callback.finish();
						}
					})
					.show();
		} catch (Exception e) {
			// If the dialog cannot be shown, finish() is still called so the caller gets its final
			// notification.
			Log.e(TAG, "dialog " + e);
			callback.finish();
		}
	}

	/**
	 * 交给系统下载新版本
	 */
	private static void download(Context context, String apkUrl) {
		if (apkUrl == null || apkUrl.length() == 0) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "download " + e);
		}
	}
}
