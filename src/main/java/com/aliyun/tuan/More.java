/*
 * Builds a menu screen in which each row opens another activity, clears the image cache or checks
 * for an app update, while a label shows the installed versionName. Everything is wired once in
 * onCreate. getUid supplies the identifier sent with the favorites tracking event and refreshes
 * the static telephonyManager on each call.
 */
package com.aliyun.tuan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.obrovel.android.constant.callback.CheckVersionFinishCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.CheckVersion;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;

public class More extends BaseActivity {
	/**
	 * Reassigned on every getUid call; held statically but read only within that method.
	 */
	private static TelephonyManager telephonyManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		LinearLayout more_center = (LinearLayout) findViewById(R.id.more_center);
		// Centre column spans the screen width less 30 pixels and the full parent height.
		LayoutParams params = new LayoutParams(
				UnitUtil.getScreenWidth(this) - 30, LayoutParams.MATCH_PARENT);
		more_center.setLayoutParams(params);

		findViewById(R.id.more_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets Login's static listener to null before launching, so a listener left by an
				// earlier caller is not carried into this login.
				Login.onLoginCompleteListener = null;
				Intent intent = new Intent(More.this, Login.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Records a tracking event tagged with getUid before opening favorites.
		findViewById(R.id.shoucang).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 埋点: 我的收藏按钮
				HersAgent.onEvent(getUid(), "2", "new_aituan_myCollection");
				Intent intent = new Intent(More.this, MyFav.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.binging_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(More.this, Binging.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.apps_tuijian).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(More.this, Browser.class);
						// Browser receives the page to load and its title through these two
						// extras.
						intent.putExtra("param_name_url",
								"http://push.partner.example/record/recommends?app=android&type=2");
						intent.putExtra("param_name_title", "精彩推荐");
						startActivity(intent);
					}
				});
		findViewById(R.id.more_clean_cache).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						BitmapUtil.cleanCache(More.this);
					}
				});
		// 设置软件版本号以及点击更新
		TextView version = (TextView) findViewById(R.id.more_version_text);
		// If the package lookup fails, the label keeps its layout text.
		try {
			PackageManager packManager = getPackageManager();
			PackageInfo packInfo = packManager.getPackageInfo(getPackageName(),
					0);
			version.setText("V" + packInfo.versionName);
		} catch (NameNotFoundException e) {
		}

		findViewById(R.id.more_version).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only the up-to-date case gets feedback here; the finish and close
						// callbacks are left empty.
						CheckVersion.checkLoad(More.this, "com.aliyun.tuan",
								"http://www.shop.example/at/mobile/android_version",
								new CheckVersionFinishCallback() {

									@Override
									public void notUpdate() {
										new AlertDialog.Builder(More.this)
												.setTitle("乐购")
												.setMessage("当前已是最新版本！")
												.setNegativeButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).show();
									}

									@Override
									public void finish() {
									}

									@Override
									public void close() {
									}
								});
					}
				});
		// 帮助
		findViewById(R.id.more_help).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(More.this, Help.class);
				startActivity(intent);
			}
		});
		// 意见反馈
		findViewById(R.id.yijianfankui).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(More.this, FanKui.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Returns the telephony device id when the device reports a phone type and a non-null id.
	 * Devices with PHONE_TYPE_NONE, and phones whose id is null, get the fixed default. A fresh
	 * TelephonyManager is fetched on each call.
	 */
	public String getUid() {
		String imei = "11223344";
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephonyManager.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			Log.e("telephonyManager", "is Tablet!");
		} else {
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				imei = telephonyManager.getDeviceId();
			}
			// 这里我们默认认为是phone
			Log.e("--imei", imei);
			Log.e("-telephonyManager--", "is phone!");
		}
		return imei;
	}
}
