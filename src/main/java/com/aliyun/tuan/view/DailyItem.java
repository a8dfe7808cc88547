/*
 * Builds one list row for a group-buy deal: a position badge, a title followed by small icons,
 * prices, a picture and a detail button. Each constructor calls init, which inflates the layout,
 * keeps references to its child views and sizes the picture from the screen width. setContent must
 * then be called with a GroupsEntity to fill those views. It also attaches click handlers, which
 * send analytics events tagged with getUid and open PostsDetail for the group.
 */
package com.aliyun.tuan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.aliyun.tuan.PostsDetail;
import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.GroupsEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DailyItem extends LinearLayout {

	private TextView count, title, price, discount, origPrice, buyCount;

	private LinearLayout picBg;

	private ImageView pic;

	private Button goDetail;

	/**
	 * Set only by the first constructor, so rows built from XML leave it false. When true, the
	 * badge shows the index minus one.
	 */
	private boolean isNetkork;

	public DailyItem(Context context, boolean isNetkork) {
		super(context);
		this.isNetkork = isNetkork;
		init();
	}

	public DailyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Called by both constructors, so every field below is assigned before setContent can use it.
	 */
	private void init() {
		setBackgroundResource(R.drawable.list_item_bg);
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.daily_item, null);
		count = (TextView) v.findViewById(R.id.di_count);
		title = (TextView) v.findViewById(R.id.di_title);
		price = (TextView) v.findViewById(R.id.di_price);
		discount = (TextView) v.findViewById(R.id.di_discount);
		origPrice = (TextView) v.findViewById(R.id.di_orig_price);
		buyCount = (TextView) v.findViewById(R.id.di_buy_count);
		picBg = (LinearLayout) v.findViewById(R.id.di_pic_bg);
		pic = (ImageView) v.findViewById(R.id.di_pic);
		goDetail = (Button) v.findViewById(R.id.go_detail);

		int platePadding = UnitUtil.dpToPx(getContext(), 8);
		int picPadding = UnitUtil.dpToPx(getContext(), 8);
		// The plate spans the screen less 8dp on each side. At density 3 on a 1080px screen,
		// plateWidth = 1080 - 24 - 24 = 1032 and the picture inside is 1032 - 48 = 984.
		int plateWidth = UnitUtil.getScreenWidth(getContext()) - platePadding
				- platePadding;
		// Multiplying and dividing by the same number leaves the height equal to the width, so the
		// plate is square: 1032 by 1032 in the example above.
		int plateHeight = plateWidth * 580 / 580;
		int picWidth = UnitUtil.getScreenWidth(getContext())
				- picPadding - picPadding - platePadding - platePadding;
		int picHeight = picWidth * 310 / 310;

		RelativeLayout.LayoutParams bgLayout = new RelativeLayout.LayoutParams(
				plateWidth, plateHeight);
		bgLayout.leftMargin = platePadding;
		bgLayout.rightMargin = platePadding;
		picBg.setLayoutParams(bgLayout);

		LayoutParams layout = new LayoutParams(picWidth, picHeight);
		layout.leftMargin = picPadding;
		layout.topMargin = picPadding;
		layout.rightMargin = picPadding;
		pic.setLayoutParams(layout);

		// The inflated view takes the full screen width, while the plate inside it keeps its 8dp
		// side margins.
		layout = new LayoutParams(UnitUtil.getScreenWidth(getContext()),
				LayoutParams.WRAP_CONTENT);

		v.setLayoutParams(layout);
		addView(v);
	}

	/**
	 * Fills the views from the entity; getFinishing, getProduct_is_brand, getToday and getHot are
	 * called with equals, so each must return a non-null string.
	 */
	public void setContent(final GroupsEntity ge) {
		if (ge.getFinishing().equals("1")) {
			findViewById(R.id.isfinishing).setVisibility(View.VISIBLE);
		}

		// An index of zero or below hides the badge. Above 99 the text shrinks to 12sp so three
		// digits fit.
		if (ge.getIndex() > 0) {
			if (ge.getIndex() > 99) {
				count.setTextSize(12);
			}
			if (isNetkork) {
				count.setText(ge.getIndex() - 1 + "");
			} else {
				count.setText(ge.getIndex() + "");
			}

		} else {
			count.setVisibility(GONE);
		}
		
		int cou = 0;
		String iconText = "";

		// Maps each one-character code appended to the title to the icon drawn in its place.
		Map<String, Integer> icons = new HashMap<String, Integer>();
		icons.put("1", R.drawable.new_img);
		icons.put("2", R.drawable.brand);
		icons.put("3", R.drawable.hot);

		// Brand outranks today's-new, so at most one of them is added; hot can be added as well,
		// giving up to two codes.
		if (ge.getProduct_is_brand().equals("1")) {
			cou++;
			iconText += "2";
		} else if (ge.getToday().equals("1")) {
			cou++;
			iconText += "1";
		}

		if (ge.getHot().equals("1")) {
			cou++;
			iconText += "3";
		}

		SpannableString sp = new SpannableString("");
		String text = ge.getProduct_group_title() + " " + iconText;
		sp = new SpannableString(text);
		// Walks backwards over the last cou characters and swaps each for a 20dp image. For
		// example, title "Tea" that is both brand and hot gives text "Tea 23". With i=0 the loop
		// covers characters 5 to 6 ("3", hot), and with i=1 it covers 4 to 5 ("2", brand).
		for (int i = 0; i < cou; i++) {
			Integer icon = null;
			int start = text.length() - (i + 1);
			int stop = text.length() - i;
			try {
				icon = icons.get(text.substring(start, stop));
			} catch (Exception e) {
			}
			if (icon != null) {
				Drawable d = getContext().getResources().getDrawable(icon);
				d.setBounds(0, 0, UnitUtil.dpToPx(getContext(), 20),
						UnitUtil.dpToPx(getContext(), 20));
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				sp.setSpan(span, start, stop, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		title.setText(sp);
		price.setText("￥" + ge.getProduct_active_price());
		discount.setText(ge.getRebate() + "折");
		origPrice.setText(" 原价：" + ge.getProduct_price() + " ");
		// Adds the strike-through flag to the paint's existing flags rather than replacing them,
		// so the original price is drawn crossed out.
		origPrice.getPaint().setFlags(origPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		buyCount.setText(ge.getProduct_payed_num() + "人已预购");
		// Loads the picture in the background under a new random key for each call. A null bitmap
		// leaves the current image unchanged.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String url, Bitmap bitmap) {
				if (bitmap != null) {
					pic.setImageBitmap(bitmap);
				}
			}
		}, ge.getPic(), UUID.randomUUID().toString());

		// A cancel value of "1" shows the over image, and "2" shows the forecast image at a fixed
		// 90 by 35dp. Any other value keeps the layout's default button.
		if ("1".equals(ge.getProduct_is_cancel())) {
			goDetail.setBackgroundResource(R.drawable.over);
		} else if ("2".equals(ge.getProduct_is_cancel())) {
			goDetail.setBackgroundResource(R.drawable.di_forecast);
			LayoutParams params = new LayoutParams(
					UnitUtil.dpToPx(getContext(), 90),
					UnitUtil.dpToPx(getContext(), 35));
			params.leftMargin = UnitUtil.dpToPx(getContext(), 15);
			params.rightMargin = UnitUtil.dpToPx(getContext(), 8);
			goDetail.setLayoutParams(params);
		}
		goDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "new_aituan_detail");
				HersAgent.onEvent(getUid(), "2", "new_aituan_detail");

				Intent intent = new Intent(getContext(), PostsDetail.class);
				intent.putExtra(PostsDetail.PARAM_NAME_GID,
						ge.getProduct_group_id());
				getContext().startActivity(intent);
				// Only when the cancel value is "0" does a click also send a GET to the addgroup
				// endpoint for this group; the response is ignored.
				if ("0".equals(ge.getProduct_is_cancel())) {
					JsonDataAsyncTask.getInstance().get(
							new JsonDataAsyncTaskCallback() {
								@Override
								public void jsonDataAsyncTaskFinish(
										String content, String key) {

								}
							},
							"http://www.groupbuy.example/at/product/addgroup?gid=" + ge.getProduct_group_id(),
							null, UUID.randomUUID().toString());

				}
			}
		});
		// The whole row repeats the button's handler, so tapping anywhere on it opens the same
		// detail screen.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "new_aituan_detail");
				HersAgent.onEvent(getUid(), "2", "new_aituan_detail");

				Intent intent = new Intent(getContext(), PostsDetail.class);
				intent.putExtra(PostsDetail.PARAM_NAME_GID,
						ge.getProduct_group_id());
				getContext().startActivity(intent);
				if ("0".equals(ge.getProduct_is_cancel())) {
					JsonDataAsyncTask.getInstance().get(
							new JsonDataAsyncTaskCallback() {
								@Override
								public void jsonDataAsyncTaskFinish(
										String content, String key) {

								}
							},
							"http://www.groupbuy.example/at/product/addgroup?gid=" + ge.getProduct_group_id(),
							null, UUID.randomUUID().toString());

				}

			}
		});
	}

	// 求每个用户的UID
	private static TelephonyManager telephonyManager = null;

	/**
	 * Fetches the telephony service on every call and stores it in the shared static field.
	 * Devices that report no phone type, and phones that return no device id, get the fixed
	 * default string instead of an id.
	 */
	public String getUid() {

		String imei = "11223344";
		telephonyManager = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		int type = telephonyManager.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			Log.e("telephonyManager", "is Tablet!");

		} else {
			if (telephonyManager != null) {
				String deviceId = telephonyManager.getDeviceId();
				// keep the default when no device id is available
				if (deviceId != null) {
					imei = deviceId;
				}
			}
			Log.e("-telephonyManager--", "is phone!");

		}
		return imei;

	}

}
