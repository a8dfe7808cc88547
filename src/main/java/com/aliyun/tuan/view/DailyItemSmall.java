/*
 * Shows up to three product tiles, each filled from a GroupsEntity. The constructors run init,
 * which inflates the layout, finds every view and sizes the three images as squares, so views
 * exist before any setContent call. Each setContentN fills tile N's texts, starts an asynchronous
 * image load and picks a badge. It then attaches a click listener that records analytics events,
 * opens either Browser or ScrollViewContainerActivity, and for products whose cancel flag is "0"
 * sends a request whose response is ignored. setContent3 also reveals last_index, and getUid
 * supplies the device id passed to HersAgent.onEvent.
 */
package com.aliyun.tuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.aliyun.tuan.Browser;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.PostsDetail;
import com.aliyun.tuan.R;
import com.aliyun.tuan.ScrollViewContainerActivity;
import com.aliyun.tuan.entity.GroupsEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

@SuppressLint({ "NewApi" })
public class DailyItemSmall extends LinearLayout {
	// Static, so all instances share one reference, and getUid overwrites it on every call.
	private static TelephonyManager telephonyManager = null;
	
	private View view;
	private ImageView image1, image2, image3;
	private TextView text1, text2, text3;
	private TextView price1, price2, price3;  //需要画中线的原价
	private TextView discount1, discount2, discount3;
	private ImageView youxuan1,youxuan2,youxuan3;
	private TextView activite_price1,activite_price2,activite_price3;
	private LinearLayout layout1, layout2, layout3, last_index;
	private GroupsEntity post1, post2, post3;
	// Set once in init. Because width*310/310 equals width, it always matches the tile width.
	private int height;
	public DailyItemSmall(Context context) {
		super(context);
		init();
	}
	public DailyItemSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	// The layout is inflated without a parent and then added with addView, so this LinearLayout
	// wraps the inflated root.
	private void init() {
		view = LayoutInflater.from(getContext()).inflate(R.layout.daily_item_small, null);
		image1 = (ImageView) view.findViewById(R.id.lpb_image1);
		text1  = (TextView)  view.findViewById(R.id.lpb_text1);
		image2 = (ImageView) view.findViewById(R.id.lpb_image2);
		image3 = (ImageView) view.findViewById(R.id.lpb_image3);
		text2 = (TextView) view.findViewById(R.id.lpb_text2);
		text3  = (TextView)  view.findViewById(R.id.lpb_text3);
		layout1 = (LinearLayout) view.findViewById(R.id.lps_layout1);
		layout2 = (LinearLayout) view.findViewById(R.id.lps_layout2);
		layout3 = (LinearLayout) view.findViewById(R.id.lps_layout3);
		activite_price1 = (TextView)view.findViewById(R.id.activite_price1);
		price1  = (TextView) view.findViewById(R.id.price1);
		discount1 = (TextView) view.findViewById(R.id.discount1);
		youxuan1 = (ImageView)view.findViewById(R.id.youxuan1);
		youxuan2 = (ImageView)view.findViewById(R.id.youxuan2);
		youxuan3 = (ImageView)view.findViewById(R.id.youxuan3);
		
		activite_price2 = (TextView)view.findViewById(R.id.activite_price2);
		activite_price3 = (TextView)view.findViewById(R.id.activite_price3);
		price2  = (TextView) view.findViewById(R.id.price2);
		discount2 = (TextView) view.findViewById(R.id.discount2);
		price3  = (TextView) view.findViewById(R.id.price3);
		discount3 = (TextView) view.findViewById(R.id.discount3);
		
		int magin = UnitUtil.dpToPx(getContext(), 4);
		// Two tiles per screen width, less 20dp. For example, a 1080px screen where dpToPx(20)
		// returns 60 gives (1080 - 60) / 2 = 510, so each image is 510x510.
		int width = (UnitUtil.getScreenWidth(getContext()) - UnitUtil.dpToPx(getContext(), 20)) / 2;
		height = width*310/310;
		// One LayoutParams object is shared by all three images, so changing it later would resize
		// every image at once.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.leftMargin = magin;
		layoutParams.topMargin = magin;
		layoutParams.rightMargin = magin;
		image1.setLayoutParams(layoutParams);
		image2.setLayoutParams(layoutParams);
		image3.setLayoutParams(layoutParams);
		
		// Its initial visibility comes from the layout, and only setContent3 changes it, to
		// VISIBLE.
		last_index = (LinearLayout)view.findViewById(R.id.last_index);
		
		addView(view);
	}
	
	// Stores the entity in post1 so the click listener reads it at click time. Calling this again
	// replaces the listener and starts another image load.
	public void setContent1(GroupsEntity pPost) {
		post1 = pPost;
		text1.setText(post1.getProduct_lite_title());
		activite_price1.setText("￥"+post1.getProduct_active_price());
		discount1.setText((post1.getRebate())+"折");
		price1.setText(post1.getProduct_price());
		// OR-ing the flag keeps the paint's existing flags and draws a line through the original
		// price. Repeating it leaves the flag set once.
		price1.getPaint().setFlags(price1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 画中线
		// The callback only assigns a non-null bitmap, so a failed load leaves the previous image
		// in place. A fresh random UUID is passed as the task's last argument on every call.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitMap) {
				if (bitMap != null) {
					image1.setImageBitmap(bitMap);
				}
			}
		}, post1.getPic(), UUID.randomUUID().toString());
		
		
	      // Type "1" products get no badge change. Otherwise getToday() "1" selects today_icon and
	      // any other value selects tuangou_icon. Both getters must return non-null, because
	      // equals is called on their results.
	      if(!post1.getProduct_type().equals("1")){
				if(post1.getToday().equals("1")){
					youxuan1.setImageResource(R.drawable.today_icon);
				}else{
					youxuan1.setImageResource(R.drawable.tuangou_icon);
				}
			}

		
		layout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both analytics events use the same event name. HersAgent also receives the
				// device id from getUid, which queries TelephonyManager on every click.
				HersAgent.onEvent(getUid(),"2", "new_aituan_detail");
				MobclickAgent.onEvent(getContext(), "new_aituan_detail");
				Log.e("getProduct_type", post1.getProduct_type()+"");
				// Type "1" opens Browser with the group id, the entity's JSON, the buy URL with
				// "?wirelessApp&hidden" appended, and the active price.
				if(post1.getProduct_type().equals("1")){
					Intent it = new Intent(getContext(),Browser.class);
					it.putExtra("pro_type", "1") ;
					it.putExtra(PostsDetail.PARAM_NAME_GID, post1.getProduct_group_id());
					it.putExtra("jsonString", post1.getJSONObjectToString());
					// With a logged-in user, the buy URL is appended unencoded after a sync-login
					// address carrying the uid and an MD5 of "uid:secretcode". For uid 42 the hash
					// input is "42:" followed by the user's secret code.
					if(MZApplictation.user!=null){
						String code=EncryptUtil.md5(MZApplictation.user.getUid()+":"+MZApplictation.user.getUsersecretcode());
						String url =	 "https://m.shop.example/f/mobile/synclogin?uid="+MZApplictation.user.getUid()+"&code="+code+"&url=";
						it.putExtra("param_name_url", url+post1.getBuy_url()+"?wirelessApp&hidden");	
					}else{
						it.putExtra("param_name_url", post1.getBuy_url()+"?wirelessApp&hidden");
					}
					it.putExtra("param_price", post1.getProduct_active_price()) ;
					getContext().startActivity(it);
				}else{
					// Any other type opens ScrollViewContainerActivity with only the group id.
					Intent it = new Intent(getContext(),ScrollViewContainerActivity.class);
					it.putExtra(PostsDetail.PARAM_NAME_GID, post1.getProduct_group_id());
					getContext().startActivity(it);
				}
				
				// "0".equals tolerates a null flag. The request is sent after startActivity, and
				// its callback is empty, so the result is discarded.
				if ("0".equals(post1.getProduct_is_cancel())) {
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String jsonData,
								String tag) {
						}
					}, "http://www.shop.example/at/product/addgroup?gid="+post1.getProduct_group_id(), null, UUID.randomUUID().toString());
				}
				
				
			}
		});
	}
	
	// Same flow as setContent1 for tile 2, except the Umeng event is recorded before the HersAgent
	// event and nothing is logged.
	public void setContent2(GroupsEntity pPost) {
		post2 = pPost;
		text2.setText(post2.getProduct_lite_title());
		activite_price2.setText("￥"+post2.getProduct_active_price());
		discount2.setText((post2.getRebate())+"折");
		price2.setText(post2.getProduct_price());
		price2.getPaint().setFlags(price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 画中线
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitMap) {
				if (bitMap != null) {
					image2.setImageBitmap(bitMap);
				}
			}
		}, post2.getPic(), UUID.randomUUID().toString());
		
		if(!post2.getProduct_type().equals("1")){
			if(post2.getToday().equals("1")){
				youxuan2.setImageResource(R.drawable.today_icon);
			}else{
				youxuan2.setImageResource(R.drawable.tuangou_icon);
			}
		}

		
		
		layout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "new_aituan_detail");
				HersAgent.onEvent(getUid(),"2", "new_aituan_detail");
				if(post2.getProduct_type().equals("1")){
					Intent it = new Intent(getContext(),Browser.class);
					it.putExtra("pro_type", "1") ;
					it.putExtra(PostsDetail.PARAM_NAME_GID, post2.getProduct_group_id());
					it.putExtra("jsonString", post2.getJSONObjectToString());
					if(MZApplictation.user!=null){
						String code=EncryptUtil.md5(MZApplictation.user.getUid()+":"+MZApplictation.user.getUsersecretcode());
						String url =	 "https://m.shop.example/f/mobile/synclogin?uid="+MZApplictation.user.getUid()+"&code="+code+"&url=";
						it.putExtra("param_name_url", url+post2.getBuy_url()+"?wirelessApp&hidden");	
					}else{
						it.putExtra("param_name_url", post2.getBuy_url()+"?wirelessApp&hidden");
					}
					it.putExtra("param_price", post2.getProduct_active_price()) ;
					getContext().startActivity(it);
				}else{
					Intent it = new Intent(getContext(),ScrollViewContainerActivity.class);
					it.putExtra(PostsDetail.PARAM_NAME_GID, post2.getProduct_group_id());
					getContext().startActivity(it);
				}
				
				if ("0".equals(post2.getProduct_is_cancel())) {
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String jsonData,
								String tag) {
						}
					}, "http://www.shop.example/at/product/addgroup?gid="+post2.getProduct_group_id(), null, UUID.randomUUID().toString());
				}
			}
		});
	}
	
	
	// Same flow for tile 3. It also shows last_index, which stays visible once set.
	public void setContent3(GroupsEntity pPost) {
		last_index.setVisibility(View.VISIBLE);
		post3 = pPost;
		text3.setText(post3.getProduct_lite_title());
		activite_price3.setText("￥"+post3.getProduct_active_price());
		discount3.setText((post3.getRebate())+"折");
		price3.setText(post3.getProduct_price());
		price3.getPaint().setFlags(price3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 画中线
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitMap) {
				if (bitMap != null) {
					image3.setImageBitmap(bitMap);
				}
			}
		}, post3.getPic(), UUID.randomUUID().toString());
		
		if(!post3.getProduct_type().equals("1")){
			if(post3.getToday().equals("1")){
				youxuan3.setImageResource(R.drawable.today_icon);
			}else{
				youxuan3.setImageResource(R.drawable.tuangou_icon);
			}
		}

		layout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "new_aituan_detail");
				HersAgent.onEvent(getUid(),"2", "new_aituan_detail");
				if(post3.getProduct_type().equals("1")){
					Intent it = new Intent(getContext(),Browser.class);
					it.putExtra("pro_type", "1") ;
					it.putExtra(PostsDetail.PARAM_NAME_GID, post3.getProduct_group_id());
					it.putExtra("jsonString", post3.getJSONObjectToString());
					// The price is added before the URL here. Extras are keyed, so the order does
					// not change what Browser receives.
					it.putExtra("param_price", post3.getProduct_active_price()) ;
					if(MZApplictation.user!=null){
						String code=EncryptUtil.md5(MZApplictation.user.getUid()+":"+MZApplictation.user.getUsersecretcode());
						String url =	 "https://m.shop.example/f/mobile/synclogin?uid="+MZApplictation.user.getUid()+"&code="+code+"&url=";
						it.putExtra("param_name_url", url+post3.getBuy_url()+"?wirelessApp&hidden");	
					}else{
						it.putExtra("param_name_url", post3.getBuy_url()+"?wirelessApp&hidden");
					}
					getContext().startActivity(it);
				}else{
					Intent it = new Intent(getContext(),ScrollViewContainerActivity.class);
					it.putExtra(PostsDetail.PARAM_NAME_GID, post3.getProduct_group_id());
					getContext().startActivity(it);
				}
				
				if ("0".equals(post3.getProduct_is_cancel())) {
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String jsonData,
								String tag) {
						}
					}, "http://www.shop.example/at/product/addgroup?gid="+post3.getProduct_group_id(), null, UUID.randomUUID().toString());
				}
			}
		});
	}

	// Returns the id passed to HersAgent events. Devices reporting PHONE_TYPE_NONE keep the fixed
	// default string, and so do others when getDeviceId() (which needs READ_PHONE_STATE permission)
	// returns null. All others return getDeviceId().
	public String getUid() {
		String imei = "11223344";
		telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telephonyManager.getPhoneType();
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			Log.e("telephonyManager", "is Tablet!");// PAD
			break;
		default:
			if (telephonyManager != null && telephonyManager.getDeviceId() != null)
				imei = telephonyManager.getDeviceId();
			Log.e("--imei", imei);
			Log.e("-telephonyManager--", "is phone!");// 手机
			break;
		}
		return imei;
	}
}
