/*
 * Shows a paged list of deals fetched from a server, with a banner row on the first page when the
 * type filter is "0". load() builds the query from the filter fields and registers a parser
 * callback with ListDataRefreshView2; the callback appends AdEntity and GroupsEntity items to the
 * list it is given and returns whether a full page arrived. The OnCreateViewListener registered in
 * onCreateView turns those items into rows. The parser also leaves state that other code reads
 * later: viewtList holds the built banner view for the row builder, and m_qiandao holds the
 * address used by the sign-in button. Tapping the cart without a user starts login for a result,
 * and onActivityResult opens the cart once RESULT_OK comes back.
 */
package com.aliyun.tuan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obrovel.android.constant.entity.PullHeadViewId;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.Browser02;
import com.aliyun.tuan.LoginFragmentActivity;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.Qiandao_Brower;
import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.AdEntity;
import com.aliyun.tuan.entity.GroupsEntity;
import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.view.AdImage;
import com.aliyun.tuan.view.DailyItem;
import com.aliyun.tuan.view.DailyItemSmall;
import com.aliyun.tuan.view.Loading;
import com.aliyun.tuan.view.TopIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyFragment extends BaseFragment implements TopIndicator.OnTopIndicatorListener {
    public static final String TAG = "HomeFragment";
    
    private Activity mActivity;
    
    /**
     * Compared against listStyle, which nothing in this class reassigns, so rows use the small
     * paired layout.
     */
    private int STYLE_LARGE = 1;
    private int STYLE_SMALL = 2;
    private int listStyle = STYLE_SMALL;
    /**
     * Sent as "pagesize"; a response with fewer groups than this is treated as the last page.
     */
    private int pageSize=20;
    /**
     * These three filters are sent with every request; type also decides banner handling and how
     * deal indexes are numbered.
     */
    private String c="all";
    private String order="0";
    private String type="0";
    /**
     * Stays null until a type "0" response arrives, and the sign-in button does nothing while it
     * is empty.
     */
    private String m_qiandao;
    private ListDataRefreshView2 listview;
    /**
     * Only its size is read: empty means no banner has been added since the last reset, so refresh
     * paths replace it to let the banner be built again.
     */
    private List<Object> objectList =new ArrayList<Object>();
    public static final int LOGIN_CODE=1;
    private RelativeLayout daily_top;
    private JSONArray categorysjsonArray;
    /**
     * Holds at most one AdImage, which the row builder reads at position 0 for the banner row.
     */
    private List<AdImage> viewtList=new ArrayList<AdImage>();
    
    public static DailyFragment newInstance() {
        DailyFragment homeFragment = new DailyFragment();
        return homeFragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    /**
     * 请求服务器
     */
    private void load() {
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pagesize", pageSize+"");
		params.put("type", type);
		params.put("c", c);
		params.put("order", order);
	    listview.resetObjList();
		// The handler returns true only when a full page of groups was parsed, and false for a
		// short page, an empty page or a parse failure.
		listview.setOnDataHandlerListener("http://www.groupbuy.example/at/mobile_new/groups", params, "page", new OnDataHandlerListener() {
            @Override
            public boolean onDataHandler(List<Object> list, String json) {
                try {
	            	JSONObject data = new JSONObject(json);
	            	// Only type "0" responses are read for banner, category, share and sign-in
	            	// data.
	            	if(type.equals("0")){
		            	JSONArray adverts1Array= data.optJSONArray("adverts1");
		            	JSONObject adverts4Object = data.optJSONObject("adverts4");
	            		JSONObject adverts5Object = data.optJSONObject("adverts5");

	            		// The single adverts4 and adverts5 objects are wrapped in one-element
	            		// arrays because AdImage takes JSONArray arguments.
	            		JSONArray adverts4Array = new JSONArray();
		            	JSONArray adverts5Array = new JSONArray();

	            		adverts4Array.put(adverts4Object);
	            		adverts5Array.put(adverts5Object);
	            		Log.e("---adverts4----------"+adverts4Array,""+adverts4Array);
	            		Log.e("---adverts5----------"+adverts4Array,""+adverts5Array);

	                    categorysjsonArray = data.optJSONArray("categorys");
	                    m_qiandao= data.optString("m_qiandao_v1");
	                    JSONArray share_dataArray = data.optJSONArray("share_data");
	                    Log.e("---share_dataArray----------"+share_dataArray,"---");
	                    String dapei = data.optString("dapei");
	                    // Runs only for the first page since the last reset, so later pages never
	                    // add a second banner; the list item is built from the first advert while
	                    // the view receives the whole array.
	                    if (objectList.size() == 0 && adverts1Array != null && adverts1Array.length() > 0) {
	                    	AdImage view = new AdImage(mActivity, adverts1Array.length(),dapei,share_dataArray.optJSONObject(0),adverts4Array,adverts5Array,categorysjsonArray);
	                        view.setAction(adverts1Array);
	                   	 	AdEntity ade = new AdEntity(adverts1Array.optJSONObject(0));
	                   	 	// Cleared first so the banner view is always the element at position 0
	                   	 	// that the row builder reads.
	                   	 	viewtList.clear();
	                   	 	viewtList.add(view);
	                        list.add(ade);
	                        objectList.add(ade);
	                        
	                    }
	            	}else{
	            		// Other types get an empty list, so no banner view exists for them.
	            		viewtList=new ArrayList<AdImage>();
	            	}
	            	
	            	JSONArray array = data.optJSONArray("groups");
                    if(array != null && array.length()>0) {
	                    int i=0;
	                    
	                    // Index numbering depends on type and on the list size before each add.
	                    // With type "0" and the banner already in the list, the first deal gets
	                    // 1+1 = 2; without a banner it gets 0+1 = 1. Type "1" gives 2 for the
	                    // first deal, and type "2" gives 0 to every deal.
	                    for(i = 0; i<array.length(); i++) {
	                        GroupsEntity entity = new GroupsEntity(array.optJSONObject(i));
	                        if("2".equals(type)){
	                        	entity.setIndex(0);
	                        }else if("1".equals(type)){
	                            entity.setIndex(list.size()+2); 
	                        }else{
	                            entity.setIndex(list.size()+1); 
	                        }
	                        list.add(entity);
	                    }
	                    int length = array.length();
	                    // With pageSize 20, a page of 13 groups sets the no-more background and
	                    // returns false, while a page of 20 keeps loading enabled and returns
	                    // true.
	                    if(length<pageSize){
	                    	setNodate();
	                    	listview.setHasData(false);
	                    	listview.setNoDate(true);
		    				return false; 
	                    }else{
	                    	listview.setNoDate(false);
	                    	listview.setHasData(true);
	    					setHavedate();
	    					return true;
	                    }
                    } else {
                        // A missing or empty groups array sets the empty background and falls
                        // through to return false.
                        listview.setHasData(false);
                        listview.setNoDate(true);
                        setNodata2();
                    }
                }catch(Exception e){
                	// Any parsing error is logged, and the handler then returns false, just as for
                	// a short page.
                	Log.e("Exception_daly", e.toString());
                    e.printStackTrace();
                }
                return false;
            }
		});
	}
    /**
     * Three backgrounds for the load-more area: more pages available here, no more pages in
     * setNodate, and an empty result in setNodata2.
     */
    public void setHavedate(){

    	listview.setMoreLayoutBg(R.drawable.load_more_bg);
    	
    }
    public void addLoading(){
    	listview.addLoading(new Loading(mActivity));
    }
    
    public void setNodate(){
    	listview.setMoreLayoutBg(R.drawable.load_nomore_bg);
    }
    
    public void setNodata2(){
    	listview.setMoreLayoutBg(R.drawable.load_more_bg3);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        
		// The cart needs a user; without one, login is started with LOGIN_CODE so onActivityResult
		// can open the cart afterwards.
		view.findViewById(R.id.shopping_daily).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (MZApplictation.user != null) {
					goCart();
				} else {
					Intent intent=new Intent(mActivity, LoginFragmentActivity.class);
					startActivityForResult(intent,LOGIN_CODE);
				}
			}
		});
        ImageView daily_top_sign =(ImageView) view.findViewById(R.id.daily_top_sign);
        daily_top_sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The sign-in page's address comes with the first page of deals
				if (TextUtils.isEmpty(m_qiandao)) {
					return;
				}
				Intent intent=new Intent(mActivity, Qiandao_Brower.class);

				Log.e("m_qiandao---",m_qiandao+"");
				// With a user, the sign-in address is appended as the url parameter of the
				// synclogin address, together with the uid and an MD5 token of "uid:secretcode";
				// without a user, the sign-in address is opened directly.
				if(MZApplictation.user!=null){

					Log.e("getUid---",MZApplictation.user.getUid()+"");

		    		String usertoken =EncryptUtil.md5(MZApplictation.user.getUid()
		                    + ":" + MZApplictation.user.getUsersecretcode());
					String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid="+MZApplictation.user.getUid()+"&code="+usertoken+"&url=";
					intent.putExtra("param_name_url", synclogin+m_qiandao+"?wirelessApp");
				}else{
					intent.putExtra("param_name_url", m_qiandao+"?wirelessApp");
				}
				intent.putExtra("param_name_title", "今日签到");
				intent.putExtra("m_qiandao", m_qiandao+"");
				startActivity(intent);
				
			}
		});
        

        listview = (ListDataRefreshView2) view.findViewById(R.id.daily_list);
        // An all-zero ARGB value makes the cache color hint fully transparent.
        listview.setCacheColorHint(Color.argb(0, 0, 0, 0));
        
        listview.setAiTuan(true, listStyle);
        LinearLayout sore_layout =(LinearLayout) view.findViewById(R.id.sore_layout);
        LinearLayout caterory_view = (LinearLayout) view.findViewById(R.id.caterory_view);
        // The sort, category and top layouts belong to this fragment's layout but are handed to
        // the list view.
        listview.setSortview(sore_layout);
        listview.setCaterotyview(caterory_view);
        daily_top = (RelativeLayout) view.findViewById(R.id.daily_top);
        listview.setTopview(daily_top);
        listview.notHide();
        listview.initRefresh(mActivity, new PullHeadViewId(R.drawable.pull_image, R.layout.pull_layout, R.id.pull_image, R.id.pull_pb, R.id.pull_text, R.id.pull_update_text));
        listview.setOnRefreshListener(new ListDataRefreshView2.OnRefreshListener(){

			@Override
			public void onRefresh() 
			{
				// A fresh empty list makes the next response count as a first page, so the banner
				// is rebuilt.
				objectList =new ArrayList<Object>();
				load();
				//刷新完成
				listview.onRefreshComplete();
			}
			
        });
        listview.setMoreLayoutBg(R.drawable.load_more_bg);
        listview.setMoreText("");
        // Builds the row for a row index. An AdEntity is rendered only at index 0, and any other
        // case that matches no branch returns null.
        listview.setOnCreateViewListener(new OnCreateViewListener() {
            
            @Override
            public View onCreate(Object obj, int index) {
            	View view=null;
                if(obj instanceof AdEntity) {
                    if(index==0){
                    	AdImage adView =viewtList.get(0);
                    	view=adView;
                     }
                }else {
                    
                    // The large style shows one deal per row, using the item at the same index.
                    if(listStyle == STYLE_LARGE) {
                        DailyItem  bigview = new DailyItem(mActivity,MZApplictation.netWork);
                        if(obj instanceof GroupsEntity && index < listview.getObjList().size()) {
                        	bigview.setContent((GroupsEntity)listview.getObjList().get(index));
                        }
                        view=bigview;
                    } else if(listStyle == STYLE_SMALL&& obj instanceof GroupsEntity) {
                        DailyItemSmall smallview = new DailyItemSmall(mActivity);
                        // Without the banner at position 0 the deals pair up from the first one
                        if(type.equals("2") || !(listview.getObjList().get(0) instanceof AdEntity)){
                        	
                            // Row i shows items 2i and 2i+1 when they exist. With 5 items, row 2
                            // shows item 4 alone.
                            if(index*2 < listview.getObjList().size()) {
                            	smallview.setContent1((GroupsEntity)listview.getObjList().get(index*2));

                            }
                            if(index*2+1 < listview.getObjList().size()) {
                            	smallview.setContent2((GroupsEntity)listview.getObjList().get(index*2+1));

                            }
                            view=smallview;
                            
                        }else{
                            // With the banner at position 0, row i shows items 2i-1 and 2i, so row
                            // 1 shows items 1 and 2. When 2i+1 is the last item, the row also
                            // takes it as a third deal: with 6 items, row 2 has 2*2+1 = 5, which
                            // equals 6-1, so it shows items 3, 4 and 5.
                            if (index*2+1 ==listview.getObjList().size()-1) {
                            	smallview.setContent1((GroupsEntity)listview.getObjList().get(index*2-1));
                            	smallview.setContent2((GroupsEntity)listview.getObjList().get(index*2));
                            	smallview.setContent3((GroupsEntity)listview.getObjList().get(index*2+1));
							}else if(index%2==0){

								smallview.setContent1((GroupsEntity)listview.getObjList().get(index*2-1));
								smallview.setContent2((GroupsEntity)listview.getObjList().get(index*2));
							}else{

								smallview.setContent1((GroupsEntity)listview.getObjList().get(index*2-1));
								smallview.setContent2((GroupsEntity)listview.getObjList().get(index*2));	
							}
                            view=smallview;
                        }
                       
                    }
                }
                return view;
            }
        });
        
		// The loading view is added before the first request, which is made as soon as the view is
		// created.
		addLoading();
		load();
        // This button repeats the pull-to-refresh steps: it resets objectList, reloads and marks
        // the refresh as complete.
        view.findViewById(R.id.daily_refresh).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
				objectList =new ArrayList<Object>();
				load();
				//刷新完成
				listview.onRefreshComplete();
            }
        });
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }
    @Override
    public String getFragmentName() {
        // Returns "HomeFragment", the value of TAG, not the class name.
        return TAG;
    }
    
    @Override
    public void onIndicatorSelected(int index) {
        
    }

    /**
     * Opens the page at Constant.cartUrl in Browser02. It is reached directly when a user exists,
     * or after a successful login.
     */
    private void goCart() {
    	
		Intent intent = new Intent(mActivity, Browser02.class);
		intent.putExtra("param_name_url", Constant.cartUrl);
		intent.putExtra("param_name_title", "购物车");
		startActivity(intent);
		
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		Log.e(TAG, "requestCode="+requestCode+"----resultCode="+resultCode);
    	// Only LOGIN_CODE is handled, and the cart opens only on RESULT_OK, so a cancelled login
    	// does nothing; every result is still passed to the superclass.
    	switch(requestCode){
    		case LOGIN_CODE:
			  if(resultCode==Activity.RESULT_OK){
				  goCart();
			  }
    		break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
