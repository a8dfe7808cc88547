package com.aliyun.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.aliyun.tuan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header (xlistview_header) and a load-more footer
 * (xlistview_footer).
 * Pulling the list down at its top so that the header shows more than its full height, then
 * releasing, calls onRefresh; the header stays until stopRefresh. With load enabled, a tap on the
 * footer, or a pull up at the end of the list past 50 dp, calls onLoadMore; the footer shows
 * progress until stopLoadMore or setFootViewState.
 */
public class XListView extends ListView {

	/** Footer states for setFootViewState. */
	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_READY = 1;
	private static final int FOOTER_LOADING = 2;
	private static final int FOOTER_NOMORE = 3;

	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener mListener;
	private float mLastY = -1;

	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mFooterState = FOOTER_NORMAL;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	private Scroller mHeaderScroller;
	private Scroller mFooterScroller;
	private Runnable mScrollStep = new Runnable() {

		@Override
		public void run() {
			boolean more = false;
			if (mHeaderScroller.computeScrollOffset()) {
				setHeaderVisibleHeight(mHeaderScroller.getCurrY());
				more = true;
			}
			if (mFooterScroller.computeScrollOffset()) {
				setFooterBottomMargin(mFooterScroller.getCurrY());
				more = true;
			}
			if (more) {
				postDelayed(this, 16);
			}
		}
	};

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderScroller = new Scroller(context);
		mFooterScroller = new Scroller(context);
		mPullLoadDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header's inner container has a variable height (0 when hidden); the outer wrapper
		// keeps wrap_content so the list measures it as it is.
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content)
				.getLayoutParams().height;
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
		mHeaderTime.setText(now());
		setHeaderState(HEADER_NORMAL);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after the header, so that it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows (true) or hides (false) the load-more footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFootViewState(FOOTER_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends a refresh: the header closes and the update time becomes now.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(now());
			setHeaderState(HEADER_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Ends a load: the footer shows its normal hint again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFootViewState(FOOTER_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFootViewState(FOOTER_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mHeaderScroller.forceFinished(true);
			mFooterScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (getHeaderVisibleHeight() > 0) {
				if (up && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(HEADER_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				if (up && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? HEADER_READY
					: HEADER_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mHeaderScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		removeCallbacks(mScrollStep);
		post(mScrollStep);
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(margin);
		if (!mPullLoading) {
			if (margin > mPullLoadDelta) {
				setFootViewState(FOOTER_READY);
			} else if (mFooterState == FOOTER_READY) {
				setFootViewState(FOOTER_NORMAL);
			}
		}
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		mFooterScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
		removeCallbacks(mScrollStep);
		post(mScrollStep);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == HEADER_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case HEADER_READY:
			mHeaderArrow.setText("↑");
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case HEADER_REFRESHING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderArrow.setText("↓");
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	/**
	 * Footer look: 0 normal ("查看更多"), 1 ready ("松开载入更多"), 2 loading (progress),
	 * 3 no more ("没有更多了").
	 */
	public void setFootViewState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == FOOTER_LOADING ? View.INVISIBLE : View.VISIBLE);
		switch (state) {
		case FOOTER_READY:
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			break;
		case FOOTER_NOMORE:
			mFooterHint.setText(R.string.xlistview_footer_hint_nomore);
			break;
		default:
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private static String now() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
