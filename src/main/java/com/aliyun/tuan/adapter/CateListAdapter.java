/*
 * Feeds a list of categories into an Android list view, one checked text row each, and marks one
 * row as selected. The list given to the constructor is held directly, so getCount and getView
 * read whatever it contains at draw time. setSelectedPos stores a new index and asks the view to
 * redraw. getView then paints the row whose position equals that index with a highlight color and
 * background, and resets every other row.
 */
package com.aliyun.tuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.CategoryEntity;

import java.util.List;

public class CateListAdapter extends BaseAdapter {

	private Context mContext;

	private List<CategoryEntity> mCategories;

	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPos is called.
	 */
	private int mSelectedPos = 0;

	private LayoutInflater mInflater;

	public CateListAdapter(Context context, List<CategoryEntity> categories) {
		this.mContext = context;
		this.mCategories = categories;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mCategories == null ? 0 : mCategories.size();
	}

	@Override
	public String getItem(int position) {
		if (mCategories == null) {
			return null;
		}
		return mCategories.get(position).getCategory_name();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gives back no view when the context or list is missing or the position is past the end;
		// for example, with three categories, position 3 yields null.
		if (mContext == null || mCategories == null) {
			return null;
		}

		if (mCategories.size() == 0 || mCategories.size() <= position) {
			return null;
		}

		ViewHolder holder = null;

		// Inflates once per row view and caches the text view in the view's tag; recycled views
		// reuse that holder and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cate_list_item, parent,
					false);
			holder.cateCheckedTextView = (CheckedTextView) convertView
					.findViewById(R.id.cate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.cateCheckedTextView
				.setText(mCategories.get(position).getCategory_name());

		if (mSelectedPos == position) {
			holder.cateCheckedTextView.setTextColor(Color
					.rgb(252, 76, 116));
			holder.cateCheckedTextView.setBackgroundResource(R.drawable.category_select_bg);
		} else {
			holder.cateCheckedTextView.setTextColor(Color.rgb(174, 172, 163));
			// Clearing the background with resource 0 keeps a recycled view from still showing the
			// highlight of the row it drew before.
			holder.cateCheckedTextView.setBackgroundResource(0);
		}

		return convertView;
	}

	public void setSelectedPos(int selectedPos) {
		this.mSelectedPos = selectedPos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		CheckedTextView cateCheckedTextView;
	}
}
