package com.aliyun.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.tuan.R;

/**
 * Bottom bar of PrivateActivity with four tabs (home, category, collect, personal centre).
 * Each tab is a tab_item TextView with an icon above its label.
 */
public class MyTabWidget extends LinearLayout {

	private static final int[] LABELS = { R.string.home, R.string.category,
			R.string.collect, R.string.setting };
	private static final int[] ICONS_NORMAL = { R.drawable.home_normal,
			R.drawable.category_normal, R.drawable.collect_normal,
			R.drawable.setting_normal };
	private static final int[] ICONS_SELECTED = { R.drawable.home_selected,
			R.drawable.category_selected, R.drawable.collect_selected,
			R.drawable.setting_selected };

	private static final int TEXT_DEFAULT = 0xff666666;
	private static final int TEXT_SELECTED = 0xffe4393c;
	private static final int BG_DEFAULT = 0xfff7f7f7;
	private static final int BG_SELECTED = 0xffffe4e4;

	private TextView[] mTabs = new TextView[LABELS.length];
	private OnTabSelectedListener mListener;

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < LABELS.length; i++) {
			final int index = i;
			TextView tab = (TextView) inflater.inflate(R.layout.tab_item, this, false);
			tab.setText(LABELS[i]);
			// A tap shows the tab as selected, then tells the listener.
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					if (mListener != null) {
						mListener.onTabSelected(index);
					}
				}
			});
			mTabs[i] = tab;
			addView(tab);
		}
		setTabsDisplay(context, 0);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Only changes the look: the tab at index is drawn selected, the others unselected.
	 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < mTabs.length; i++) {
			boolean selected = i == index;
			mTabs[i].setSelected(selected);
			mTabs[i].setTextColor(selected ? TEXT_SELECTED : TEXT_DEFAULT);
			mTabs[i].setBackgroundColor(selected ? BG_SELECTED : BG_DEFAULT);
			mTabs[i].setCompoundDrawablesWithIntrinsicBounds(0,
					selected ? ICONS_SELECTED[i] : ICONS_NORMAL[i], 0, 0);
		}
	}
}
