/*
 * Shows the user's coupons in a pull-to-refresh list that is fetched as JSON from a fixed
 * endpoint. onCreate binds the views, then installs the adapter and listeners, then starts the
 * first fetch. That order matters because loadData's callback calls adapter.notifyDataSetChanged,
 * so the adapter must exist by then. Every refresh reuses loadData, which clears and refills the
 * shared coupons list in place and then stops the list's refresh indicator. The adapter reads that
 * same list for its count and items, so the list is only mutated and never replaced.
 */
package com.aliyun.tuan;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.entity.Coupon;
import com.aliyun.tuan.util.MTimeUtils;
import com.aliyun.tuan.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends BaseActivity implements XListView.IXListViewListener{
	private final String TAG = "==CouponsActivity==";
	
	private ImageView mBackButton;

	private TextView mTitle;

	private XListView listView;

	private String couponsUrl = "http://shop.example/f/mobile/ticketlist";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		initViews();
		initEvents();
		loadData();
	}

	private BaseAdapter adapter;

	private void initEvents() {
		// Pull-up loading is switched off before the listener is attached. Since loadData has no
		// paging, each refresh reloads the whole list from scratch.
		listView.setPullLoadEnable(false);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView.setXListViewListener(this);
		
		adapter = new BaseAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				ViewHolder holder;
				// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag
				// only when no convertView is offered; otherwise the cached holder is reused.
				// Because of this, every branch below must reset the badge visibility and the
				// background, or a recycled row would keep the previous coupon's look.
				if(convertView == null){
					convertView = LayoutInflater.from(CouponsActivity.this).inflate(R.layout.list_item_coupon,null);
					holder = new ViewHolder();
					holder.priceTV = (TextView) convertView.findViewById(R.id.price);
					holder.fillPriceTV = (TextView) convertView.findViewById(R.id.fill_price);
					holder.titleTV = (TextView) convertView.findViewById(R.id.title);
					holder.descriptionTV = (TextView) convertView.findViewById(R.id.description);
					holder.expiredIV = (ImageView) convertView.findViewById(R.id.expired_icon);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				Coupon coupon = (Coupon) getItem(position);
				holder.priceTV.setText("\uffe5"+coupon.getPrice());
				holder.fillPriceTV.setText("满"+coupon.getFillPrice()+"使用");
				holder.titleTV.setText(coupon.getTitle());
				// The validity range runs from the coupon's creation time to its out time, and
				// both are formatted by MTimeUtils.getDateString02.
				holder.descriptionTV.setText("使用期限："+MTimeUtils.getDateString02(coupon.getCreateTime())+"-"+MTimeUtils.getDateString02(coupon.getOutTime()));
				
				// There are three looks. Unused and not expired hides the badge and uses bg01.
				// Unused but expired shows the expired badge on bg02. Any nonzero used status
				// shows the used badge on bg03 whatever the expiry, so usedStaust 1 with isExpired
				// 1 still shows the used badge.
				if(coupon.getUsedStaust() == 0){
					if(coupon.getIsExpired() == 0){
						holder.expiredIV.setVisibility(View.INVISIBLE);
						convertView.setBackgroundResource(R.drawable.coupon_item_bg01);
					}else{
						holder.expiredIV.setVisibility(View.VISIBLE);
						holder.expiredIV.setImageResource(R.drawable.expired_icon);
						convertView.setBackgroundResource(R.drawable.coupon_item_bg02);
					}
				}else{
					holder.expiredIV.setVisibility(View.VISIBLE);
					holder.expiredIV.setImageResource(R.drawable.used_icon);
					convertView.setBackgroundResource(R.drawable.coupon_item_bg03);
				}
				
				
				
				return convertView;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				// Items and count come straight from the coupons field, so the list shows whatever
				// loadData last stored once notifyDataSetChanged runs.
				return coupons.get(arg0);
			}

			@Override
			public int getCount() {
				return coupons.size();
			}
			
		};
		
		listView.setAdapter(adapter);

	}

	private void initViews() {
		mBackButton = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_tv);

		listView = (XListView) findViewById(R.id.list_view);

		mBackButton.setVisibility(View.VISIBLE);
		mTitle.setText("我的优惠券");
	}

	private List<Coupon> coupons = new ArrayList<Coupon>();
	
	private void loadData() {
		// Each request carries a fresh random UUID as its key, and couponsUrl is fetched with no
		// parameters.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String action) {
				Log.e(TAG, "content="+content);
				// The list is cleared before parsing. An empty reply, a reply without a list
				// array, or a parse error therefore leaves the screen empty rather than showing
				// stale coupons. Entries parsed before a JSONException are kept.
				coupons.clear();
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						JSONArray jsonArray = jsonObject.optJSONArray("list");
						// The null check in the loop condition makes a missing list key act as
						// zero entries.
						for(int i=0;jsonArray != null && i<jsonArray.length();i++){
							JSONObject jo = jsonArray.getJSONObject(i);
							Coupon c = new Coupon(jo);
							coupons.add(c);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The adapter is notified and the refresh indicator stopped on every outcome,
				// including empty content and parse failures.
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, couponsUrl, null, UUID.randomUUID().toString());
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
	
	/**
	 * Stops only the pull-to-refresh animation of the list.
	 */
	private void onLoad(){
		listView.stopRefresh();
	}
	
	/**
	 * Caches a row's child views, so getView looks them up once per inflated row.
	 */
	static class ViewHolder{
		private TextView priceTV;
		private TextView fillPriceTV;
		private TextView titleTV;
		private TextView descriptionTV;
		private ImageView expiredIV;
	}
}
