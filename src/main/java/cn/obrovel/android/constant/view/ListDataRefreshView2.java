/*
 * Adds pull-to-refresh and automatic next-page loading to ListDataView. dispatchTouchEvent feeds
 * touches to pull, which moves the header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING by changing its top padding. onRefreshComplete returns the header to DONE. Scroll
 * events post the loadMore check, which calls loadData. Pulling does nothing until initRefresh and
 * setOnRefreshListener have both been called.
 */
package cn.obrovel.android.constant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.entity.PullHeadViewId;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类作用: ListDataView 加上下拉刷新（头部布局由应用通过 PullHeadViewId 提供），
 * 并在滚动到底部、可能还有数据时自动加载下一页。
 */
public class ListDataRefreshView2 extends ListDataView {

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * 手指移动距离与头部拉出距离之比
	 */
	private static final int RATIO = 2;

	private LinearLayout headContainer;
	private ImageView arrowView;
	private View progressBar;
	private TextView tipsText;
	private TextView updateText;
	private int arrowDrawable;
	private int headHeight;
	private int state = DONE;
	private boolean recording = false;
	private int startY;
	private OnRefreshListener refreshListener;

	/** 最近一页的处理结果：true 表示可能还有下一页 */
	private boolean hasMore = false;
	/** 正在请求的页数 */
	private int loadingCount = 0;

	/**
	 * Loads only when the last page reported more, no page request is outstanding, no refresh is
	 * running and the last row is visible, so at most one page request runs at a time.
	 */
	private final Runnable loadMore = new Runnable() {
		@Override
		public void run() {
			if (hasMore && loadingCount == 0 && state != REFRESHING
					&& getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
				loadData();
			}
		}
	};

	public ListDataRefreshView2(Context context) {
		super(context);
		init();
	}

	public ListDataRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					postLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 底部（footer）进入屏幕
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Example: first visible 10, 6 visible, 16 total gives 16 ≥ 16, so the end is
					// on screen.
					postLoadMore();
				}
			}
		});
	}

	private void postLoadMore() {
		// Removing the pending run first folds a burst of scroll events into one later check from
		// the message queue.
		removeCallbacks(loadMore);
		post(loadMore);
	}

	/**
	 * 加入下拉刷新头部
	 */
	public void initRefresh(Context context, PullHeadViewId ids) {
		headContainer = new LinearLayout(context);
		headContainer.setOrientation(LinearLayout.VERTICAL);
		View head = LayoutInflater.from(context).inflate(ids.getHeadLayout(), headContainer, false);
		headContainer.addView(head);
		headContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View arrow = head.findViewById(ids.getPullImage());
		arrowView = arrow instanceof ImageView ? (ImageView) arrow : null;
		progressBar = head.findViewById(ids.getProgressBar());
		View tips = head.findViewById(ids.getTipsText());
		tipsText = tips instanceof TextView ? (TextView) tips : null;
		View update = head.findViewById(ids.getUpdateText());
		updateText = update instanceof TextView ? (TextView) update : null;
		arrowDrawable = ids.getPullImageDrawable();
		setLastUpdate();

		// The state is shown before measuring, so the header is measured in its DONE form with the
		// progress bar gone.
		state = DONE;
		showState();
		headContainer.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headContainer.getMeasuredHeight();
		// A negative top padding equal to the full height hides the header; pulling shrinks it.
		headContainer.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headContainer, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 刷新结束：收起头部，更新"最近更新"时间。任何状态下调用都可以。
	 */
	public void onRefreshComplete() {
		if (headContainer == null) {
			return;
		}
		recording = false;
		setState(DONE);
		setLastUpdate();
	}

	/**
	 * 排序面板、分类面板、顶部栏：应用传入，本列表不使用
	 */
	public void setSortview(View view) {
	}

	public void setCaterotyview(View view) {
	}

	public void setTopview(View view) {
	}

	/**
	 * 是否还有数据。应用总是同时调用 setNoDate(!hasData)，并在数据处理结果里返回同一事实
	 * （true 还有下一页）；自动加载只看那个结果，所以这里什么也不做。
	 */
	public void setHasData(boolean hasData) {
	}

	/**
	 * 行视图为 null 时用空视图代替
	 */
	@Override
	public void setOnCreateViewListener(final OnCreateViewListener onCreateViewListener) {
		super.setOnCreateViewListener(new OnCreateViewListener() {
			@Override
			public View onCreate(Object obj, int index) {
				View v = onCreateViewListener.onCreate(obj, index);
				// The list always receives a view; a null from the app becomes an empty View.
				return v != null ? v : new View(getContext());
			}
		});
	}

	/**
	 * 从第 1 页开始加载；记下每页的处理结果，用于自动加载下一页
	 */
	@Override
	public void setOnDataHandlerListener(String url, Map<String, String> params, String pageKey,
			final OnDataHandlerListener onDataHandlerListener) {
		// No automatic load happens until the first page of the new source has reported its
		// result.
		hasMore = false;
		super.setOnDataHandlerListener(url, params, pageKey, new OnDataHandlerListener() {
			@Override
			public boolean onDataHandler(List<Object> list, String content) {
				if (loadingCount > 0) {
					loadingCount--;
				}
				boolean b = onDataHandlerListener.onDataHandler(list, content);
				hasMore = b;
				return b;
			}
		});
	}

	@Override
	protected void loadData() {
		// Counted before delegating, so loadMore sees the request as in flight.
		loadingCount++;
		super.loadData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (headContainer != null && refreshListener != null) {
			pull(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void pull(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			recording = atTop() && state != REFRESHING;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list up to the top starts tracking mid-gesture, measuring
			// from the point where the top was reached.
			if (!recording && atTop() && state != REFRESHING) {
				recording = true;
				startY = y;
			}
			if (!recording || state == REFRESHING) {
				break;
			}
			// Example with headHeight 120: a 160 px move gives offset 80 and top padding -40, so
			// 80 px of header show. A 240 px move gives offset 120, which reaches the threshold
			// and switches to RELEASE_TO_REFRESH.
			int offset = (y - startY) / RATIO;
			if (offset <= 0) {
				if (state != DONE) {
					setState(DONE);
				}
				break;
			}
			setState(offset >= threshold() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			headContainer.setPadding(0, offset - headHeight, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (recording && state != REFRESHING) {
				// Only a lift in RELEASE_TO_REFRESH starts a refresh; ACTION_CANCEL or a short
				// pull collapses back to DONE.
				if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			recording = false;
			break;
		default:
			break;
		}
	}

	/**
	 * 列表在最顶部：头部可见，或头部收起时第一行贴在顶部
	 */
	private boolean atTop() {
		int first = getFirstVisiblePosition();
		// Position 0 is the header, so first == 0 means the header is on screen; first == 1 with
		// its top at the list padding means the first row sits flush.
		return first == 0 || (first == 1 && getChildCount() > 0
				&& getChildAt(0).getTop() >= getListPaddingTop());
	}

	private int threshold() {
		if (headHeight > 0) {
			return headHeight;
		}
		// Fallback when the header measured 0 px high: 50 dp, e.g. 75 px at density 1.5.
		return Math.round(50 * getResources().getDisplayMetrics().density);
	}

	private void setState(int newState) {
		// Repeating a non-DONE state is skipped, which avoids redrawing on every move; DONE is
		// always applied so the padding resets.
		if (newState == state && newState != DONE) {
			return;
		}
		state = newState;
		showState();
		if (state == DONE) {
			headContainer.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			headContainer.setPadding(0, 0, 0, 0);
		}
	}

	private void showState() {
		if (progressBar != null) {
			progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		}
		if (arrowView != null) {
			if (state == DONE) {
				arrowView.setImageResource(arrowDrawable);
			}
			arrowView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
			arrowView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		}
		if (tipsText != null) {
			if (state == RELEASE_TO_REFRESH) {
				tipsText.setText("松开刷新");
			} else if (state == REFRESHING) {
				tipsText.setText("正在刷新…");
			} else {
				tipsText.setText("下拉刷新");
			}
		}
	}

	private void setLastUpdate() {
		if (updateText != null) {
			updateText.setText("最近更新: "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
	}
}
