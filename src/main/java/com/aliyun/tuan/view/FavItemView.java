/*
 * Displays one favourite product row from a DetailEntity: first picture, title, active price,
 * free-shipping badge, discount, struck-through original price and buyer count. The entity
 * constructor fills the row during init, and the XML constructor leaves it empty until setContent
 * is called.
 */
package com.aliyun.tuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;

import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.DetailEntity;

import java.util.UUID;

public class FavItemView extends LinearLayout {
	private View view;
	private TextView title;// 名称
	private TextView activity_price;// 活动价
	private TextView isbaoyou;// 包邮
	private DetailEntity de;
	private ImageView pic_view;// 图片
	private TextView rate;// 折扣
	private TextView old_price;// 原价
	private TextView saled_num;// 购买人数
	
	/**
	 * de is assigned before init runs, because init only fills the row when de is non-null.
	 */
	public FavItemView(Context context,DetailEntity de) {
		super(context);
		this.de=de;
		init();
	}
	public FavItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		setBackgroundResource(R.drawable.list_item_bg);
		view = LayoutInflater.from(getContext()).inflate(R.layout.fav_item, null);
		pic_view = (ImageView) view.findViewById(R.id.pic_view);
		title = (TextView) view.findViewById(R.id.title);
		activity_price = (TextView) view.findViewById(R.id.activity_price);
		isbaoyou = (TextView) view.findViewById(R.id.isbaoyou);
		rate = (TextView) view.findViewById(R.id.rate);
		old_price = (TextView) view.findViewById(R.id.old_price);
		saled_num = (TextView) view.findViewById(R.id.saled_num);
		// setContent runs before addView here, which works because the views are found in the
		// inflated layout, not in this view.
		if (de != null) {
			setContent(de);
		}
		addView(view);
		
	}
	public void setContent(DetailEntity de) {
		
		// Only the first picture is loaded. A null or empty array skips the load and leaves
		// pic_view as the layout defines it.
		if(de.getPics()!=null&&de.getPics().length>=1){
			String pic_url = de.getPics()[0] ;
			ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
				
				@Override
				public void imageAsyncTaskFinish(String key, Bitmap bitMap) {
					if (bitMap != null) {
						pic_view.setImageBitmap(bitMap);
					}
				}
			}, pic_url, UUID.randomUUID().toString());
		}
		title.setText(de.getProduct_group_title());//名字
		activity_price.setText("￥ "+de.getProduct_active_price());
		// getProduct_freight_payer() must be non-null. The badge is only ever switched to visible
		// here, so its hidden state comes from the layout.
		if(de.getProduct_freight_payer().equals("seller")){
			isbaoyou.setVisibility(View.VISIBLE);
		}
		rate.setText(de.getRebate()+"折");
		// The label and price share one TextView, so the strike-through line covers the "原价:"
		// prefix as well.
		old_price.setText("原价:  "+de.getProduct_price());
		old_price.getPaint().setFlags(old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加中划线
		
		saled_num.setText(de.getProduct_payed_num()+"人购买");
	}
	
}
