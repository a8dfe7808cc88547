/*
 * Drives a timed flash-sale screen for a single product. onCreate reads the product id from the
 * launching url, binds the views and calls load, which fetches the sale state and either shows the
 * finished outcome or starts a one-second Timer. Each tick is posted to handler, which runs on the
 * thread that built the activity, decrements recLen and redraws the countdown through toTime. At
 * zero the button sends the sale request, and a winning reply opens a form whose submit posts the
 * user's details. A partial wake lock is held between onResume and onPause.
 */
package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.utils.ViewHideShow;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

//秒杀界面
public class MiaoShaActivity extends BaseActivity {

	/**
	 * Main action button; its image and click listener are swapped as the sale moves from not
	 * started, to open, to won, lost or over.
	 */
	private ImageView miaosha;
	private ImageView img_view;
	private ImageView miaosha_big_img;

	/**
	 * Built in onCreate from product_id; load appends phone_cord before requesting it.
	 */
	private String url;// 秒杀链接
	private String product_id;// 秒杀商品id
	private String phone_cord;// uid(手机唯一表示)

	private TextView title;// 标题
	private TextView price;// 价格
	private TextView color;// 颜色
	private TextView size;// 尺寸
	private TextView hour_view;// 小时view
	private TextView minute_view;// 分钟view
	private TextView seconds_view;// 秒view

	/**
	 * Scratch fields written by toTime on each redraw; nothing else reads them.
	 */
	private int hour;// 小时
	private int minute;// 分钟
	private int seconds;// 秒
	/**
	 * Seconds left before the sale opens, set from left_time in load and lowered by one on each
	 * tick.
	 */
	private int recLen;// 倒计时总秒数
	/**
	 * Created only when left_time is above zero, so it stays null otherwise; onDestroy checks for
	 * that.
	 */
	private Timer timer;

	/**
	 * Runs on the Timer's background thread, so it only posts message 1 and leaves all view work
	 * to handler. A TimerTask can be scheduled only once, so this single instance depends on load
	 * running once per activity.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	// 倒计时handler

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		// Each tick lowers recLen first. At exactly zero it draws 0, 0, 0, turns the button into
		// the open-sale action and cancels the timer so no further ticks arrive; above zero it
		// only redraws the countdown.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				if (recLen == 0) {
					toTime(recLen);
					miaosha.setImageResource(R.drawable.start_miaosha);
					miaosha.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sends a GET carrying phone_cord and product_id, with a fresh random
							// UUID passed as the request key.
							JsonDataAsyncTask
									.getInstance()
									.get(new JsonDataAsyncTaskCallback() {
										@Override
										public void jsonDataAsyncTaskFinish(
												String content, String key) {
											Log.e("content--", content + ":");
											if (content != null) {
												try {
													JSONObject jjson = new JSONObject(
															content);
													// Status 1 opens the detail form; status 2 shows the
													// failure panel and the lost image. Any other
													// status, or a null body, leaves the screen
													// unchanged.
													if (jjson
															.optString("status")
															.equals("1")) {
														// 秒杀成功
														write_info
																.setVisibility(View.VISIBLE);
													} else if (jjson
															.optString(
																	"status")
															.equals("2")) {
														// 已经参与过秒杀 但是没有成功
														show_info_success
																.setVisibility(View.GONE);
														show_info_fall
																.setVisibility(View.VISIBLE);
														miaosha.setImageResource(R.drawable.miaosha_false);
													}
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											}
										}
									},
											"http://mapi.shop.example/at/mobile/submit_miaosha?phone_cord="
													+ phone_cord
													+ "&product_id="
													+ product_id, null, UUID
													.randomUUID().toString());

						}

					});
					// timer is non-null here because ticks only come from it.
					timer.cancel();
				}
				if (recLen > 0) {
					toTime(recLen);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Container for the enlarged image, shown and hidden through ViewHideShow.
	 */
	private ScrollView big_img_view;// 大图layout
	/**
	 * Form panel; while it is visible, onKeyDown swallows the back key.
	 */
	private LinearLayout write_info;// 填写信息layout
	private LinearLayout show_info_success;// 秒杀成功 显示用户信息layout
	/**
	 * Panel shown on a lost sale; back3 hides it.
	 */
	private LinearLayout show_info_fall;
	/**
	 * Read again when the success panel is opened after a successful submit.
	 */
	private EditText input_name;
	private EditText input_phone;// 用户电话
	private EditText input_address;// 用户地址
	/**
	 * Labels inside show_info_success, filled either from the server's person record or from the
	 * form inputs.
	 */
	TextView name;
	TextView phone;
	TextView address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miaosha);
		// The launching url must carry a product_id query parameter; only that parameter is used
		// from it.
		String tempurl = getIntent().getStringExtra("url");
		product_id = Uri.parse(tempurl).getQueryParameter("product_id");
		// Identifier sent with every request made from this screen.
		phone_cord = HersAgent.getUid(this);
		url = "http://mapi.shop.example/at/mobile/miaosha?product_id="
				+ product_id;
		Log.e("MiaoShaActivity--url", url);
		img_view = (ImageView) findViewById(R.id.img);
		miaosha_big_img = (ImageView) findViewById(R.id.miaosha_big_img);
		big_img_view = (ScrollView) findViewById(R.id.big_img_view);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may turn off, so the
		// countdown can keep ticking; it is acquired in onResume and released in onPause.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DPA");

		// Closes the failure panel without leaving the screen.
		findViewById(R.id.back3).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				show_info_fall.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.back1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the enlarged image dismisses its container again.
		miaosha_big_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHideShow.hideCenter(MiaoShaActivity.this, big_img_view);
			}
		});

		show_info_success = (LinearLayout) findViewById(R.id.show_info_success);

		show_info_fall = (LinearLayout) findViewById(R.id.show_info_fall);

		findViewById(R.id.back2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the success panel without leaving the screen.
				show_info_success.setVisibility(View.GONE);
			}
		});

		write_info = (LinearLayout) findViewById(R.id.write_info);

		miaosha = (ImageView) findViewById(R.id.miaosha);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		color = (TextView) findViewById(R.id.color);
		size = (TextView) findViewById(R.id.size);
		hour_view = (TextView) findViewById(R.id.hour);
		minute_view = (TextView) findViewById(R.id.minute);
		seconds_view = (TextView) findViewById(R.id.seconds);

		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		// Called after every view lookup above, since its callbacks write into these fields.
		load();
	}

	/**
	 * Fetches the sale state once and sets up the whole screen from it. Null content shows
	 * nothing. A JSONException anywhere, including a pics value that is not a JSON object, skips
	 * every remaining view update, because all of them sit inside one try.
	 */
	private void load() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (content != null) {
					Log.e("content:", content);
					try {
						JSONObject json = new JSONObject(content);
						// 请求成功
						JSONObject pics = new JSONObject(json
								.optString("pics"));
						title.setText(json.optString("title"));
						price.setText("价值: " + json.optString("price"));
						color.setText("颜色: " + json.optString("color"));
						size.setText("尺码: " + json.optString("size"));
						// optInt yields 0 when left_time is absent or not a number, which sends
						// the reply down the finished-sale branch.
						recLen = json.optInt("left_time");
						Log.e("left_time", recLen + "");
						if (recLen == 0) {
							toTime(recLen);
							// 秒杀已结束
							if (json.optString("status").equals("0")) {
								// 没有参与过
								miaosha.setImageResource(R.drawable.miaosha_over);
							} else if (json.optString("status").equals("1")) {
								// 参与并中奖
								show_info_fall.setVisibility(View.GONE);
								// The winner's stored details come as a nested JSON string and
								// fill the success panel labels, which the button then reveals.
								JSONObject person = new JSONObject(json
										.optString("person"));
								name.setText(person.optString("name"));
								phone.setText(person.optString("phone"));
								address.setText(person.optString("address"));
								miaosha.setImageResource(R.drawable.miaosha_chakan);
								miaosha.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										show_info_success
												.setVisibility(View.VISIBLE);
									}
								});
							} else if (json.optString("status").equals("2")) {
								// 参与没中奖
								show_info_success.setVisibility(View.GONE);
								show_info_fall.setVisibility(View.GONE);
								miaosha.setImageResource(R.drawable.miaosha_false);
							}
						} else {
							miaosha.setImageResource(R.drawable.miaosha_no_start);
							toTime(recLen);
							// Daemon timer, so it does not keep the process alive. The first tick
							// fires after one second, which is why the initial value is drawn just
							// above.
							timer = new Timer(true);
							timer.schedule(task, 1000, 1000); // 1秒后开始调度
						}

						ImageAsyncTask.getInstance().execute(
								new ImageAsyncTaskCallback() {
									@Override
									public void imageAsyncTaskFinish(
											String key, Bitmap bitmap) {
										if (bitmap != null) {
											int width = bitmap.getWidth();
											int height = bitmap.getHeight();
											int sw = UnitUtil
													.getScreenWidth(MiaoShaActivity.this);
											// Scales the bitmap to screen width while keeping its
											// aspect ratio; multiplying before dividing keeps
											// integer precision. For a 400x300 bitmap on a
											// 1080-pixel screen: 300*1080/400 = 810.
											int rh = height * sw / width;
											RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
													sw, rh);
											img_view.setLayoutParams(params);
											img_view.setImageBitmap(bitmap);
											// The small image becomes tappable only after it has
											// loaded, and a tap shows the big image container.
											img_view.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													ViewHideShow
															.showCenter(
																	MiaoShaActivity.this,
																	big_img_view);
												}
											});
											loadHide();
										}
									}
								}, pics.optString("small"), UUID.randomUUID()
										.toString());

						ImageAsyncTask.getInstance().execute(
								new ImageAsyncTaskCallback() {
									@Override
									public void imageAsyncTaskFinish(
											String key, Bitmap bitmap) {
										if (bitmap != null) {
											int width = bitmap.getWidth();
											int height = bitmap.getHeight();
											int sw = UnitUtil
													.getScreenWidth(MiaoShaActivity.this);
											// Same width-fit scaling as the small image, using
											// LinearLayout params for this view's parent.
											int rh = height * sw / width;
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
													sw, rh);
											miaosha_big_img
													.setLayoutParams(params);
											miaosha_big_img
													.setImageBitmap(bitmap);
										}
									}
								}, pics.optString("big"), UUID.randomUUID()
										.toString());

						// 填写信息
						input_name = (EditText) findViewById(R.id.input_name);
						input_phone = (EditText) findViewById(R.id.input_phone);
						input_address = (EditText) findViewById(R.id.input_address);

						// The listener is set whether or not the form is visible; the form itself
						// is shown only after a winning sale reply.
						findViewById(R.id.tijiao).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Blocks submission when any field is empty;
										// whitespace-only input passes.
										if (input_name.getText().toString()
												.equals("")
												|| input_phone.getText()
														.toString().equals("")
												|| input_address.getText()
														.toString().equals("")) {
											Toast.makeText(MiaoShaActivity.this,
													"请填写正确信息", Toast.LENGTH_SHORT)
													.show();
											return;
										}
										// Posts the device id, the product id and the three typed
										// values.
										Map<String, String> params = new HashMap<String, String>();
										params.put("phone_cord", phone_cord);
										params.put("product_id", product_id);
										params.put("name", input_name.getText()
												.toString());
										params.put("phone", input_phone
												.getText().toString());
										params.put("address", input_address
												.getText().toString());
										JsonDataAsyncTask
												.getInstance()
												.post(new JsonDataAsyncTaskCallback() {
													public void jsonDataAsyncTaskFinish(
															String content,
															String key) {
														if (content != null) {
															try {
																JSONObject json = new JSONObject(
																		content);
																// getString throws when status is missing, which is
																// caught below with no message shown; any status
																// other than 1 shows the failure toast.
																if (json
																		.getString(
																				"status")
																		.equals("1")) {
																	Toast.makeText(
																			MiaoShaActivity.this,
																			"提交成功.",
																			Toast.LENGTH_SHORT)
																			.show();
																	// Hides the soft keyboard using the focused view's
																	// window token.
																	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
																	imm.hideSoftInputFromWindow(
																			getCurrentFocus()
																					.getWindowToken(),
																			InputMethodManager.HIDE_NOT_ALWAYS);
																	miaosha.setImageResource(R.drawable.miaosha_chakan);
																	// After success the button opens the success panel,
																	// filled from the form's current text rather than
																	// from a server reply.
																	miaosha.setOnClickListener(new OnClickListener() {

																		@Override
																		public void onClick(
																				View arg0) {
																			name.setText(input_name
																					.getText()
																					.toString());
																			phone.setText(input_phone
																					.getText()
																					.toString());
																			address.setText(input_address
																					.getText()
																					.toString());
																			show_info_success
																					.setVisibility(View.VISIBLE);
																		}
																	});
																	// Hiding the form also lets the back key work
																	// normally again.
																	write_info
																			.setVisibility(View.GONE);
																} else {
																	Toast.makeText(
																			MiaoShaActivity.this,
																			"提交失败.",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													}
												},
														"http://mapi.shop.example/at/mobile/submit_user_info",
														params, UUID
																.randomUUID()
																.toString());
									}

								});

					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		}, url + "&phone_cord=" + phone_cord, null, UUID.randomUUID()
				.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows back only while the form panel is visible, so neither the form nor the activity
		// closes with back; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && write_info.getVisibility() == View.VISIBLE) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds. hour is taken from the total
	 * minutes before minute is reduced modulo 60, so the order of these lines matters. For 3725:
	 * minute 62, hour 1, seconds 5, then minute 2, shown as 1, 2, 5 without zero padding.
	 */
	public void toTime(int time) {
		minute = time / 60;
		hour = minute / 60;
		seconds = time % 60;
		minute = minute % 60;
		hour_view.setText(hour + "");
		minute_view.setText(minute + "");
		seconds_view.setText(seconds + "");
	}

	private WakeLock wakeLock;
	/**
	 * Never changed in the shown code, so onResume always acquires the lock.
	 */
	private boolean iswakeLock = true;

	@Override
	protected void onResume() {
		if (iswakeLock) {
			wakeLock.acquire();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
	}

}
