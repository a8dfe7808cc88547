/*
 * List footer with two stacked areas: a loading area, and a text area whose message depends on the
 * state. Every state change, text change and setVisibility call ends in apply. apply shows the
 * loading area only in STATE_LOADING, the text area in every other state, and neither while the
 * footer itself is GONE.
 */
package cn.obrovel.android.constant.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 类作用: 列表底部。两块区域：加载中（可用 addLoading 换成应用自己的视图）和"更多"（背景、文字由应用设置）。
 * 状态：加载中 showLoading()、更多 showMore()、没有更多数据 NoData()、缓存 showCache()。
 * setVisibility(GONE) 时内容也收起，不占列表空间；showMore()/NoData() 不会让它重新显示，
 * showLoading()/showCache() 会。
 */
public class LoadingMoreView extends LinearLayout {

	private static final int STATE_LOADING = 0;
	private static final int STATE_MORE = 1;
	private static final int STATE_NO_DATA = 2;
	private static final int STATE_CACHE = 3;

	private LinearLayout loadingLayout;
	private LinearLayout moreLayout;
	private TextView moreTextView;
	private String moreText = "加载更多";
	private int state = STATE_LOADING;

	public LoadingMoreView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);

		loadingLayout = new LinearLayout(context);
		loadingLayout.setOrientation(HORIZONTAL);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setPadding(pad, pad, pad, pad);
		loadingLayout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView loadingText = new TextView(context);
		loadingText.setText("正在加载…");
		loadingText.setPadding(pad, 0, 0, 0);
		loadingLayout.addView(loadingText);
		addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		moreLayout = new LinearLayout(context);
		moreLayout.setGravity(Gravity.CENTER);
		moreLayout.setPadding(pad, pad, pad, pad);
		moreTextView = new TextView(context);
		moreTextView.setGravity(Gravity.CENTER);
		moreLayout.addView(moreTextView);
		addView(moreLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		apply();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// loadingLayout is null only before the constructor has built the child layouts, which
		// apply needs.
		if (loadingLayout != null) {
			apply();
		}
	}

	public void setOnMoreClickListener(View.OnClickListener listener) {
		moreLayout.setOnClickListener(listener);
		if (listener == null) {
			// setOnClickListener makes a view clickable even with a null listener, so clickability
			// is cleared here to stop the area taking taps.
			moreLayout.setClickable(false);
		}
	}

	/**
	 * 加载中（重新显示底部）
	 */
	public void showLoading() {
		state = STATE_LOADING;
		// Going through setVisibility both shows the footer and reruns apply.
		setVisibility(VISIBLE);
	}

	/**
	 * 显示"更多"区域；已是"没有更多数据"时保持不变
	 */
	public void showMore() {
		// Once STATE_NO_DATA is set, only showLoading or showCache move the footer out of it.
		if (state != STATE_NO_DATA) {
			state = STATE_MORE;
		}
		apply();
	}

	/**
	 * 没有更多数据
	 */
	public void NoData() {
		state = STATE_NO_DATA;
		apply();
	}

	/**
	 * 正在显示缓存数据（重新显示底部）
	 */
	public void showCache() {
		state = STATE_CACHE;
		setVisibility(VISIBLE);
	}

	public void setMoreLayoutBg(int resid) {
		moreLayout.setBackgroundResource(resid);
	}

	/**
	 * 用应用自己的视图替换加载中区域的内容
	 */
	public void addLoading(View loadingView) {
		// A view can have only one parent, so it is detached first; adding it while still attached
		// would throw.
		if (loadingView.getParent() instanceof ViewGroup) {
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
		}
		loadingLayout.removeAllViews();
		// The default padding is dropped so the app's view sets its own spacing.
		loadingLayout.setPadding(0, 0, 0, 0);
		loadingLayout.addView(loadingView);
	}

	public void setMoreText(String text) {
		moreText = text;
		apply();
	}

	private void apply() {
		boolean shown = getVisibility() != GONE;
		loadingLayout.setVisibility(shown && state == STATE_LOADING ? VISIBLE : GONE);
		moreLayout.setVisibility(shown && state != STATE_LOADING ? VISIBLE : GONE);
		if (state == STATE_NO_DATA) {
			moreTextView.setText("没有更多数据了");
		} else if (state == STATE_CACHE) {
			moreTextView.setText("网络不可用，显示缓存数据");
		} else {
			// In STATE_LOADING this text is set but its area is hidden.
			moreTextView.setText(moreText);
		}
	}
}
