/*
 * Shows one ordered item: picture, title, attribute, original and current prices, and quantity,
 * read from a Product. The layout is inflated into the view itself, and setContent fills the
 * fields and starts an asynchronous picture load.
 */
package com.aliyun.tuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;

import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.Product;

import java.util.UUID;

public class GoodsView extends FrameLayout {
	
	private ImageView goodsPic;

	private TextView goodsTitle;
	
	private TextView goodsAttribute;
	
	private TextView goodsOriginalPrice;
	
	private TextView goodsPrice;
	
	private TextView goodsNumber;
	
	public GoodsView(Context context) {
		super(context);
		// Inflating with this as the parent attaches the layout directly, so initViews can call
		// findViewById on the view itself.
		LayoutInflater.from(getContext()).inflate(R.layout.item_goods, this);
		
		initViews();
	}

	private void initViews() {
		goodsPic = (ImageView) findViewById(R.id.goods_pic);
		goodsTitle = (TextView) findViewById(R.id.goods_title);
		goodsAttribute = (TextView) findViewById(R.id.goods_attribute);
		goodsOriginalPrice = (TextView) findViewById(R.id.goods_original_price);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		goodsNumber = (TextView) findViewById(R.id.goods_number);
	}
	
	public void setContent(Product product){
		// A null product leaves every field as it was.
		if(product!=null){
			goodsTitle.setText(product.getGoodsTitle());
			goodsAttribute.setText(product.getGoodsAttribute());
			goodsOriginalPrice.setText(product.getOriginalPrice());
			goodsPrice.setText(product.getGoodsPrice());
			// The quantity is shown prefixed with "x", for example 3 becomes "x3".
			goodsNumber.setText("x" + product.getGoodsNumber());
			ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
				
				@Override
				public void imageAsyncTaskFinish(String key, Bitmap bitMap) {
					// There is no null check here, so a failed load passes null to setImageBitmap,
					// which clears any earlier picture.
					goodsPic.setImageBitmap(bitMap);
				}
			}, product.getGoodsPic(),UUID.randomUUID().toString());
		}
		
	}
}
