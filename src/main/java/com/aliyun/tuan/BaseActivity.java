package com.aliyun.tuan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the ordinary screens: holds activityMap, where MZApplictation keeps every live screen of
 * the app whatever its base class (added when created, removed when destroyed), shows a loading
 * dialog and checks the network. BACK is not handled here, so it still just closes the screen.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";

	/**
	 * 存活的页面，键为每个实例自己的键，所以同一类的两个页面各占一项
	 */
	public static Map<String, Activity> activityMap = new HashMap<String, Activity>();

	private ProgressDialog progressDialog;

	public static Map<String, Activity> getActivityMap() {
		return activityMap;
	}

	@Override
	protected void onDestroy() {
		loadHide();
		progressDialog = null;
		super.onDestroy();
	}

	/**
	 * 显示加载框
	 */
	public void loadShow() {
		loadShow("加载中...");
	}

	/**
	 * 显示带文字的加载框
	 */
	public void loadShow(String message) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 隐藏加载框，没有显示时什么也不做
	 */
	public void loadHide() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "loadHide " + e);
			}
		}
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 退出：关闭本页。ZhuCeActivity 换成自己的确认框；整个应用的退出框在 PrivateActivity。
	 */
	protected void exit() {
		finish();
	}
}
