/*
 * Launch activity that reports the install or run to an analytics agent, then decides where the
 * user goes. onCreate first calls initView, which reads the channel and version name and either
 * shows a no-network dialog (clearing isNetkork) or switches push topics. It then calls
 * ckeckFirstInitApp to load the first-run flag. With a network, checkVersion runs after one second
 * and may offer an update before calling enter. Otherwise, the settings screen returns to
 * onActivityResult, which rechecks the network. enter opens GuideActivity on first run, otherwise
 * PrivateActivity, and finishes this activity.
 */
package com.aliyun.tuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.obrovel.android.constant.callback.CheckVersionFinishCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.CheckVersion;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.aliyun.tuan.activity.GuideActivity;
import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.util.UpdateService;
import com.aliyun.tuan.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Main extends BaseActivity {

	private SharedPreferences sharedPreferences;
	static public boolean isFirstRun;
	private SharedPreferences.Editor editor;
	private ImageView main_start;
	private ConnectivityManager manager;
	private NetworkInfo networkinfo;
	private ApplicationInfo appInfo;
	private String verName;
	private String resouce = "";
	private boolean isNetkork = true;
	/**
	 * Set when the instance is constructed, before onCreate. enter measures its 800 ms minimum
	 * from this moment.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Static list that refreshLogInfo joins and logs on every resume. Nothing in this class adds
	 * entries to it.
	 */
	public static List<String> logList = new ArrayList<String>();

	// first run
	public void ckeckFirstInitApp() {
		sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Defaults to true when the key is absent, so a fresh install counts as a first run until
		// onCreate writes false. The editor kept here is what onCreate uses to write it.
		isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
	}

	public void setSplashScreen() {
		try {
			// Scales the loading_app drawable to the full screen size and shows it in main_start.
			// The drawable must be a BitmapDrawable. If an OutOfMemoryError occurs while scaling,
			// it is caught and the image is left unset.
			Drawable mDrawable = getResources().getDrawable(
					R.drawable.loading_app);
			BitmapDrawable bd = (BitmapDrawable) mDrawable;
			Bitmap bm = bd.getBitmap();
			int width = UnitUtil.getScreenWidth(this);
			int height = UnitUtil.getScreenHeight(this);
			Bitmap newbm = Utils.zoomImg(bm, width, height);
			main_start = (ImageView) findViewById(R.id.main_start);
			main_start.setImageBitmap(newbm);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void checkVersion() {
		new AsyncTask<Void, Void, Drawable>() {
			private int version = 0;
			private String versionMessage = "";
			private String apkUrl;

			@Override
			protected Drawable doInBackground(Void... arg0) {
				String url = "http://www.shop.example/at/mobile/android_version";
				String re;
				re = HttpUtil.get(url, null, null);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(re);
					versionMessage = jsonObject.getString("android_message");
					version = jsonObject.getInt("android_version");
					apkUrl = jsonObject.getString("android_url");
					Log.e("CheckVersion", re + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				int verCode = 0;
				PackageInfo packInfo;
				try {

					packInfo = getPackageManager().getPackageInfo(
							"com.aliyun.tuan", 0);

					verCode = packInfo.versionCode;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Example: server version 12 against installed 11 shows the dialog. Equal or lower
				// values, or a failed fetch (version 0), go straight to enter. If the package
				// lookup fails, verCode stays 0 and any positive server version prompts.
				if (version > verCode) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							Main.this);
					alert.setTitle("软件升级")
							.setMessage(versionMessage)
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface di,
												int arg1) {
											// Both buttons end in enter, so the download proceeds
											// in UpdateService while the app moves on to the next
											// screen.
											Intent updateIntent = new Intent(
													Main.this,
													UpdateService.class);
											updateIntent
													.putExtra("app_name",
															getResources()
																	.getString(
																			R.string.app_name));
											updateIntent.putExtra("apkUrl",
													apkUrl);
											startService(updateIntent);
											enter();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface di,
												int arg1) {
											di.dismiss();
											enter();
										}
									});
					AlertDialog ad = alert.create();
					ad.show();
				} else {
					enter();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	public void initView() {
		try {
			manager = (ConnectivityManager) getApplicationContext()
					.getSystemService(CONNECTIVITY_SERVICE);
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			// Channel name from the manifest meta-data. onCreate passes it to HersAgent together
			// with verName.
			resouce = appInfo.metaData.getString("UMENG_CHANNEL");
			Log.e("UMENG_CHANNEL", " : " + resouce);

			PackageManager packManager = getPackageManager();

			PackageInfo packInfo = packManager.getPackageInfo(getPackageName(),
					0);
			verName = packInfo.versionName;
			Log.e("verName : ", verName + "");
			if (manager != null) {
				networkinfo = manager.getActiveNetworkInfo();
				// With no usable network, isNetkork is cleared so onCreate skips the delayed
				// version check, and the dialog decides what happens next.
				if (networkinfo == null || !networkinfo.isAvailable()) {

					isNetkork = false;
					AlertDialog.Builder b = new AlertDialog.Builder(this)
							.setTitle("没有可用的网络")
							.setMessage("是否对网络进行设置？");
					b.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									// SDK levels above 10 open the general settings screen and
									// older ones the wireless settings. Request code 0 returns
									// control to onActivityResult.
									if (Build.VERSION.SDK_INT > 10) {
										startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_SETTINGS),
												0);
									} else {
										startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_WIRELESS_SETTINGS),
												0);
									}

								}
							})
							.setNeutralButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int whichButton) {
											dialog.cancel();
											finish();
										}
									}).show();

				} else {
					// With a network available, moves the push subscription from topic "aituan" to
					// "aituan2".
					MiPushClient.unsubscribe(this, "aituan", null);
					MiPushClient.subscribe(this, "aituan2", null);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NameNotFoundException", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		MobclickAgent.onError(this);

		BitmapUtil.setCacheDir(".obrovel.cn/aituan/cache");
		// initView must run before the HersAgent calls because it fills resouce and verName.
		// ckeckFirstInitApp must run before the isFirstRun test because it sets the flag and
		// creates the editor used below.
		initView();
		ckeckFirstInitApp();

		if (isFirstRun) {
			HersAgent.onInitial(this, "2", resouce, verName);
			Log.e("debug", "第一次运行");
			editor.putBoolean("isFirstRun", false);
			// commit writes synchronously, so the next launch reads false and takes the onRun
			// branch.
			editor.commit();
		} else {
			HersAgent.onRun(this, "2", resouce, verName);
			Log.e("debug", "不是第一次运行");
		}

		// Without a network the dialog leads on (是 → settings → onActivityResult) or closes (否)
		if (isNetkork) new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkVersion();
			}
		}, 1000);
	}

	public static void refreshLogInfo() {
		String AllLog = "";
		// Appends a blank line after each entry, e.g. ["a", "b"] gives "a\n\nb\n\n". An empty list
		// logs an empty string.
		for (String log : logList) {
			AllLog += log + "\n\n";
		}

		Log.e("xiaomi----", AllLog + "");
	}

	protected void onResume() {
		super.onResume();
		refreshLogInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {

		super.onActivityResult(requestCode, resultCode, intentData);

		Log.e("requestCode=" + requestCode + "/" + resultCode,
				"intentData" + intentData);

		// manager was set in initView during onCreate, before the settings screen could be opened.
		// If the network is still missing, a toast is shown and the activity finishes.
		networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			CheckVersion.checkNotLoad(Main.this, "com.aliyun.tuan",
					"http://www.shop.example/at/mobile/android_version", new CheckVersionFinishCallback() {
						@Override
						public void finish() {
							enter();
						}

						@Override
						public void notUpdate() {
							enter();
						}

						// Unlike the other two callbacks, close does not call enter, so this
						// activity stays on screen.
						@Override
						public void close() {
						}
					});
		} else {
			Toast.makeText(this, "网络设置出错，将退出。", Toast.LENGTH_LONG).show();
			Main.this.finish();
		}
	}

	// Keeps the splash screen visible for at least 800 ms
	private void enter() {
		// Example: reached 300 ms after construction, the switch waits 500 ms; at 800 ms or later
		// it happens at once. Both branches pick the same target and finish this activity.
		long time = System.currentTimeMillis();
		if (time - startTime < 800) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFirstRun) {
						startActivity(new Intent(getApplicationContext(),
								GuideActivity.class));
					} else {
						startActivity(new Intent(getApplicationContext(),
								PrivateActivity.class));
					}
					finish();
					System.gc();
				}
			}, 800 - (time - startTime));
		} else {
			if (isFirstRun) {
				startActivity(new Intent(getApplicationContext(),
						GuideActivity.class));
			} else {
				startActivity(new Intent(getApplicationContext(),
						PrivateActivity.class));
			}
			finish();
			System.gc();
		}
	}
}
