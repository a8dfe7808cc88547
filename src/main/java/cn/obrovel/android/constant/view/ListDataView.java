/*
 * A ListView that pages through JSON results from a URL and shows them through a row factory
 * supplied by the caller. setOnCreateViewListener builds the adapter over the shared list.
 * setOnDataHandlerListener stores the url, params and page key, then starts the first load. Each
 * load asks JsonDataAsyncTask for one page and passes the response to OnDataHandlerListener, which
 * fills list and returns whether more pages remain. A LoadingMoreView footer shows the loading,
 * more or no-data state, and AutoLoadListener starts the next load when the footer is visible as
 * scrolling stops. Methods that use baseAdapter without a null check need setOnCreateViewListener
 * to have run first.
 */
package cn.obrovel.android.constant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.inter.HavaSelect;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class ListDataView extends ListView{

	private LoadingMoreView loadingMore;
	private String url;
	private Map<String,String> params;
	private String pageKey;
    /**
     * Backing data for the adapter. Several methods replace this list instead of clearing it, and
     * the adapter reads the field on each call, so a replacement shows up on the next notify.
     * getObjList returns this live list.
     */
    private  List<Object> list = new ArrayList<Object>();
    private OnCreateViewListener onCreateViewListener ;
    private OnDataHandlerListener onDataHandlerListener ;
    public BaseAdapter baseAdapter;
    /**
     * When this is true and listStyle is not STYLE_LARGE, getCount reports half as many rows,
     * rounded up.
     */
    private boolean  isAituan =false;
    private int STYLE_LARGE=1;
    private int listStyle = STYLE_LARGE;
    /**
     * Number of the next page to request; loadData sends it and then increments it.
     */
    protected int page = 1;
    /**
     * When true, which is the default, the footer is hidden once the handler reports no more data;
     * notHide makes it show the no-data or more state instead.
     */
    private boolean isHide = true;
    private boolean isNoDate = false;
    /**
     * Set from the handler's result and false while a load is in flight, so auto-loading cannot
     * start a second request for the same page.
     */
    private boolean canLoad = false;
	public ListDataView(Context context) {
		super(context);
		init();
	}
	
	public ListDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void setNoDate(boolean isNoDate){
		this.isNoDate = isNoDate;
	}
	private void init(){
		 loadingMore = new LoadingMoreView(this.getContext());
		 addFooterView(loadingMore);
		 this.setCacheColorHint(0xffffff);
	
	}
	public void setAutoLoadListener(){
		this.setOnScrollListener(new AutoLoadListener());
	}
	private void disClick(){
		loadingMore.setOnMoreClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	/**
	 * 删除指定下标的对象，下标越界时不处理
	 * @param index
	 */
	public void delete(int index){
		// An out-of-range index is ignored; baseAdapter is used without a null check.
		if(index<0||index>=list.size())return;
		list.remove(index);
		baseAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化数据，显示加载中
	 */
	public void initData(){
		// Replaces the list but does not notify the adapter, so the old rows stay on screen until
		// the next notify.
		list = new ArrayList<Object>();
		loadingMore.showLoading();
	}
	
	/**
	 * 根据下标得到对象
	 * @param index
	 * @return
	 */
	public Object getItem(int index){
		if(index<0||index>=list.size())return null;
		return list.get(index);
	}
	
	public  List<Object> getObjList(){
		return list;
	}
	
	public void resetObjList(){
		list = new ArrayList<Object>();
	}
	
	public void  setAiTuan(boolean value,int listStyle){
		this.isAituan = value;
		this.listStyle = listStyle;
	}
	
	public void setnotifyDataSetChanged(){
		baseAdapter.notifyDataSetChanged();
	}
	
	public void setOnCreateViewListener(OnCreateViewListener onCreateViewListener) {
		this.onCreateViewListener = onCreateViewListener;
			baseAdapter = new BaseAdapter() {
				
				@Override
				public int getCount() {
					if(isAituan){
						if(listStyle==STYLE_LARGE){
							return list.size() ;
						}else{
							// Two items per row: 5 items give 5 % 2 = 1, so the count is 5 / 2 + 1
							// = 3 rows.
							return list.size() % 2 == 0 ? list.size() / 2 : (list.size() / 2 + 1);
						}
					}else{
						return list.size();
					}
				}
	
				@Override
				public Object getItem(int position) {
					return list.get(position);
				}
	
				@Override
				public long getItemId(int position) {
					return position;
				}
	
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					// Each call asks the listener for a new view and ignores convertView, so row
					// views are not recycled.
					View v = ListDataView.this.onCreateViewListener.onCreate(list.get(position), position);
					// Rows that implement HavaSelect receive their position.
					if(v instanceof HavaSelect){
						((HavaSelect)v).setViewIndex(position);
					}
					return v;
				}
			};
		
			setAdapter(baseAdapter);
	}
	
	/**
	 * Resets to page 1 with an empty list and loads at once. params is kept by reference, and the
	 * page key is written into it on every load.
	 */
	public void setOnDataHandlerListener(String url,Map<String, String> params,String pageKey,OnDataHandlerListener onDataHandlerListener) {
		this.url = url;
		this.params = params;
		this.pageKey = pageKey;
		this.onDataHandlerListener = onDataHandlerListener;
		page=1;
	    list=new ArrayList<Object>();
	    if(baseAdapter!=null){
	    	baseAdapter.notifyDataSetChanged();
	    }
	    loadData();
	}
	
	public void showCache(){
		loadingMore.showCache();
	}
	
	public void setOnDataHandlerListener2(
			OnDataHandlerListener onDataHandlerListener) {
		this.onDataHandlerListener = onDataHandlerListener;
		page=1;
	    list=new ArrayList<Object>();
	    if(baseAdapter!=null){
	    	baseAdapter.notifyDataSetChanged();
	    }
		// Runs the handler once with empty content and makes no network request.
		onDataHandlerListener.onDataHandler(list, "");
	}
	
	public void  notHide(){
		isHide=false;
	}

	protected void loadData(){
		// Cleared before the request so the scroll listener cannot start another load until the
		// callback sets it from the handler's result.
		canLoad = false;
		loadingMore.showLoading();
		params.put(pageKey, page+"");
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content,
					String key) {
				// The handler appends parsed items to list and returns true when another page may
				// exist.
				boolean b = ListDataView.this.onDataHandlerListener.onDataHandler(list, content);
				canLoad = b;
				// No more data: the footer is hidden by default; after notHide it shows the
				// no-data state if setNoDate(true) was called, or otherwise the more view with its
				// click listener removed.
				if(!b){
					if(isHide){
						loadingMore.setVisibility(View.GONE);
					}else if(isNoDate){
				        loadingMore.NoData();
			        }else{
						disClick();
						loadingMore.setOnMoreClickListener(null);
				        loadingMore.showMore();
					}
				}else{
					loadingMore.showMore();
				}
				if(baseAdapter!=null){
					baseAdapter.notifyDataSetChanged();
				}
			}
		}, url, params, UUID.randomUUID().toString());
		// Runs right after the request is queued, before the callback, so page already holds the
		// next number: the first load sends 1 and leaves 2.
		page++;
	}
	/**
	 * Variant that shows the loading footer only for the first page, hides it for later pages, and
	 * leaves canLoad unchanged.
	 */
	protected void loadDataNotLoading(){
		if(page==1){
			loadingMore.showLoading();
		}else{
			loadingMore.setVisibility(View.GONE);
		}
		params.put(pageKey, page+"");
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content,
					String key) {
				boolean b = ListDataView.this.onDataHandlerListener.onDataHandler(list, content);
				if(!b){
					loadingMore.setVisibility(View.GONE);
				}else{
					loadingMore.showMore();
				}
				if(baseAdapter!=null){
					baseAdapter.notifyDataSetChanged();
				}
			}
		}, url, params, UUID.randomUUID().toString());
		page++;
	}
	public void setFooterBg(int color) {
		loadingMore.setBackgroundColor(color);
	}

	public void notifyDataSetChanged(){
		if(baseAdapter!=null){
			baseAdapter.notifyDataSetChanged();
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Reloads from page 1 with an empty list, reusing the stored url and params.
	 */
	public void  delete(){
		page=1;
	    list=new ArrayList<Object>();
	    if(baseAdapter!=null){
	    	baseAdapter.notifyDataSetChanged();
	    }
	    loadData();
	}
	
	/**
	 * Removes from the highest index down, so each removal does not shift the indices still to be
	 * removed; for {1, 4}, index 4 goes first, then 1. The caller's set ends up empty.
	 */
	public void  delete(TreeSet<Integer> indexSet){
		while(indexSet.size() != 0){
			Integer i = indexSet.last();
			indexSet.remove(i);
			// intValue selects List.remove(int), which removes by position rather than by object.
			list.remove(i.intValue());
		}
		if(baseAdapter!=null){
	    	baseAdapter.notifyDataSetChanged();
	    }
	}
	
	public void add(Object obj){
			list.add(obj);
			if(baseAdapter!=null){
				baseAdapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * Selects the last data item, not the footer.
	 */
	public void toBottom(){
		if(list.size()>0){
			setSelection(list.size() - 1);
		}
	}
	
	public void setMoreLayoutBg(int resid){
		loadingMore.setMoreLayoutBg(resid);
	}
	
	public void addLoading(View view){
		loadingMore.addLoading(view);
	}
	
	public void setMoreText(String text){
		loadingMore.setMoreText(text);  
	}
	/**
	 * 自动加载监听器
	 *
	 */
	private class AutoLoadListener implements OnScrollListener{
		private int visibleLastIndex = 0;   //最后可视项的下一个索引
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsLastIndex = baseAdapter.getCount()-1;    //数据集最后一项的索引
			// The footer follows the data rows, so when it is the last visible item,
			// firstVisibleItem + visibleItemCount equals count + 1. With 10 rows, itemsLastIndex
			// is 9 and lastIndex is 11.
			int lastIndex = itemsLastIndex + 1 + 1;             
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) 
			{
				// isNoDate turns auto-loading off entirely; canLoad blocks it while a request is
				// pending or after the last page.
				if(!isNoDate && canLoad){
					loadData();
				}
			}			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index one past the last visible item; onScrollStateChanged compares it with
			// lastIndex.
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}		
	}

	
}
