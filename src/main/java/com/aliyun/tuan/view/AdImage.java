/*
 * Builds a scrolling header view: a horizontal banner of ad images with position dots, eight
 * category icons, two promo icons and a daily-match picture, each of which opens another activity
 * when tapped. The constructor stores its JSON inputs in fields and then calls init. init inflates
 * the layout, sizes the tiles, starts image downloads through ImageAsyncTask, and creates one
 * banner slot and one dot per ad. setAction later fills those slots with pictures and touch
 * handling. All banner movement goes through handler: swipes and the roll thread post messages to
 * it, and changeTask threads animate the strip's left margin through marginHandler, with isChange
 * allowing only one slide at a time.
 */
package com.aliyun.tuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.aliyun.tuan.Browser;
import com.aliyun.tuan.CaptureActivity;
import com.aliyun.tuan.Qiandao_Brower;
import com.aliyun.tuan.R;
import com.aliyun.tuan.RelatedProductsActivity;
import com.aliyun.tuan.ScrollViewContainerActivity;
import com.aliyun.tuan.entity.AdEntity;
import com.aliyun.tuan.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图滚动
 */
@SuppressLint("HandlerLeak")
public class AdImage extends LinearLayout {
	/**
	 * Position dots under the banner, one per slot and in slot order; handler highlights the dot
	 * at index currentCount - 1.
	 */
	private List<ImageView> dianList = new ArrayList<ImageView>();
	private LinearLayout detailImageDian;

	/**
	 * Banner slots created in init; setAction looks up the slot for each ad by the ad's position
	 * in its array.
	 */
	private List<ImageView> detailImageList = new ArrayList<ImageView>();
	/**
	 * Horizontal strip that holds the banner images; sliding is done by changing its left margin
	 * rather than by scrolling.
	 */
	private LinearLayout detail_images;
	/**
	 * Placeholder shown in each slot until its download finishes; it stays null if scaling the
	 * default drawable throws OutOfMemoryError.
	 */
	private Bitmap defaultbitmap;
	/**
	 * Entries 0 to 7 feed the eight category icons, in the order the icons are looked up in init.
	 */
	private JSONArray categorysjsonArray;
	private JSONObject shareJson;
	/**
	 * Only element 0 of this array and of adverts3Array is read.
	 */
	private JSONArray adverts2Array;
	private JSONArray adverts3Array;
	private ImageView zero_duobao; // 0元夺宝联盟

	private String zero_url = "";
	private String qiandao_url = "";
	private String zero_image_url = "";
	private String qiandao_image_url = "";
	// 以下开始签到图标
	private ImageView qiandao;
	private ImageView daily_dapei_01;// 每日搭配的大图
	private LinearLayout daily_dapei_02;
	private LinearLayout daily_dapei_03;

	public AdImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	/**
	 * Static and reassigned on every getUid call, so all instances share the last value.
	 */
	private static TelephonyManager telephonyManager = null;

	// 滚动
	private boolean isChange = false;
	/**
	 * One-based index of the visible slot; the strip's left margin is kept at -(currentCount - 1)
	 * * width.
	 */
	private int currentCount = 1;
	/**
	 * Distance the strip moves per slot.
	 */
	private int width;

	/**
	 * Raw X at ACTION_DOWN; the difference endX - startX decides swipe direction and whether a
	 * release counts as a tap.
	 */
	private float startX = 0;
	private float endX = 0;
	/**
	 * Banner image size computed in init; downloaded pictures are scaled to it.
	 */
	private int newHeight;
	private int newWidth;

	/**
	 * Overwritten in init by a value derived from the screen width.
	 */
	private int dapei_Height = 210; // 搭配图片的高
	/**
	 * Number of banner slots. The attribute constructor leaves it at 0, so no banner images or
	 * dots are created there.
	 */
	private int adCount = 0;

	/**
	 * The fields are assigned before init because init reads them while wiring listeners and
	 * starting downloads.
	 */
	public AdImage(Context context, int count, String dapei,
			JSONObject shareJson, JSONArray adverts2Array, JSONArray adverts3Array,
			JSONArray categorysjsonArray) {
		super(context);
		adCount = count;
		this.shareJson = shareJson;
		this.adverts2Array = adverts2Array;
		this.adverts3Array = adverts3Array;
		this.categorysjsonArray = categorysjsonArray;

		init();
	}

    // 图片数量
	private int imageCount = 0;
	/**
	 * Builds the header from the inflated layout: category icons, daily-match tiles, two promo
	 * icons, and an adCount-image banner with one dot per image. It also sets up the 4-second
	 * auto-roll timer, which runs while the view is attached.
	 */
	private void init() {

		// Inflated with no parent and added to this view only at the end of init, after all of its
		// children are set up.
		View child = LayoutInflater.from(getContext()).inflate(
				R.layout.list_foretype_today2, null);

		
		// Reused by handler as the per-slot slide distance.
		width = UnitUtil.getScreenWidth(getContext());

		detail_images = (LinearLayout) child
				.findViewById(R.id.detail_images);
		detailImageDian = (LinearLayout) child
				.findViewById(R.id.detail_image_dian);

		daily_dapei_01 = (ImageView) child.findViewById(R.id.daily_dapei_01);
		daily_dapei_02 = (LinearLayout) child
				.findViewById(R.id.daily_dapei_02);
		daily_dapei_03 = (LinearLayout) child
				.findViewById(R.id.daily_dapei_03);

		ImageView coat_icon = (ImageView) child.findViewById(R.id.coat_icon); // 大衣
		ImageView dress_icon = (ImageView) child.findViewById(R.id.dress_icon); // 连衣裙
		ImageView pants_icon = (ImageView) child.findViewById(R.id.pants_icon); // 裤子
		ImageView shoe_icon = (ImageView) child.findViewById(R.id.shoe_icon); // 鞋子
		ImageView bag_icon = (ImageView) child.findViewById(R.id.bag_icon); // 包包
		ImageView accessories_icon = (ImageView) child
				.findViewById(R.id.accessories_icon); // 配饰
		ImageView furnishing_icon = (ImageView) child
				.findViewById(R.id.furnishing_icon); // 家居
		ImageView underwear_icon = (ImageView) child
				.findViewById(R.id.underwear_icon); // 内衣

		// Listeners are attached only when the array exists. Each one reads category_alias from
		// its fixed index when clicked, not when it is created.
		if (categorysjsonArray != null) {

			coat_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(0)
							.optString("category_alias"));
					getContext().startActivity(intent);

				}
			});
			dress_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(1)
							.optString("category_alias"));
					getContext().startActivity(intent);

				}
			});
			pants_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(2)
							.optString("category_alias"));
					getContext().startActivity(intent);

				}
			});
			shoe_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(3)
							.optString("category_alias"));
					getContext().startActivity(intent);
				}
			});
			bag_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(4)
							.optString("category_alias"));
					getContext().startActivity(intent);
				}
			});
			accessories_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(5)
							.optString("category_alias"));
					getContext().startActivity(intent);
				}
			});
			furnishing_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(6)
							.optString("category_alias"));
					getContext().startActivity(intent);
				}
			});
			underwear_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							RelatedProductsActivity.class);
					intent.putExtra("c", categorysjsonArray.optJSONObject(7)
							.optString("category_alias"));
					getContext().startActivity(intent);

				}
			});
		}

		// 布局的大小，按图片资源的尺寸进行
		int margin = UnitUtil.dpToPx(getContext(), 4);
		// Example: a 1080 px screen where dpToPx(20) gives 60 yields (1080 - 60) / 2 = 510 px per
		// tile, and 510 * 396 / 310 truncates to a height of 651 px.
		int daily_dapei_02Width = (UnitUtil.getScreenWidth(getContext()) - UnitUtil
				.dpToPx(getContext(), 20)) / 2;
		dapei_Height = daily_dapei_02Width * 396 / 310;
		LinearLayout.LayoutParams daily_dapei_Parmas = new LinearLayout.LayoutParams(
				daily_dapei_02Width, dapei_Height);
		daily_dapei_Parmas.leftMargin = margin;
		daily_dapei_Parmas.topMargin = margin;
		daily_dapei_Parmas.rightMargin = margin;
		daily_dapei_02.setLayoutParams(daily_dapei_Parmas);
		daily_dapei_02.setGravity(Gravity.CENTER);
		// Both tiles share one params object, so they get the same size and margins.
		daily_dapei_03.setLayoutParams(daily_dapei_Parmas);
		daily_dapei_03.setGravity(Gravity.CENTER);

		daily_dapei_01.setScaleType(ImageView.ScaleType.FIT_XY);
		daily_dapei_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no share data, the click does nothing.
				if (shareJson == null) {
					return;
				}
				HersAgent.onEvent(getUid(), "2", "new_aituan_model_match");

				Intent intent = new Intent(getContext(),
						Qiandao_Brower.class);
				intent.putExtra("param_name_title",
						shareJson.optString("title"));
				// The page URL gets "?wirelessApp" appended, while share_url keeps the plain URL.
				intent.putExtra(
						"param_name_url",
						shareJson.optString("url") + "?wirelessApp");
				intent.putExtra("share_contents",
						shareJson.optString("contents"));
				intent.putExtra("share_url", shareJson.optString("url"));
				intent.putExtra("share_pic", shareJson.optString("pic"));
				getContext().startActivity(intent);

			}
		});

		JSONObject zeroJson;
		JSONObject qiandaoJson;
		try {
			// Both arrays must be present. If either is null, all four strings stay empty and the
			// icon downloads below start with an empty URL.
			if (adverts2Array != null && adverts3Array != null) {
				zeroJson = adverts2Array.getJSONObject(0);
				qiandaoJson = adverts3Array.getJSONObject(0);
				zero_url = zeroJson.getString("url");
				qiandao_url = qiandaoJson.getString("url");
				zero_image_url = zeroJson.getString("pic");
				qiandao_image_url = qiandaoJson.getString("pic");
			}
		} catch (JSONException e1) {
			Log.e("ffff", "111111");
			e1.printStackTrace();
		}

		// 0元夺宝图标处理
		zero_duobao = (ImageView) child.findViewById(R.id.zero_duobao);
		// The URL is read now, so the JSON parsing above must come first. Each request gets a
		// fresh random UUID as its name.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {

			@Override
			public void imageAsyncTaskFinish(String name, Bitmap bm) {
				if (bm != null) {
					zero_duobao.setImageBitmap(bm);
				}
			}
		}, zero_image_url, UUID.randomUUID().toString());
		zero_duobao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rechecked at click time so that a null array or missing first entry just ignores
				// the tap.
				if (adverts2Array == null || adverts2Array.optJSONObject(0) == null) {
					return;
				}
				HersAgent.onEvent(getUid(), "2", "new_aituan_free_cowry");
				Intent intent = new Intent(getContext(),
						Qiandao_Brower.class);

				intent.putExtra("param_name_url", adverts2Array
						.optJSONObject(0).optString("url")
						+ "?wirelessApp");
				intent.putExtra("param_name_title",
						adverts2Array.optJSONObject(0).optString("title"));
				intent.putExtra("share_contents",
						adverts2Array.optJSONObject(0).optString("contents"));
				intent.putExtra("share_url", adverts2Array.optJSONObject(0)
						.optString("url"));
				intent.putExtra("share_pic", adverts2Array.optJSONObject(0)
						.optString("pic"));

				getContext().startActivity(intent);

			}
		});
		// 签到图标处理
		qiandao = (ImageView) child.findViewById(R.id.qiandao);
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {

			@Override
			public void imageAsyncTaskFinish(String name, Bitmap bm) {
				if (bm != null) {
					qiandao.setImageBitmap(bm);
				}
			}
		}, qiandao_image_url, UUID.randomUUID().toString());
		qiandao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as the first promo icon, applied to the second advert array.
				if (adverts3Array == null || adverts3Array.optJSONObject(0) == null) {
					return;
				}
				HersAgent.onEvent(getUid(), "2", "new_aituan_gold_mall");

				Intent intent = new Intent(getContext(),
						Qiandao_Brower.class);

				intent.putExtra("param_name_url", adverts3Array
						.optJSONObject(0).optString("url")
						+ "?wirelessApp");
				intent.putExtra("param_name_title",
						adverts3Array.optJSONObject(0).optString("title"));
				intent.putExtra("share_contents",
						adverts3Array.optJSONObject(0).optString("contents"));
				intent.putExtra("share_url", adverts3Array.optJSONObject(0)
						.optString("url"));
				intent.putExtra("share_pic", adverts3Array.optJSONObject(0)
						.optString("pic"));

				getContext().startActivity(intent);

			}
		});
		// 每日搭配处理
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String name, Bitmap bm) {
				if (bm != null) {
					daily_dapei_01.setImageBitmap(bm);
				}
			}
		}, shareJson != null ? shareJson.optString("pic") : "", UUID.randomUUID().toString());

		newWidth = UnitUtil.getScreenWidth(getContext());
		// Keeps a 1080:573 aspect ratio; for example, a width of 720 gives a height of 720 * 573 /
		// 1080 = 382.
		newHeight = (newWidth * 573) / 1080;
		try {
			Drawable bdefault = getResources().getDrawable(
					R.drawable.action_default);
			BitmapDrawable b = (BitmapDrawable) bdefault;
			Bitmap bm = b.getBitmap();
			defaultbitmap = Utils.zoomImg(bm, newWidth, newHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// These are RelativeLayout parameters, so the strip's parent is expected to be a
		// RelativeLayout; marginHandler replaces them on every animation frame.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		detail_images.setLayoutParams(lp);

		// Replaces the list built by the field initializer so that it holds only the slots made in
		// this loop.
		detailImageList = new ArrayList<ImageView>();
		for (int k = 0; k < adCount; k++) {
			ImageView actionimage = new ImageView(getContext());
			actionimage.setImageBitmap(defaultbitmap);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			actionimage.setLayoutParams(params);
			actionimage.setScaleType(ImageView.ScaleType.FIT_XY);
			detailImageList.add(actionimage);
			detail_images.addView(actionimage);

			// Each dot is a 13 dp square with 3 dp spacing on its right.
			ImageView image = new ImageView(getContext());
			LinearLayout.LayoutParams dianParams = new LinearLayout.LayoutParams(
					UnitUtil.dpToPx(getContext(), 13),
					UnitUtil.dpToPx(getContext(), 13));
			dianParams.rightMargin = UnitUtil.dpToPx(getContext(), 3); // 每个实心点之间的距离
			image.setLayoutParams(dianParams);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// imageCount is still 0 on the first pass, so only the first dot starts highlighted,
			// which matches currentCount starting at 1.
			if (imageCount == 0) {
				image.setImageResource(R.drawable.action_dian01);
			} else {
				image.setImageResource(R.drawable.action_dian02);
			}
			detailImageDian.addView(image);
			dianList.add(image);

			// After the loop, imageCount equals adCount, and handler uses it as the upper bound
			// for currentCount.
			imageCount++;
		}
		// Posts a roll tick every 4 seconds while the banner is attached to a window (rollThread runs
		// it from onAttachedToWindow to onDetachedFromWindow); ticks that arrive during an animation
		// are dropped by the isChange check.
		roll = new Runnable() {
			@Override
			public void run() {
				while (rollThread == Thread.currentThread()) {
					try {
						Thread.sleep(4 * 1000);
					} catch (Exception e) {
						return;
					}
					handler.sendEmptyMessage(0);
				}
			}
		};
		this.addView(child);
	}

	private Runnable roll;
	private volatile Thread rollThread;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach starts a new thread, because the old one ended when the view was detached.
		rollThread = new Thread(roll);
		rollThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The interrupt ends a pending sleep. Setting the field to null also makes the loop's
		// identity check fail if the interrupt lands between sleeps.
		rollThread.interrupt();
		rollThread = null;
	}

	/**
	 * Current left margin of the strip, updated in step with currentCount whenever a slide starts.
	 */
	private int currentMargin = 0;

	/**
	 * Loads the picture for each ad into the slot at the same index and makes that slot react to
	 * swipes and taps. Slots beyond the array's length keep the placeholder and get no listener.
	 */
	public void setAction(JSONArray adverts1Array) {
		for (int i = 0; i < adverts1Array.length(); i++) {

			final AdEntity post = new AdEntity(adverts1Array.optJSONObject(i));
			// This lookup sits outside the try, so an array longer than adCount throws
			// IndexOutOfBoundsException out of this method.
			final ImageView view = detailImageList.get(i);

			try {
				ImageAsyncTask.getInstance().execute(
						new ImageAsyncTaskCallback() {
							@Override
							public void imageAsyncTaskFinish(String name,
									Bitmap bm) {
								if (bm != null) {
									// Scaled to the banner size before display, so every slot
									// matches the strip's per-slot width.
									bm = Utils.zoomImg(bm, newWidth, newHeight);
									view.setImageBitmap(bm);
								}
							}
						}, post.getPic(), UUID.randomUUID().toString());

				view.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ImageView view = (ImageView) v;
						// The pressed slot is dimmed while the finger is down and restored on move
						// or release.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// 当按下的时候记录按下时的x的值
							startX = event.getRawX();
							// 设置属性为半透明
							view.setAlpha(100);
							view.invalidate();
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// 当前移动时的x轴的值
							endX = event.getRawX();
							// 恢复设置属性为不透明
							view.setAlpha(255);
							view.invalidate();
							// A message is sent on every move event. While a slide animates,
							// isChange makes handler drop these, but once it finishes, a
							// continuing drag can start another slide. A rightward drag goes to
							// the previous slot and a leftward drag to the next.
							if ((endX - startX) != 0) {
								int what = 3;
								if ((endX - startX) > 0) {
									what = 2;
								}
								handler.sendEmptyMessage(what);
							} else {
								// A zero delta sends message 4, which starts no slide.
								handler.sendEmptyMessage(4);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Release is measured against the same startX as the move events.
							endX = event.getRawX();
							view.setAlpha(255);
							view.invalidate();
							// 位移在10像素以内视为点击
							if ((endX - startX) == 0
									|| (((endX - startX) <= 10) && ((endX
											- startX) > 0))
									|| (((endX - startX) >= -10) && ((endX - startX) < 0))) {

								// Reached when |endX - startX| is at most 10 px; for example, a
								// press at 300 released at 307 is a tap, while one released at 312
								// is not.
								HersAgent.onEvent(getUid(), "2",
										"new_aituan_adverts");

								handler.sendEmptyMessage(4);

								// Routing order: product type "1" opens the browser with the ad
								// URL; otherwise a non-empty gid opens the product page; otherwise
								// a non-empty URL is used.
								if (post.getProduct_type().equals("1")) {
									Intent intent = new Intent(getContext(),
											Browser.class);
									intent.putExtra("pro_type", "1");
									intent.putExtra("param_name_url",
											post.getUrl());
									getContext().startActivity(intent);
								} else {

									if (post.getGid() != null
											&& !post.getGid().equals("")) {
										Intent intent = new Intent(
												getContext(),
												ScrollViewContainerActivity.class);
										intent.putExtra(
												ScrollViewContainerActivity.PARAM_NAME_GID,
												post.getGid());
										getContext().startActivity(intent);
									} else if (post.getUrl() != null
											&& !post.getUrl().equals("")) {
										Log.e("ad_URL", post.getUrl());
										// A URL containing "miaosha" opens CaptureActivity without
										// passing the URL and logs a MobclickAgent event.
										if (post.getUrl().contains("miaosha")) { // 秒杀
											MobclickAgent.onEvent(getContext(),
													"new_aituan_miaosha");
											Intent intent = new Intent(
													getContext(),
													CaptureActivity.class);
											getContext().startActivity(intent);
										} else {
											if (post.getGid() != null
													&& !post.getGid().equals("")) {
												Intent intent = new Intent(
														getContext(),
														ScrollViewContainerActivity.class);
												intent.putExtra(
														ScrollViewContainerActivity.PARAM_NAME_GID,
														post.getGid());
												getContext()
														.startActivity(intent);
											} else {
												// Any other URL opens the browser with the
												// "guanggao" flag, the URL and the ad title.
												Intent intent = new Intent(
														getContext(),
														Browser.class);
												intent.putExtra("guanggao",
														"guanggao"); // 标志为广告
												intent.putExtra(
														"param_name_url",
														post.getUrl());
												intent.putExtra(
														"param_name_title",
														post.getTitle());
												getContext().startActivity(
														intent);
											}
										}
									}
								}
							}
						}
						// Returning true consumes every event, so this view keeps receiving
						// ACTION_MOVE and ACTION_UP for the gesture.
						return true;
					}
				});
			} catch (final Exception e) {

				// A failure on one ad is logged and the loop moves on to the next ad.
				e.printStackTrace();
			}
		}

	}

	/**
	 * 
	 * 滚动部分 Start
	 * 
	 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 3 advances one slot, but never past the last one; nothing wraps here.
			if (msg.what == 3) { // 向左滑
				if (!isChange && (currentCount + 1) <= imageCount) {
					isChange = true;
					// The index is updated before the animation starts, so a repeated message
					// computes from the new target.
					currentCount = currentCount + 1;
					for (int i = 0; i < dianList.size(); i++) {
						if (i == (currentCount - 1)) {
							dianList.get(i).setImageResource(
									R.drawable.detail_image_dian_01);
						} else {
							dianList.get(i).setImageResource(
									R.drawable.detail_image_dian_02);
						}
					}
					// Example: with width 1080 and currentCount moving from 1 to 2, the strip
					// animates from 0 to -1080.
					new changeTask(currentMargin, currentMargin - width).start();

					currentMargin = currentMargin - width;
				}
			} else if (msg.what == 2) { // 向右滑
				// Message 2 steps back one slot and stops at slot 1.
				if (!isChange && (currentCount - 1) >= 1) {
					isChange = true;
					currentCount = currentCount - 1;
					for (int i = 0; i < dianList.size(); i++) {
						if (i == (currentCount - 1)) {
							dianList.get(i).setImageResource(
									R.drawable.detail_image_dian_01);
						} else {
							dianList.get(i).setImageResource(
									R.drawable.detail_image_dian_02);
						}
					}
					new changeTask(currentMargin, (currentMargin + width))
							.start();
					currentMargin = currentMargin + width;

				}
			} else if (msg.what == 0) { // 轮滚
				// Message 0 comes from the roll thread and wraps after the last slot.
				if (!isChange) {
					isChange = true;
					currentCount = currentCount + 1;
					if (currentCount > imageCount) {
						currentCount = 1;
					}
					for (int i = 0; i < dianList.size(); i++) {
						if (i == (currentCount - 1)) {
							dianList.get(i).setImageResource(
									R.drawable.detail_image_dian_01);
						} else {
							dianList.get(i).setImageResource(
									R.drawable.detail_image_dian_02);
						}
					}
					// The target is computed absolutely. Example: with 3 slots of width 1080 on
					// slot 3, the count wraps to 1 and the strip slides from -2160 back to 0.
					new changeTask(currentMargin, 0 - ((currentCount - 1) * width)).start();
					currentMargin = 0 - ((currentCount - 1) * width);

				}
			} else if (msg.what == 4) {
				if (currentCount - 1 >= 0) {
					detailImageList.size();
				}
			}
		}
	};

	/**
	 * Applies the margin carried in msg.what, which is an int pixel value and may be negative, on
	 * the thread that owns this handler.
	 */
	private Handler marginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = msg.what;
			detail_images.setLayoutParams(lp);
		}
	};

	/**
	 * Animates the banner from startMargin to endMargin in ten frames, 50 ms apart. Each frame is
	 * posted to marginHandler, so the layout changes on the UI thread.
	 */
	private class changeTask extends Thread {
		private int startMargin;
		private int endMargin;

		private changeTask(int startMargin, int endMargin) {
			this.startMargin = startMargin;
			this.endMargin = endMargin;
		}

		@Override
		public void run() {

			// Integer division truncates; for example, from 0 to -1079 the step is -107, so frame
			// 9 lands at -963.
			int steep = (endMargin - startMargin) / 10;
			for (int i = 1; i <= 10; i++) {
				// The last frame posts endMargin itself, so truncation in the step never leaves
				// the strip short of its target.
				if (i == 10) {
					marginHandler.sendEmptyMessage(endMargin);
				} else {
					marginHandler.sendEmptyMessage(startMargin + (steep * i));
				}
				// A sleep interrupted by an exception is skipped, and the remaining frames still
				// post.
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
			// Cleared once the last frame is posted, after about 500 ms, which lets handler start
			// the next slide.
			isChange = false;
		}
	}

	/**
	 * 
	 * 滚动部分 End
	 * 
	 */

	// 获取imei
	public String getUid() {
		// Fixed fallback returned when no device ID is available.
		String imei = "11223344";
		telephonyManager = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// Fetched before the null check below, so a missing telephony service fails here.
		int pt = telephonyManager.getPhoneType();
		// Tablets keep the default value, and so do phones whose getDeviceId returns null.
		if (pt == TelephonyManager.PHONE_TYPE_NONE) { // is Tablet
			Log.e("telephonyManager", "is Tablet!");
		} else { // is Phone
			// getDeviceId needs the READ_PHONE_STATE permission.
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				imei = telephonyManager.getDeviceId();
			}
			Log.e("-telephonyManager--", "is phone!");
		}
		return imei;
	}

}
