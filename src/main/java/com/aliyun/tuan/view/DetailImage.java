/*
 * Builds a square panel as wide as the screen and loads into it, asynchronously, the image at the
 * "small" key of the given JSON object. The constructor stores index, gid and the URL array before
 * init, and init first copies each array entry's "big" string into urls.
 */
package com.aliyun.tuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class DetailImage extends LinearLayout {
	private ImageView image;
	private String gid;
	private JSONArray urls2;
	private String[] urls;
	private int index;
	
	public DetailImage(Context context,JSONObject url,int index
			,JSONArray urls,String gid) {
		super(context);
		this.index = index;
		this.gid = gid;
		this.urls2=urls;
		init(url);
	}
	
	private void init(JSONObject url) {
		// A null or empty array leaves urls null. Each entry must be a JSON object, since
		// optString is called on the result of optJSONObject.
		if(urls2!=null&&urls2.length()>0){
			urls=new String[urls2.length()];
			for(int i=0;i<urls2.length();i++){
				urls[i]=urls2.optJSONObject(i).optString("big");
			}
		}
		LinearLayout image_bg = new LinearLayout(getContext());
		int width =UnitUtil.getScreenWidth(getContext());
		// width*310/310 equals width, so the image is square. For example, a 720px-wide screen
		// gives a 720x720 image.
		int height = width*310/310;
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(width, height);
		image = new ImageView(getContext());
		image.setLayoutParams(params2);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image_bg.addView(image);
		
		// FIT_XY stretches whatever bitmap arrives to fill the square. A null bitmap leaves the
		// ImageView empty.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitMap) {
				if (bitMap != null) {
					image.setImageBitmap(bitMap);

				}
			}
		}, url.optString("small"), UUID.randomUUID().toString());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				UnitUtil.getScreenWidth(getContext()), height);
		setLayoutParams(params);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(image_bg);
	}
	public void click(){
		
	}

}
