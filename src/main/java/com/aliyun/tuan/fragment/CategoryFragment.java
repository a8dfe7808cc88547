/*
 * Runs the category tab as a two-pane picker. One request fetches all categories. The chosen
 * category's picture tiles go into a grid, and tapping a tile opens RelatedProductsActivity for
 * that sub-category. mCategories and mPictures live on the fragment instance and are shared with
 * the two adapters, so they survive a rebuilt view. Each change to them must be followed by an
 * adapter refresh. Tile images load asynchronously, and each row guards against being recycled
 * before its image arrives.
 */
package com.aliyun.tuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.R;
import com.aliyun.tuan.RelatedProductsActivity;
import com.aliyun.tuan.adapter.CateListAdapter;
import com.aliyun.tuan.entity.CategoryEntity;
import com.aliyun.tuan.entity.PictureEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Category tab: the categories in cate_listview, the selected category's pictures in pager; a
 * picture opens RelatedProductsActivity with its "c" and "cid".
 */
public class CategoryFragment extends BaseFragment {

	private static final String TAG = "CategoryFragment";

	/**
	 * Fetched once per fragment instance; onCreateView skips the request when categories are
	 * already held.
	 */
	private static final String CATEGORY_URL = "http://www.shop.example/at/mobile_new/category_list";

	/**
	 * Filled only by a successful load; the list adapter is given this same list object, so it
	 * must be changed in place, never reassigned.
	 */
	private List<CategoryEntity> mCategories = new ArrayList<CategoryEntity>();

	/**
	 * Shared with PictureAdapter, whose getCount and getView read it directly.
	 */
	private List<PictureEntity> mPictures = new ArrayList<PictureEntity>();

	private CateListAdapter mCateListAdapter;

	private PictureAdapter mPictureAdapter;

	private View mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		mLoading = view.findViewById(R.id.loading);

		ListView cate_listview = (ListView) view.findViewById(R.id.cate_listview);
		mCateListAdapter = new CateListAdapter(getActivity(), mCategories);
		cate_listview.setAdapter(mCateListAdapter);
		cate_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectCategory(position);
			}
		});

		GridView pager = (GridView) view.findViewById(R.id.pager);
		mPictureAdapter = new PictureAdapter(getActivity());
		pager.setAdapter(mPictureAdapter);
		pager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions match mPictures indexes, because PictureAdapter counts and reads
				// from that same list.
				openPicture(mPictures.get(position));
			}
		});

		// A view rebuilt on an existing instance reuses the loaded categories instead of asking
		// the server again.
		if (mCategories.isEmpty()) {
			loadCategories();
		} else {
			mLoading.setVisibility(View.GONE);
		}
		return view;
	}

	private void loadCategories() {
		mLoading.setVisibility(View.VISIBLE);
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				// The spinner is hidden before parsing, so it never stays up whether the result is
				// good or bad.
				mLoading.setVisibility(View.GONE);
				List<CategoryEntity> categories = new ArrayList<CategoryEntity>();
				try {
					JSONArray data = new JSONObject(content).optJSONArray("data");
					// A missing "data" array simply gives no categories; the empty check below
					// handles that.
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject json = data.optJSONObject(i);
						if (json == null) {
							continue;
						}
						// Each category has its own try, so one malformed entry is logged and
						// skipped without dropping the rest.
						try {
							categories.add(new CategoryEntity(json));
						} catch (Exception e) {
							Log.e(TAG, "category " + i + ": " + e);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "category_list: " + e);
				}
				// On failure the previous categories stay in place; the getActivity check avoids a
				// toast after the fragment has detached.
				if (categories.isEmpty()) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "分类加载失败", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				mCategories.clear();
				mCategories.addAll(categories);
				// Selects the first category, which shows its pictures at once. For example, three
				// parsed categories highlight index 0 and fill the grid from its list.
				selectCategory(0);
			}
		}, CATEGORY_URL, null, UUID.randomUUID().toString());
	}

	/**
	 * Highlights the category and shows its pictures.
	 */
	private void selectCategory(int position) {
		// Guards against stale or empty data, such as a tap arriving before any category has
		// loaded.
		if (position < 0 || position >= mCategories.size()) {
			return;
		}
		mCateListAdapter.setSelectedPos(position);
		mPictures.clear();
		List<PictureEntity> list = mCategories.get(position).getList();
		if (list != null) {
			mPictures.addAll(list);
		}
		// Needed because mPictures was changed in place; without it the grid keeps its old rows.
		mPictureAdapter.notifyDataSetChanged();
	}

	private void openPicture(PictureEntity picture) {
		// Skips the launch when the fragment is no longer attached to an activity.
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), RelatedProductsActivity.class);
		intent.putExtra("c", picture.getC());
		intent.putExtra("cid", picture.getCid());
		startActivity(intent);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private class PictureAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		PictureAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public PictureEntity getItem(int position) {
			return mPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.picture_item, parent, false);
			}
			PictureEntity picture = mPictures.get(position);
			final ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
			item_name.setText(picture.getName());

			// A recycled row first shows the placeholder, so the previous tile's picture never
			// lingers while the new one loads.
			image.setImageResource(R.drawable.default_image);
			final String picUrl = picture.getPic_url();
			// The URL tag records which picture this row currently wants; the callback compares it
			// before drawing.
			image.setTag(picUrl);
			if (picUrl != null && !picUrl.equals("")) {
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {

					@Override
					public void imageAsyncTaskFinish(String imageUrl, Bitmap bitmap) {
						// A recycled row may show another picture by now.
						if (bitmap != null && picUrl.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				}, picUrl, UUID.randomUUID().toString());
			}
			return convertView;
		}
	}
}
