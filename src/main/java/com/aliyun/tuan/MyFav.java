/*
 * Shows the user's saved favourites from Cache in a list. The user can open an entry, delete one
 * with a long press, or clear them all after a confirmation dialog. The inner adapter reads the
 * favlist field on every call, so each handler changes favlist and the Cache copy, then calls
 * notifyDataSetChanged to redraw. Tapping an entry branches on its product type: type "1" opens
 * Browser with a buy URL and the cached JSON, and any other type opens ScrollViewContainerActivity
 * by group id.
 */
package com.aliyun.tuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.obrovel.android.constant.utils.EncryptUtil;

import com.aliyun.tuan.entity.DetailEntity;
import com.aliyun.tuan.util.Cache;
import com.aliyun.tuan.util.TextToast;
import com.aliyun.tuan.view.FavItemView;

import java.util.ArrayList;
import java.util.List;

public class MyFav extends BaseActivity {
	/**
	 * Replaced in onCreate by Cache.getFav(); the adapter reads this field rather than a copy, so
	 * reassigning it takes effect at the next notifyDataSetChanged.
	 */
	private List<DetailEntity> favlist = new ArrayList<DetailEntity>();
	private ListView list;
	private NewsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
		list = (ListView) findViewById(R.id.fav_list_view);
		favlist = Cache.getFav();
		adapter = new NewsAdapter();
		list.setAdapter(adapter);
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.delete_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(MyFav.this)
								.setTitle("删除所有收藏？")
								.setCancelable(false)
								.setPositiveButton(
										"删除",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Swapping in an empty list makes getCount return 0
												// once the adapter is notified, while
												// Cache.deleteFav clears the stored favourites.
												favlist = new ArrayList<DetailEntity>();
												Cache.deleteFav();
												adapter.notifyDataSetChanged();
												TextToast.show(MyFav.this,
														"删除成功");
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter maps row n to favlist.get(n), so the clicked position indexes
				// favlist directly.
				DetailEntity DF = favlist.get(position);
				if (DF.getProduct_type().equals("1")) {
					Intent intent = new Intent(MyFav.this, Browser.class);
					intent.putExtra("pro_type", "1");
					intent.putExtra(PostsDetail.PARAM_NAME_GID,
							DF.getProduct_group_id());
					intent.putExtra("jsonString", Cache.getFav(DF.getProduct_group_id()));
					if (MZApplictation.user != null) {
						// With a signed-in user, the code parameter is the MD5 of uid + ":" +
						// secret code. The buy URL is appended after "&url=", so buy URL X ends as
						// ...&url=X?wirelessApp&hidden.
						String md5 = EncryptUtil.md5(MZApplictation.user
								.getUid()
								+ ":"
								+ MZApplictation.user.getUsersecretcode());
						String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid="
								+ MZApplictation.user.getUid()
								+ "&code="
								+ md5 + "&url=";
						intent.putExtra(
								"param_name_url",
								synclogin + DF.getBuy_url()
										+ "?wirelessApp&hidden");
					} else {
						// Without a signed-in user, the buy URL is passed alone with the same
						// query suffix.
						intent.putExtra("param_name_url", DF.getBuy_url()
								+ "?wirelessApp&hidden");
					}

					startActivity(intent);
				} else {
					Intent intent = new Intent(MyFav.this,
							ScrollViewContainerActivity.class);
					intent.putExtra(
							ScrollViewContainerActivity.PARAM_NAME_GID,
							DF.getProduct_group_id());
					startActivity(intent);
				}
			}

		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(MyFav.this).setTitle("删除收藏？")
						.setCancelable(false)
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The entry is read before removal so its group id is still
								// available for Cache.deleteFav.
								DetailEntity DF = favlist.get(position);
								favlist.remove(position);
								adapter.notifyDataSetChanged();
								Cache.deleteFav(DF.getProduct_group_id());
								TextToast.show(MyFav.this, "删除成功");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			}

		});
	}

	/**
	 * Row count and items always come from whatever list favlist holds at that moment.
	 */
	public class NewsAdapter extends BaseAdapter {
		public int getCount() {
			return favlist.size();
		}

		public Object getItem(int position) {
			return favlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new FavItemView is built on each call; convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = new FavItemView(MyFav.this, favlist.get(position));
			return view;
		}
	}
}
