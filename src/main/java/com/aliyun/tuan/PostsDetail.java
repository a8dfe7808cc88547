/*
 * Shows one group-buy product for the gid passed in the launching intent and lets the user view
 * its photo, comments, web page and shop, buy it, favourite it or share it. onCreate binds the
 * views and listeners, then load() fetches the item JSON and fills the page, attaching the tab
 * handlers only once the data has parsed. The tab bar exists twice, inline (bar_bg) and as a
 * floating copy (bar_bg2) shown while the page is scrolled past detail_height; barIndex is the
 * shared state that keeps the two in step through setBar2Bg. Comments are paged by loadData and
 * dataHandler into cdslList, and Utility then fixes the list height to its rows. share() wires a
 * panel of share targets that either open Share straight away with cached tokens or go through a
 * login screen first, and onActivityResult resumes the share for request codes 7 and 8.
 */
package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.aliyun.tuan.entity.Comment;
import com.aliyun.tuan.entity.DetailEntity;
import com.aliyun.tuan.listener.OnLoginCompleteListener;
import com.aliyun.tuan.util.Cache;
import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.util.StatusUtil;
import com.aliyun.tuan.util.TextToast;
import com.aliyun.tuan.util.Util;
import com.aliyun.tuan.view.DetailImage;
import com.aliyun.tuan.view.MoreCommentItemView;
import com.aliyun.tuan.view.ScrollviewEdit;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsDetail extends BaseActivity
implements OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Intent extra key that carries the product id; this screen reads it in onCreate and also
     * writes it when a related item opens another PostsDetail.
     */
    public static String PARAM_NAME_GID = "param_name_gid";

    /**
     * Read once in onCreate and then appended to every request URL, to the share and copy links,
     * and used as the favourite cache key.
     */
    private String gid;

    private LinearLayout detail_web;

    private LinearLayout shop_id;

    /**
     * Full width and one screen height tall. It is shared by detail_web, shop_id and, when there
     * are no comments, detail_comment, so each of these sections starts at least a screen tall;
     * detail_web is later switched to wrap-content once its page has loaded.
     */
    private LinearLayout.LayoutParams webparams;

    private TextView detail_comment_bar;

    private TextView shop_id_bar;

    private TextView go_detail_web_bar;

    /**
     * Background of the inline tab bar; its drawable (bar_1 to bar_4) marks which of the four tabs
     * is selected.
     */
    private LinearLayout bar_bg;
    

    /**
     * The fields ending in 2 are the floating copy of the tab bar that the scroll listener shows
     * once the page is scrolled past detail_height.
     */
    private TextView detail_comment_bar2;

    private TextView shop_id_bar2;

    private TextView go_detail_web_bar2;

    private LinearLayout bar_bg2;

    /**
     * Selected tab: 1 photo, 2 comments, 3 web detail, 4 shop. The inline handlers only set this
     * value, and setBar2Bg reads it to repaint the floating bar when that bar is shown again.
     */
    private int barIndex = 1;

    private WebView mWebview;

    /**
     * Made visible in onPageStarted and hidden in onPageFinished, so it covers the WebView while a
     * page loads.
     */
    private LinearLayout loading;

    /**
     * Container of the single large photo; the image callback in load() sizes it to the screen
     * width and the photo's aspect ratio.
     */
    private LinearLayout is_images;

    /**
     * Footer added to the comment list; tapping it requests the next comment page, and its
     * comm_more_text shows the end-of-list or no-comment status.
     */
    private LinearLayout footView;

    private ScrollviewEdit scrollview;

    private TextView comm_more_text;
    private TextView aituan_shipai;

    private LinearLayout images;

    private LinearLayout detail_comment;

    private BaseAdapter baseAdapter;

    /**
     * Set to true after the web detail URL is loaded the first time, so later taps on the web tab
     * show the page already loaded instead of loading it again.
     */
    private boolean isLoading = false;

    /**
     * Number of the last comment page requested; loadData increments it before building the URL,
     * so the first request asks for page 1.
     */
    private int page = 0;

    /**
     * Sent as the page size and also compared with the returned list length, where a shorter page
     * marks the end of the comments.
     */
    private final int pageSize = 20;

    /**
     * Rows backing baseAdapter; dataHandler only ever appends to it.
     */
    private List<Comment> cdslList = new ArrayList<Comment>();

    /**
     * scrollY, y and currentY are working values of the scroll touch listener; currentY holds the
     * finger's y from the previous move event and starts at 0.
     */
    private int scrollY;

    private int y;

    private int currentY;

    /**
     * Its height is the scroll distance past which the floating tab bar is shown and below which
     * it is hidden.
     */
    private LinearLayout detail_height;
    
    /**
     * The "big" URL of the second picture (index 1). It stays null when the item has fewer than
     * two pictures, and the photo tab only switches content while it is non-null.
     */
    private String shipai_url ;

    /**
     * Assigned again from the system service on every getUid call.
     */
    private static TelephonyManager telephonyManager = null;
    
    /**
     * Bitmap of the first picture, used as the thumbnail of both WeChat share messages; it remains
     * null until that download completes.
     */
    private Bitmap weixinbitmap;
    
    /**
     * Set when the guide overlay is opened from the help button; while it is true the guide's
     * confirm button only hides the overlay instead of continuing to the buy page.
     */
    private boolean iswenhao = false;
    
    /**
     * Guide overlay shown before a first purchase or from the help button; the empty click
     * listener set on it in onCreate makes it clickable, so taps on it are consumed and do not
     * reach the views underneath.
     */
    private LinearLayout first_buy_yindao;
    
    /**
     * Parsed item data; null until the load callback has parsed the response, and every click
     * handler that reads it is attached after that point except the guide's confirm button.
     */
    private DetailEntity de;

    private RelativeLayout share_layout;
    
    /**
     * Product title and item URL joined by a space, passed as text to every share target; it stays
     * empty until load() has finished.
     */
    private String share_title = "";
    
    /**
     * "big" URL of the first picture, used as the share image and as the source of weixinbitmap;
     * stays empty when the item has no pictures.
     */
    private String share_pic_url = "";
    
    /**
     * Passed to WXAPIFactory.createWXAPI and registerApp each time the share button is tapped.
     */
    private String APP_ID = "YOUR_WECHAT_APP_ID";
    
    /**
     * WeChat API handle, created anew on each share-button tap; the two WeChat targets send
     * through it.
     */
    private IWXAPI api;
    
    private ImageView sina_img ;
    private ImageView qqweibo_img ;
    private ImageView weixin_img ;
    private ImageView quan_img ;
    private ImageView qq_img ; 
    private ImageView copy_img;
    
    /**
     * Mirrors Cache.isNotFav(gid) and decides whether a tap on the favourite button adds or
     * removes; it is flipped only after the cache confirms the change.
     */
    private boolean isNotFav = true;
    
    /**
     * The raw item JSON, stored in the cache under gid when the item is favourited.
     */
    private String favContent;
    
    private Button detail_fav;
    
    private ImageView relates_image_01;
    

    private ImageView relates_image_02; 
    
    private ImageView image_single;
    
    private TextView aituan_shipai2;
    
    /**
     * Each DetailImage created for a picture in load() is appended here as well as added to the
     * images layout.
     */
    private List<DetailImage> detailImageList = new ArrayList<DetailImage>();
    
    /**
     * 所有触摸事件先交给手势识别
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
		  // Every touch on the window goes to the gesture detector before normal dispatch, so a
		  // fling can be recognised even over child views that consume the touch; the detector's
		  // result is ignored and dispatch carries on as usual.
		  this.mGestureDetector.onTouchEvent(event);
		  return super.dispatchTouchEvent(event) ;
	}
    /**
     * 创建Activity
     */
    @SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen: binds views, configures the WebView, starts load() and share(), and
        // attaches the listeners that do not depend on the item data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postsdetail);
        
        // The activity is its own OnGestureListener; the detector must exist before any touch is
        // dispatched, because dispatchTouchEvent calls it unconditionally.
        mGestureDetector = new GestureDetector(this);
        
        RelativeLayout viewSnsLayout = (RelativeLayout) this
					.findViewById(R.id.first_layout);
        // onTouch forwards these events to the gesture detector, and marking the layout
        // long-clickable makes its own touch handling accept ACTION_DOWN, so the layout keeps
        // receiving the rest of the gesture even when the detector returns false.
        viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);
		

		
        Intent intent = getIntent();
        gid = intent.getStringExtra(PARAM_NAME_GID);
        is_images = (LinearLayout) findViewById(R.id.is_images);
        image_single = (ImageView)findViewById(R.id.image_single);
        aituan_shipai = (TextView) findViewById(R.id.aituan_shipai);
        aituan_shipai2 = (TextView) findViewById(R.id.aituan_shipai2);
        images = (LinearLayout) findViewById(R.id.detail_images);
        
        detail_comment = (LinearLayout) findViewById(R.id.detail_comment);
        
        detail_web = (LinearLayout) findViewById(R.id.web_view);
        // Same params object for both sections, so each gets a height of one full screen until
        // something changes it.
        webparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                UnitUtil.getScreenHeight(this));
        detail_web.setLayoutParams(webparams);
        shop_id = (LinearLayout) findViewById(R.id.shop_id);
        shop_id.setLayoutParams(webparams);
        
        detail_comment_bar = (TextView) findViewById(R.id.detail_comment_bar);
        detail_comment_bar2 = (TextView) findViewById(R.id.detail_comment_bar2);
        shop_id_bar = (TextView) findViewById(R.id.shop_id_bar);
        shop_id_bar2 = (TextView) findViewById(R.id.shop_id_bar2);
        
        go_detail_web_bar = (TextView) findViewById(R.id.detail_go_detail_web);
        go_detail_web_bar2 = (TextView) findViewById(R.id.detail_go_detail_web2);
        bar_bg = (LinearLayout) findViewById(R.id.bar_bg);
        
        bar_bg2 = (LinearLayout) findViewById(R.id.bar_bg2);
        
        mWebview = (WebView) findViewById(R.id.browser_webview);
        // JavaScript and zoom are switched on for the item's web detail page, with wide viewport
        // so the page is laid out at its own width and can be zoomed.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        // 设置是否支持缩放
        mWebview.getSettings().setSupportZoom(true);
        // 自适应屏幕
        mWebview.getSettings().setUseWideViewPort(true);
        loading = (LinearLayout) findViewById(R.id.browser_loading);

        mWebview.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onRequestFocus(WebView view)
            {
                super.onRequestFocus(view);
            }

        });

        mWebview.setWebViewClient(new WebViewClient()
        {
            // Returning false keeps link navigation inside this WebView rather than handing the
            // URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                loading.setVisibility(View.GONE);
                
                // The Handler is created on the main thread, where WebViewClient callbacks run, so
                // the delayed Runnable also runs there and may touch views.
                Handler handler =  	new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	  // Half a second after a page finishes, detail_web drops the fixed screen
                    	  // height and wraps the WebView, so the section takes the height of the
                    	  // loaded page.
                    	  LinearLayout.LayoutParams web_params = new LinearLayout.LayoutParams(
                                  LayoutParams.FILL_PARENT,
                                  LayoutParams.WRAP_CONTENT);
                          detail_web.setLayoutParams(web_params);
                    }
                }, 500);
            }

        });
        
        // load() starts an asynchronous request; share() only wires listeners, so a share made
        // before the item data arrives uses the empty share_title and share_pic_url.
        load();
        share();
        // Empty listener: it makes this area clickable so taps on it are consumed.
        findViewById(R.id.shopping_detail).setOnClickListener(new OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
            }
        });
        findViewById(R.id.daily_top_back).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// When this is the only activity in BaseActivity's map, back opens Daily instead
            	// of finishing, so the user is not dropped out of the app; this screen is not
            	// finished in that branch.
            	if (BaseActivity.getActivityMap().size() == 1) {
					Intent intent = new Intent(PostsDetail.this, Daily.class);
					startActivity(intent);
				} else {
					PostsDetail.this.finish();
				}
            }
        });
        
        first_buy_yindao = (LinearLayout) findViewById(R.id.first_buy_yindao);
        
        first_buy_yindao.setOnClickListener(new OnClickListener()
        {           
            @Override
            public void onClick(View arg0)
            {
            }
        });
        
        // Opening the guide from here sets iswenhao, so its confirm button will only close it.
        findViewById(R.id.wenhao).setOnClickListener(new OnClickListener()
        {           
            @Override
            public void onClick(View v)
            {
            	iswenhao = true;
            	first_buy_yindao.setVisibility(View.VISIBLE);
            }
        });
        
        
        findViewById(R.id.first_buy_confirm).setOnClickListener(new OnClickListener()
        {         
            @Override
            public void onClick(View arg0)
            {
            	// The guide is hidden in both cases; when it was opened from the buy button the
            	// user continues to Browser with the buy URL, both prices prefixed with the yuan
            	// sign, and the is_taobao flag as extras.
            	first_buy_yindao.setVisibility(View.GONE);
            	if (!iswenhao) {
	            	 Intent intent = new Intent(PostsDetail.this, Browser.class);
	                 intent.putExtra("param_name_url", de.getBuy_url());
	                 intent.putExtra("param_price","￥" + de.getProduct_active_price());
	                 intent.putExtra("param_prig_price","￥" + de.getProduct_price());
	                 intent.putExtra("istaobao",de.getProduct_is_taobao());
	                 startActivity(intent);
            	}
            }
        });
        
   
        scrollview = (ScrollviewEdit) findViewById(R.id.scrollview);
        detail_height = (LinearLayout) findViewById(R.id.detail_height);
        // Shows or hides the floating tab bar while the page is dragged. A finger moving down (y
        // greater than currentY) scrolls toward the top, so the bar is hidden once scrollY is back
        // within detail_height; a finger moving up past that height shows the bar and repaints it
        // from barIndex. Example: detail_height 600, scrollY 900, currentY 300, y 250 shows the
        // bar.
        scrollview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrollY = scrollview.getScrollY();// 滚动后
                    y = (int) event.getY();// 手指当前在视图中的y坐标
                    if (currentY < y) {
                        if (scrollY <= detail_height.getHeight()) {
                            bar_bg2.setVisibility(View.GONE);
                        }
                        if (scrollY <= 0) {
                            // Returning false lets the view system call the ScrollView's own
                            // onTouchEvent, so scrolling still happens; both early returns skip
                            // the currentY update below, so the next move compares with the older
                            // position.
                            return false;
                        }
                    } else if (currentY > y) {
                        if (scrollY > detail_height.getHeight()) {
                            if (bar_bg2 != null) {
                                bar_bg2.setVisibility(View.VISIBLE);
                                setBar2Bg();
                            }
                            return false;
                        }
                    }
                    currentY = y;// 记录老位置
                }
                // Handing the event to the ScrollView directly and returning its result consumes
                // the event, so the framework does not deliver it to the ScrollView a second time.
                return scrollview.onTouchEvent(event);
            }
        });

        list = (ListView)findViewById( R.id.comment_list_view );
        
        // Adapter over cdslList; getView builds a fresh MoreCommentItemView for each call, which
        // Utility also relies on when it measures every row.
        baseAdapter = new BaseAdapter(){
            @Override
            public int getCount()
            {
                return cdslList.size();
            }
            @Override
            public Object getItem( int position )
            {
                return cdslList.get( position );
            }
            @Override
            public long getItemId( int position )
            {
                return position;
            }
            @Override
            public View getView( int position, View convertView, ViewGroup parent )
            {
                MoreCommentItemView view = new MoreCommentItemView( PostsDetail.this );
                view.setContent(cdslList.get( position ));
                return view;
            }  
        };
        
        // Inflated without a parent and added before setAdapter, which older ListView versions
        // require for footers; each tap on it asks loadData for the next page.
        footView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.loading_more, null);
        comm_more_text = (TextView) footView.findViewById(R.id.comm_more_text);
        footView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                loadData();
            }});
        list.addFooterView(footView, null, true);
        list.setAdapter(baseAdapter);
    }
    
    /**
     * Repaints the floating bar to match barIndex: the selected tab gets the highlight background
     * and white text, the other three lose their background and turn gray. The barIndex 3 branch
     * also sends the new_aituan_goods event on every call, so showing the floating bar while the
     * web tab is selected logs that event again.
     */
    private void setBar2Bg() {
        if (bar_bg2 != null) {
            if (barIndex == 1) {
                bar_bg2.setBackgroundResource(R.drawable.bar_1);
                aituan_shipai2.setBackgroundResource(R.drawable.detail_bar_bg);
                aituan_shipai2.setTextColor(Color.WHITE);
                detail_comment_bar2.setTextColor(Color.GRAY);
                detail_comment_bar2.setBackgroundDrawable(null);
                shop_id_bar2.setBackgroundDrawable(null);
                shop_id_bar2.setTextColor(Color.GRAY);
                go_detail_web_bar2.setBackgroundDrawable(null);
                go_detail_web_bar2.setTextColor(Color.GRAY);
            }
            if (barIndex == 2) {
                bar_bg2.setBackgroundResource(R.drawable.bar_2);
                detail_comment_bar2.setBackgroundResource(R.drawable.detail_bar_bg);
                detail_comment_bar2.setTextColor(Color.WHITE);
                aituan_shipai2.setBackgroundDrawable(null);
                aituan_shipai2.setTextColor(Color.GRAY);
                shop_id_bar2.setBackgroundDrawable(null);
                shop_id_bar2.setTextColor(Color.GRAY);
                go_detail_web_bar2.setBackgroundDrawable(null);
                go_detail_web_bar2.setTextColor(Color.GRAY);
            }
            if (barIndex == 3) {
                bar_bg2.setBackgroundResource(R.drawable.bar_3);
                HersAgent.onEvent(getUid(), "2", "new_aituan_goods");
                go_detail_web_bar2.setBackgroundResource(R.drawable.detail_bar_bg);
                go_detail_web_bar2.setTextColor(Color.WHITE);
                aituan_shipai2.setBackgroundDrawable(null);
                aituan_shipai2.setTextColor(Color.GRAY);
                detail_comment_bar2.setBackgroundDrawable(null);
                detail_comment_bar2.setTextColor(Color.GRAY);
                shop_id_bar2.setBackgroundDrawable(null);
                shop_id_bar2.setTextColor(Color.GRAY);
                
            }
            if (barIndex == 4) {
                bar_bg2.setBackgroundResource(R.drawable.bar_4);
                shop_id_bar2.setBackgroundResource(R.drawable.detail_bar_bg);
                shop_id_bar2.setTextColor(Color.WHITE);
                go_detail_web_bar2.setBackgroundDrawable(null);
                go_detail_web_bar2.setTextColor(Color.GRAY);
                aituan_shipai2.setBackgroundDrawable(null);
                aituan_shipai2.setTextColor(Color.GRAY);
                detail_comment_bar2.setBackgroundDrawable(null);
                detail_comment_bar2.setTextColor(Color.GRAY);
            }
        }
    }
    
    private void load() {
        // Paired with loadHide, which is called from the photo callback below once a bitmap for
        // shipai_url arrives.
        loadShow();
        // Fetches the item JSON for gid and, in the callback, fills the whole page; a null content
        // leaves the page unfilled.
        JsonDataAsyncTask.getInstance().get(
                new JsonDataAsyncTaskCallback() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void jsonDataAsyncTaskFinish(String content,
                            String key) {
                        if (content != null) {
                            // Any exception below, from parsing or from a view call, is caught at
                            // the end of this block and silently stops the fill, leaving only the
                            // views set before it.
                            try {
                                JSONObject json = new JSONObject(content);
                                de = new DetailEntity(json);
                                JSONArray pics = de.getPicsArray();
                                if (pics != null) {
                                    // Each picture becomes a DetailImage added to the images
                                    // layout; on index 1 the second picture's big URL is kept as
                                    // shipai_url for the photo tab.
                                    for (int i = 0; i < pics.length(); i++) {
                                    	if (i == 1) {
                                    		shipai_url =  pics.getJSONObject(1).optString("big");
                                    	}
                                        DetailImage di = new DetailImage(
                                                PostsDetail.this,
                                                pics.getJSONObject(i), i, pics,gid);
                                        detailImageList.add(di);
                                        images.addView(di);
                                        // The callback fills the single-photo view from the bitmap
                                        // fetched for shipai_url.
                                        ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
                                            @Override
                                            public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
                                                if (bitmap != null) {
                                                	// Landscape bitmaps are rotated 90 degrees so the
                                                	// photo shown is never wider than it is tall.
                                                	if (bitmap.getWidth() > bitmap.getHeight()) {
                                                		bitmap = BitmapUtil.clockwise90(bitmap);
                                                	}
                                                    int width = bitmap.getWidth();
                                                    int height = bitmap.getHeight();
                                                    
                                                    int sw = UnitUtil.getScreenWidth(PostsDetail.this);
                                                    // Height is scaled to keep the aspect ratio at full
                                                    // screen width: a 600x900 bitmap on a
                                                    // 1080-pixel-wide screen gives rh = 900*1080/600 =
                                                    // 1620. Multiplying before dividing keeps integer
                                                    // precision.
                                                    int rh = height*sw/width;
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sw,rh);
                                                    is_images.setLayoutParams(params);
                                                    image_single.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    image_single.setImageBitmap(bitmap);
                                                    image_single.setLayoutParams(params);
                                                    loadHide();
                                                }
                                            }
                                        },shipai_url,UUID.randomUUID().toString());
                                    }
                                    
                                }
                                // is_baoyou "1" prefixes the title with the free-shipping tag
                                // carrying the item count, "2" shows the plain title, and any
                                // other value leaves the text empty.
                                String shoppingDesc = "";
                                SpannableString ss = new SpannableString(
                                        "");
                                if (de.getIs_baoyou().equals("1")) {
                                    shoppingDesc = "[" + de.getBaoyou_num() + "件包邮]"+ de.getProduct_group_title();
                                }
                                if (de.getIs_baoyou().equals("2")) {
                                    shoppingDesc = de.getProduct_group_title();
                                }
                                ss = new SpannableString(shoppingDesc );
                                // Number of leading characters coloured red: the length of the
                                // count tag when the count is at least 2, otherwise the length of
                                // the short tag. Example: a count of 3 gives "[3件包邮]", six
                                // characters. The same count applies to a plain title, and if the
                                // text is shorter than nn, setSpan throws and the outer catch ends
                                // the fill here.
                                int nn = 1;
                                if (de.getBaoyou_num()>=2) {
                                	nn = ("[" + de.getBaoyou_num() + "件包邮]").length();
                                }else {
                                	nn = "[包邮]".length();
                                }
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EE6363")), 0, nn, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                
                                TextView title = (TextView) findViewById(R.id.detail_title);
                                title.setText(ss);
                                TextView price = (TextView) findViewById(R.id.detail_price);
                                price.setText("￥" + de.getProduct_active_price());
                                
                                TextView discount = (TextView) findViewById(R.id.detail_discount);
                                discount.setText(de.getRebate() + "折");
                                
                                TextView orig_price = (TextView) findViewById(R.id.detail_orig_price);
                                orig_price
                                        .setText(" 原价：" + de.getProduct_price() + " ");
                                // setFlags replaces all the paint's flags with strike-through, so
                                // the original price is shown crossed out.
                                orig_price.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG);
                                
                                TextView buy_count = (TextView) findViewById(R.id.detail_buy_count);
                                buy_count
                                        .setText(de.getProduct_payed_num() + "人已参加");
                                TextView detail_buy = (TextView) findViewById(R.id.detail_buy);
                                // product_is_cancel "1" shows the ended background and "2" the
                                // not-yet-open background with its opening-time text; only the
                                // remaining case sets the buy text and the click listener, so the
                                // first two leave the button without a buy action.
                                if ("1".equals(de.getProduct_is_cancel())) {
                                	detail_buy.setBackgroundResource(R.drawable.detail_over);
                                } else if ("2".equals(de.getProduct_is_cancel())) {
                                	detail_buy.setBackgroundResource(R.drawable.detail_well);
                                    detail_buy.setText("￥ " + de.getProduct_active_price()
                                            + " | 0点开团");
                                } else {
                                    detail_buy.setText("￥ " + de.getProduct_active_price()
                                            + " | 去抢购");
                                    detail_buy
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                	MobclickAgent.onEvent(PostsDetail.this, "new_aituan_buy");
                                                	HersAgent.onEvent(getUid(), "2", "new_aituan_buy"); 
                                                	// On a first purchase the guide is shown instead,
                                                	// and its confirm button then opens the same Browser
                                                	// page, provided the guide was not opened from the
                                                	// help button earlier.
                                                	if ("true".equals(StatusUtil.isFirstBuy())){
                                                		first_buy_yindao.setVisibility(View.VISIBLE);
                                                	}else {
                                    	                 Intent intent = new Intent(PostsDetail.this, Browser.class);
                                    	                 intent.putExtra("param_name_url", de.getBuy_url());
                                    	                 intent.putExtra("param_price","￥" + de.getProduct_active_price());
                                    	                 intent.putExtra("param_prig_price","￥" + de.getProduct_price());
                                    	                 intent.putExtra("istaobao",de.getProduct_is_taobao());
                                    	                 startActivity(intent);
                                                	}
                                                }
                                            });
                                }
                                
                                TextView comment_count = (TextView)findViewById(R.id.comment_count); 
                                // With comments, the header shows the count and page 1 is
                                // requested; without, the comment section takes the full-screen
                                // height, the no-comment view is shown and the footer text is
                                // hidden.
                                if(de.getProduct_comment_count()>0){
                                    comment_count.setText("商品评论"+"("+de.getProduct_comment_count()+")");
                                    loadData();
                                }
                                else{
                                    detail_comment.setLayoutParams(webparams);
                                    comment_count.setVisibility(View.GONE);
                                    LinearLayout no_comment = (LinearLayout) findViewById(R.id.no_comment);
                                    no_comment.setVisibility(View.VISIBLE);
                                    comm_more_text.setVisibility(View.GONE);
                                }
                                // Photo tab, inline copy: it sets barIndex 1 and repaints the
                                // inline bar, leaving the floating bar to setBar2Bg. Content
                                // switches to the photo only when a second picture exists;
                                // otherwise the bar changes but the visible section stays as it
                                // was.
                                aituan_shipai
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                barIndex = 1;
                                                bar_bg
                                                        .setBackgroundResource(R.drawable.bar_1);
                                                aituan_shipai
                                                        .setBackgroundResource(R.drawable.detail_bar_bg);
                                                aituan_shipai
                                                        .setTextColor(Color.WHITE);
                                                detail_comment_bar
                                                        .setTextColor(Color.GRAY);
                                                detail_comment_bar
                                                        .setBackgroundDrawable(null);
                                                shop_id_bar
                                                        .setBackgroundDrawable(null);
                                                shop_id_bar
                                                        .setTextColor(Color.GRAY);
                                                go_detail_web_bar
                                                        .setBackgroundDrawable(null);
                                                go_detail_web_bar
                                                        .setTextColor(Color.GRAY);
                                                HersAgent.onEvent(getUid(), "2", "new_aituan_shoot"); 
                                                if(shipai_url != null){
                                                	shop_id.setVisibility(View.GONE);
                                                	detail_comment.setVisibility(View.GONE);
                                                	detail_web.setVisibility(View.GONE);
                                                	is_images.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                
                                // Photo tab, floating copy: same as the inline handler but also
                                // repaints the floating bar at once, because that bar is on screen
                                // when it is tapped.
                                aituan_shipai2
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        barIndex = 1;
                                        bar_bg
                                                .setBackgroundResource(R.drawable.bar_1);
                                        aituan_shipai
                                                .setBackgroundResource(R.drawable.detail_bar_bg);
                                        aituan_shipai
                                                .setTextColor(Color.WHITE);
                                        detail_comment_bar
                                                .setTextColor(Color.GRAY);
                                        detail_comment_bar
                                                .setBackgroundDrawable(null);
                                        shop_id_bar
                                                .setBackgroundDrawable(null);
                                        shop_id_bar
                                                .setTextColor(Color.GRAY);
                                        go_detail_web_bar
                                                .setBackgroundDrawable(null);
                                        go_detail_web_bar
                                                .setTextColor(Color.GRAY);
                                        
                                        bar_bg2
                                        .setBackgroundResource(R.drawable.bar_1);
                              aituan_shipai2
                                      .setBackgroundResource(R.drawable.detail_bar_bg);
                              aituan_shipai2
                                      .setTextColor(Color.WHITE);
                              detail_comment_bar2
                                      .setTextColor(Color.GRAY);
                              detail_comment_bar2
                                      .setBackgroundDrawable(null);
                              shop_id_bar2
                                      .setBackgroundDrawable(null);
                              shop_id_bar2
                                      .setTextColor(Color.GRAY);
                              go_detail_web_bar2
                                      .setBackgroundDrawable(null);
                              go_detail_web_bar2
                                      .setTextColor(Color.GRAY);
                              
                                        HersAgent.onEvent(getUid(), "2", "new_aituan_shoot"); 
                                        
                                        if(shipai_url != null){
                                        	shop_id.setVisibility(View.GONE);
                                        	detail_comment.setVisibility(View.GONE);
                                        	detail_web.setVisibility(View.GONE);
                                        	is_images.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                // Comments tab: shows the comment section and hides photo, shop
                                // and web sections.
                                detail_comment_bar
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            	detail_comment.setVisibility(View.VISIBLE);
                                                barIndex = 2;
                                                bar_bg
                                                        .setBackgroundResource(R.drawable.bar_2);
                                                detail_comment_bar
                                                        .setBackgroundResource(R.drawable.detail_bar_bg);
                                                detail_comment_bar
                                                        .setTextColor(Color.WHITE);
                                                aituan_shipai
                                                        .setBackgroundDrawable(null);
                                                aituan_shipai
                                                        .setTextColor(Color.GRAY);
                                                shop_id_bar
                                                        .setBackgroundDrawable(null);
                                                shop_id_bar
                                                        .setTextColor(Color.GRAY);
                                                go_detail_web_bar
                                                        .setBackgroundDrawable(null);
                                                go_detail_web_bar
                                                        .setTextColor(Color.GRAY);
                                                is_images.setVisibility(View.GONE);
                                                shop_id.setVisibility(View.GONE);
                                                detail_web.setVisibility(View.GONE);
                                            }
                                        });
                                // Floating comments tab: repaints both bars and switches to the
                                // comment section; unlike its inline counterpart it also restyles
                                // the floating bar, though it does not set bar_bg2's drawable.
                                detail_comment_bar2
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    	detail_comment.setVisibility(View.VISIBLE);
                                        barIndex = 2;
                                        detail_comment_bar2
                                                .setBackgroundResource(R.drawable.detail_bar_bg);
                                        detail_comment_bar2
                                                .setTextColor(Color.WHITE);
                                        aituan_shipai2
                                                .setBackgroundDrawable(null);
                                        aituan_shipai2
                                                .setTextColor(Color.GRAY);
                                        shop_id_bar2
                                                .setBackgroundDrawable(null);
                                        shop_id_bar2
                                                .setTextColor(Color.GRAY);
                                        go_detail_web_bar2
                                                .setBackgroundDrawable(null);
                                        go_detail_web_bar2
                                                .setTextColor(Color.GRAY);
                                        
                                        
                                        bar_bg
                                        .setBackgroundResource(R.drawable.bar_2);
                                detail_comment_bar
                                        .setBackgroundResource(R.drawable.detail_bar_bg);
                                detail_comment_bar
                                        .setTextColor(Color.WHITE);
                                aituan_shipai
                                        .setBackgroundDrawable(null);
                                aituan_shipai
                                        .setTextColor(Color.GRAY);
                                shop_id_bar
                                        .setBackgroundDrawable(null);
                                shop_id_bar
                                        .setTextColor(Color.GRAY);
                                go_detail_web_bar
                                        .setBackgroundDrawable(null);
                                go_detail_web_bar
                                        .setTextColor(Color.GRAY);
                                
                                        is_images.setVisibility(View.GONE);
                                        shop_id.setVisibility(View.GONE);
                                        detail_web.setVisibility(View.GONE);
                                    }
                                });
                                // Web tab: shows the WebView section and loads the item's mobile
                                // detail page for gid on the first selection only, guarded by
                                // isLoading.
                                go_detail_web_bar
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            	is_images.setVisibility(View.GONE);
                                                shop_id.setVisibility(View.GONE);
                                                detail_comment.setVisibility(View.GONE);
                                            	detail_web.setVisibility(View.VISIBLE);
                                            	
                                                barIndex = 3;
                                                bar_bg
                                                        .setBackgroundResource(R.drawable.bar_3);
                                                
                                                if (!isLoading) {
                                                    mWebview.loadUrl("http://www.dealsite.example/at/mobile/detail?gid="+gid);
                                                    isLoading = true;
                                                }
                                                go_detail_web_bar
                                                        .setBackgroundResource(R.drawable.detail_bar_bg);
                                                go_detail_web_bar
                                                        .setTextColor(Color.WHITE);
                                                aituan_shipai
                                                        .setBackgroundDrawable(null);
                                                aituan_shipai
                                                        .setTextColor(Color.GRAY);
                                                detail_comment_bar
                                                        .setBackgroundDrawable(null);
                                                detail_comment_bar
                                                        .setTextColor(Color.GRAY);
                                                shop_id_bar
                                                        .setBackgroundDrawable(null);
                                                shop_id_bar
                                                        .setTextColor(Color.GRAY);
                                                    HersAgent.onEvent(getUid(), "2", "new_aituan_goods"); 
                                            }
                                        });
                                // Floating web tab: updates both bars, then switches and lazily
                                // loads exactly like the inline handler.
                                go_detail_web_bar2
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    	is_images.setVisibility(View.GONE);
                                        shop_id.setVisibility(View.GONE);
                                        detail_comment.setVisibility(View.GONE);
                                    	detail_web.setVisibility(View.VISIBLE);
                                    	
                                    	 bar_bg2
                                         .setBackgroundResource(R.drawable.bar_3);
                                    	 go_detail_web_bar2
                                                .setBackgroundResource(R.drawable.detail_bar_bg);
                                        go_detail_web_bar2
                                                .setTextColor(Color.WHITE);
                                        aituan_shipai2
                                                .setBackgroundDrawable(null);
                                        aituan_shipai2
                                                .setTextColor(Color.GRAY);
                                        detail_comment_bar2
                                                .setBackgroundDrawable(null);
                                        detail_comment_bar2
                                                .setTextColor(Color.GRAY);
                                        shop_id_bar2
                                                .setBackgroundDrawable(null);
                                        shop_id_bar2
                                                .setTextColor(Color.GRAY);
                                    	 
                                        barIndex = 3;
                                        bar_bg
                                                .setBackgroundResource(R.drawable.bar_3);
                                        
                                        if (!isLoading) {
                                            mWebview.loadUrl("http://www.dealsite.example/at/mobile/detail?gid="+gid);
                                            isLoading = true;
                                        }
                                        go_detail_web_bar
                                                .setBackgroundResource(R.drawable.detail_bar_bg);
                                        go_detail_web_bar
                                                .setTextColor(Color.WHITE);
                                        aituan_shipai
                                                .setBackgroundDrawable(null);
                                        aituan_shipai
                                                .setTextColor(Color.GRAY);
                                        detail_comment_bar
                                                .setBackgroundDrawable(null);
                                        detail_comment_bar
                                                .setTextColor(Color.GRAY);
                                        shop_id_bar
                                                .setBackgroundDrawable(null);
                                        shop_id_bar
                                                .setTextColor(Color.GRAY);
                                        
                                        HersAgent.onEvent(getUid(), "2", "new_aituan_goods"); 
                                    }
                                });
                                // Shop tab: sets barIndex 4, repaints the inline bar and shows
                                // only the shop section.
                                shop_id_bar
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                barIndex = 4;
                                                bar_bg
                                                        .setBackgroundResource(R.drawable.bar_4);
                                                shop_id_bar
                                                        .setBackgroundResource(R.drawable.detail_bar_bg);
                                                shop_id_bar
                                                        .setTextColor(Color.WHITE);
                                                go_detail_web_bar
                                                        .setBackgroundDrawable(null);
                                                go_detail_web_bar
                                                        .setTextColor(Color.GRAY);
                                                aituan_shipai
                                                        .setBackgroundDrawable(null);
                                                aituan_shipai
                                                        .setTextColor(Color.GRAY);
                                                detail_comment_bar
                                                        .setBackgroundDrawable(null);
                                                detail_comment_bar
                                                        .setTextColor(Color.GRAY);
                                                
                                                shop_id.setVisibility(View.VISIBLE);
                                                is_images.setVisibility(View.GONE);
                                                detail_comment.setVisibility(View.GONE);
                                                detail_web.setVisibility(View.GONE);
                                            }
                                        });
                                // Floating shop tab: repaints both bars and shows only the shop
                                // section.
                                shop_id_bar2
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    	 bar_bg2
                                         .setBackgroundResource(R.drawable.bar_4);
                                    	 shop_id_bar2
                                                .setBackgroundResource(R.drawable.detail_bar_bg);
                                        shop_id_bar2
                                                .setTextColor(Color.WHITE);
                                        go_detail_web_bar2
                                                .setBackgroundDrawable(null);
                                        go_detail_web_bar2
                                                .setTextColor(Color.GRAY);
                                        aituan_shipai2
                                                .setBackgroundDrawable(null);
                                        aituan_shipai2
                                                .setTextColor(Color.GRAY);
                                        detail_comment_bar2
                                                .setBackgroundDrawable(null);
                                        detail_comment_bar2
                                                .setTextColor(Color.GRAY);
                                    	barIndex = 4;
                                        bar_bg
                                                .setBackgroundResource(R.drawable.bar_4);
                                        shop_id_bar
                                                .setBackgroundResource(R.drawable.detail_bar_bg);
                                        shop_id_bar
                                                .setTextColor(Color.WHITE);
                                        go_detail_web_bar
                                                .setBackgroundDrawable(null);
                                        go_detail_web_bar
                                                .setTextColor(Color.GRAY);
                                        aituan_shipai
                                                .setBackgroundDrawable(null);
                                        aituan_shipai
                                                .setTextColor(Color.GRAY);
                                        detail_comment_bar
                                                .setBackgroundDrawable(null);
                                        detail_comment_bar
                                                .setTextColor(Color.GRAY);
                                        
                                        shop_id.setVisibility(View.VISIBLE);
                                        is_images.setVisibility(View.GONE);
                                        detail_comment.setVisibility(View.GONE);
                                        detail_web.setVisibility(View.GONE);
                                    }
                                });
                                ImageView aliwangwang = (ImageView) findViewById(R.id.detail_aliwangwang);
                                aliwangwang.setOnClickListener(new OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                    	// Opens the seller's chat page in Browser with a fixed
                                    	// title.
                                    	HersAgent.onEvent(getUid(), "2", "new_aituan_wangwang"); 
                                        Intent intent = new Intent(PostsDetail.this,
                                                Browser.class);
                                        intent.putExtra("param_name_url",
                                                de.getWw_url());
                                        intent.putExtra("param_name_title",
                                                "旺旺");
                                        startActivity(intent);
                                    }
                                });
                                TextView seller_name = (TextView) findViewById(R.id.detail_seller_name);
                                seller_name.setText("掌柜：" + de.getSeller_name());
                                // The shop-rank badge is fetched only when its URL is non-empty;
                                // otherwise the badge view keeps whatever the layout gives it.
                                if(de.getSeller_shop_rank_pic()!=null&&!"".equals(de.getSeller_shop_rank_pic())){
                                	final ImageView detail_shop_level = (ImageView) findViewById(R.id.detail_shop_level);
                                	ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
										
										@Override
										public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
											if (bitmap != null) {
												detail_shop_level.setImageBitmap(bitmap);
											}
										}
									},de.getSeller_shop_rank_pic(), UUID.randomUUID().toString());
                                }
                               
                                TextView goodrate = (TextView) findViewById(R.id.detail_goodrate);
                                goodrate.setText("好评率：" + de.getGoodrate()
                                        + "%");
                                TextView location = (TextView) findViewById(R.id.detail_location);
                                location.setText("所在地："
                                        + de.getProduct_location());
                                RelativeLayout go_shop = (RelativeLayout) findViewById(R.id.detail_go_shop);
                                go_shop.setOnClickListener(new OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                    	HersAgent.onEvent(getUid(), "2", "new_aituan_shop"); 
                                        Intent intent = new Intent(PostsDetail.this,Browser.class);
                                        intent.putExtra("param_name_url", de.getSeller_shop_address());
                                        intent.putExtra("param_name_title", "淘宝店铺");
                                        startActivity(intent);
                                    }
                                });
                                // A missing, empty or "0" seller id hides the whole shop block.
                                if (de.getSeller_id() == null
                                        || "".equals(de.getSeller_id())
                                        || "0".equals(de.getSeller_id())) {
                                    LinearLayout detail_shop = (LinearLayout) findViewById(R.id.detail_shop);
                                    detail_shop.setVisibility(View.GONE);
                                }
                                
                                // Keeps the raw JSON for the favourite cache and prepares the
                                // share text and image, which the share handlers read later.
                                favContent = content;
                                share_title = de.getProduct_group_title() + " " + de.getUrl();
                                if (de.getPics() !=null && de.getPicsArray().length()>0) {
	                                // getString throws if the first picture has no "big" key, and
	                                // the outer catch then stops the rest of the fill.
	                                share_pic_url = de.getPicsArray().optJSONObject(0).getString("big");
	                            }
                                
                                // Downloads the share image, keeps it as the WeChat thumbnail and
                                // saves a copy to Constant.shareingFile through
                                // Util.savePicToLocal.
                                ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
									
									@Override
									public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
										 if (bitmap != null) {
											 weixinbitmap = bitmap;
											 Util.savePicToLocal(weixinbitmap,Constant.shareingFile);
										 }
									}
								},share_pic_url,UUID.randomUUID().toString());

                                detail_fav = (Button) findViewById(R.id.detail_fav);
                                // Initial favourite state comes from the cache; fav02 marks an
                                // item already favourited.
                                isNotFav = Cache.isNotFav(gid);
                                if (!isNotFav) {
	                                detail_fav.setBackgroundResource(R.drawable.fav02);
	                            }
                                detail_fav.setOnClickListener(new OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                    	
                                    	// Toggles the favourite. After each add or delete the
                                    	// cache is queried again, and the icon and isNotFav change
                                    	// only when that query confirms the change; otherwise a
                                    	// failure toast is shown and the state is left as it was.
                                    	if (isNotFav) {
                                    		HersAgent.onEvent(getUid(), "2", "new_aituan_collection"); 
	                                    	Cache.addFav(gid, favContent);
	                                    	if (Cache.isNotFav(gid)) {
	                                    		TextToast.show(PostsDetail.this, "收藏失败");
											}else {
												TextToast.show(PostsDetail.this, "收藏成功");
												 detail_fav.setBackgroundResource(R.drawable.fav02);
												 isNotFav = false;
											}
                                    	}else {
                                    		HersAgent.onEvent(getUid(), "2", "new_aituan_deleteCollection"); 
	                                    		Cache.deleteFav(gid);
		                                    	if (Cache.isNotFav(gid)) {
		                                    		TextToast.show(PostsDetail.this, "取消收藏成功");
													detail_fav.setBackgroundResource(R.drawable.fav01);
													isNotFav = true;
												}else {
													TextToast.show(PostsDetail.this, "取消收藏失败");
												}
									}
                                    }
                                });
                                
                                // Related items are read from the raw JSON's "relates" array, not
                                // from DetailEntity; at most the first two are shown.
                                JSONArray jsonArray = json.optJSONArray("relates");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                	final JSONObject jsonObject01 = jsonArray.optJSONObject(0);
                                	relates_image_01 = (ImageView) findViewById(R.id.relates_image_01);
                                	ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
										
										@Override
										public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
											if (bitmap != null) {
												relates_image_01.setImageBitmap(bitmap);
											}
										}
									}, jsonObject01.optString("pic"), UUID.randomUUID().toString());
                                	
                                	LinearLayout relates_bg_01 = (LinearLayout) findViewById(R.id.relates_bg_01);
                                	
                                	TextView relates_detail_price_01 = (TextView) findViewById(R.id.relates_detail_price_01);
                                	relates_detail_price_01.setText("￥" + jsonObject01.optString("product_active_price"));
                                	
                                	TextView relates_detail_orig_price_01 = (TextView) findViewById(R.id.relates_detail_orig_price_01);
                                	relates_detail_orig_price_01.setText("原价：￥" + jsonObject01.optString("product_price"));
                                	relates_detail_orig_price_01.getPaint().setFlags(
                                            Paint.STRIKE_THRU_TEXT_FLAG);
                                	
                                	// The related-items section is made visible only once at least
                                	// one related item exists.
                                	findViewById(R.id.detail_relates).setVisibility(View.VISIBLE);
                                	
                                	// Each related tile starts a new PostsDetail for its
                                	// product_group_id on top of this one, so browsing related
                                	// items stacks screens.
                                	relates_bg_01.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(PostsDetail.this,PostsDetail.class);
                                            intent.putExtra(PostsDetail.PARAM_NAME_GID, jsonObject01.optString("product_group_id"));
                                            startActivity(intent);
                                        }
                                    });
                                }
                                
                                if (jsonArray != null &&  jsonArray.length() > 1) {
                                	final JSONObject jsonObject02 = jsonArray.optJSONObject(1);
                                	relates_image_02 = (ImageView) findViewById(R.id.relates_image_02);
                                	ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
										
										@Override
										public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
											if (bitmap != null) {
												relates_image_02.setImageBitmap(bitmap);
											}
										}
									}, jsonObject02.optString("pic"), UUID.randomUUID().toString());
                                	
                                	LinearLayout relates_bg_02 = (LinearLayout) findViewById(R.id.relates_bg_02);
                                	
                                	TextView relates_detail_price_02 = (TextView) findViewById(R.id.relates_detail_price_02);
                                	relates_detail_price_02.setText("￥" + jsonObject02.optString("product_active_price"));
                                	
                                	TextView relates_detail_orig_price_02 = (TextView) findViewById(R.id.relates_detail_orig_price_02);
                                	relates_detail_orig_price_02.setText("原价：￥" + jsonObject02.optString("product_price"));
                                	relates_detail_orig_price_02.getPaint().setFlags(
                                            Paint.STRIKE_THRU_TEXT_FLAG);
                                	// The second tile is shown explicitly, only when a second
                                	// related item exists.
                                	relates_bg_02.setVisibility(View.VISIBLE);
                                	
                                	relates_bg_02.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(PostsDetail.this,PostsDetail.class);
                                            intent.putExtra(PostsDetail.PARAM_NAME_GID, jsonObject02.optString("product_group_id"));
                                            startActivity(intent);
                                        }
                                    });
                                }
                                
                            } catch (Exception e) {
                            }
                        }
                    }
                }, "http://www.dealsite.example/at/mobile/item_new?gid=" + gid, null,
                UUID.randomUUID().toString());
    }
    
    /**
     * Requests the next comment page; called by load() when the item has comments and by each
     * footer tap. Example: the first call raises page from 0 to 1 and asks for page 1 with
     * pagesize 20.
     */
    public void loadData(){
        page++;
        String url = "http://www.dealsite.example/at/mobile/comments?gid=" + gid + "&page=" + page + "&pagesize=" + pageSize;
            JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){
                @Override
                public void jsonDataAsyncTaskFinish( String content, String key )
                {
                    dataHandler(content, key);
                }
            }, url, null, UUID.randomUUID().toString());
    }
    
    /**
     * 处理评论
     */
    private void dataHandler( String content, String key )
    {
        // Applies one page of comments. A missing "list" or a short page sets the end text, a
        // count of 0 sets the no-comment text, and each returned entry is appended as a Comment.
        // Example with 45 comments: pages return 20, 20 and 5, and the third sets the end text;
        // with exactly 40, page 3 returns an empty list, which is also below 20.
        try
        {
            // A parse failure, including null content, lands in the catch below: it is logged and
            // the adapter is not notified.
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if(jsonArray !=null )
            {
                if(jsonObject.optInt( "count" )!=0)
                {
                    if(jsonArray.length() < pageSize)
                        comm_more_text.setText("没有更多了");
                    for ( int i = 0; i < jsonArray.length(); i ++ )
                    {
                        cdslList.add(new Comment(jsonArray.optJSONObject( i )));
                    }
                    
                    // After appending, the list height is set to the height of all its rows, so
                    // the list shows every loaded comment at full length instead of scrolling
                    // within itself.
                    new Utility().setListViewHeightBasedOnChildren(list);
                }
                else
                {
                    comm_more_text.setText("没有评论");
                }
            }
            else
            {
                comm_more_text.setText("没有更多了");
            }
            // Refreshes the list for every branch that parsed, including the status-only ones.
            baseAdapter.notifyDataSetChanged();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Inner rather than static, because it calls the activity's getApplicationContext.
     */
    public class Utility {
        
        /**
         * 功能描述：计算listView高度.
         * 
         * @param listView
         */
        public void setListViewHeightBasedOnChildren(ListView listView) {
            // get listview item adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) asks each row for its unconstrained size, so the heights come from
                // content alone.
                listItem.measure(0, 0);// 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();// 累计所有子项的高度
            }
            
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Row heights plus one divider between each pair are passed through UnitUtil.dpToPx
            // before being set. Example: three rows of 100 plus a 60 footer with divider 2 gives
            // 360 + 2*3 = 366 as the input.
            params.height = UnitUtil.dpToPx(getApplicationContext(), 
                    totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)));// 设置指定高度，加上分割线的高度
            
            listView.setLayoutParams(params);
        }
    }    
    
    /**
     * Wires the share panel. Tapping the panel background or the cancel icon hides it; the share
     * button shows it and binds one listener per target, and each target hides the panel before
     * acting.
     */
    private void share() {
        
    	 share_layout = (RelativeLayout) findViewById( R.id.share_layout );
         share_layout.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View arg0) {
                 share_layout.setVisibility( View.GONE );
             }             
         });
         
         ImageView share_quxiao = (ImageView) findViewById( R.id.share_quxiao );
         share_quxiao.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View arg0) {
                 share_layout.setVisibility( View.GONE );
             }             
         });
         
         
         sina_img = (ImageView) findViewById( R.id.sina_img );
         qqweibo_img = (ImageView) findViewById( R.id.qqweibo_img );
         weixin_img = (ImageView) findViewById( R.id.weixin_img );
         quan_img = (ImageView) findViewById( R.id.quan_img );
         qq_img = (ImageView) findViewById( R.id.qq_img );
         copy_img = (ImageView) findViewById( R.id.copy_img );
         
        findViewById( R.id.shareButt ).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick( View arg0 ) {
                
            	// The WeChat API is created and registered on every tap of the share button, and
            	// the target listeners are rebound on every tap as well, replacing the previous
            	// ones.
            	api = WXAPIFactory.createWXAPI( PostsDetail.this, APP_ID , false );
            
                api.registerApp( APP_ID );
                HersAgent.onEvent(getUid(), "2", "new_aituan_share"); 
                share_layout.setVisibility( View.VISIBLE );
                
                sina_img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        share_layout.setVisibility( View.GONE );
                        // Cached login is stored as JSON with expires_in and binging_time in
                        // seconds; the token is valid while their sum exceeds the current time in
                        // seconds. Example: bound at 1000000 with 86400 gives validity until
                        // 1086400. An empty cache or an expired token opens ThirdWeb with
                        // loginFlag 2 and request code 7.
                        String weibo_cache = StatusUtil.getWeibo();
                        if(!weibo_cache.equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(weibo_cache);
                                String expires_in = jsonObject.getString("expires_in");
                                String accessToken = jsonObject.getString("access_token");
                                String binging_time = jsonObject.getString("binging_time");
                                        // The cached token is installed in WeiboUtil before the
                                        // expiry check, so it is set even when the login has
                                        // expired.
                                        WeiboUtil.OAUTH_TOKEN = accessToken;
                                        if(Long.parseLong(expires_in) + Long.parseLong(binging_time) > System.currentTimeMillis()/1000){
                                            Intent intent = new Intent(PostsDetail.this,Share.class);
                                            intent.putExtra("shareTo", Share.WEIBO_parameter);
                                            intent.putExtra("share_title", share_title);
                                            intent.putExtra("share_pic_url", share_pic_url);
                                            startActivity(intent);
                                        } else {
                                            ThirdWeb.loginFlag=2;    
                                            Intent intent = new Intent(PostsDetail.this,ThirdWeb.class);
                                            startActivityForResult(intent, 7);
                                        } 
                                        
                            } catch (JSONException e) {
                                // A malformed cache entry is only logged; no share screen or login
                                // screen opens in that case.
                                e.printStackTrace();
                            }
                         } else {
                             ThirdWeb.loginFlag=2; 
                             Intent intent = new Intent(PostsDetail.this,ThirdWeb.class);
                             startActivityForResult(intent, 7);
                         }        
                    }
                });
                qqweibo_img.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick( View arg0 ) {
                        share_layout.setVisibility( View.GONE );
                        
                        // When no QQ weibo session is held, it is rebuilt from the stored login
                        // response. The expiry here is in milliseconds: it is valid while 1000 *
                        // expires_in exceeds the time since the stored login time, so 604800
                        // allows 604800000 ms. Any parse failure leaves QqWeb.oAuth null.
                        if (QqWeb.oAuth == null) {
                            OAuthV2 oa = QqWeb.getOAuthV2();
                            String responseData = StatusUtil.getQQWeibo();
                            if (!"".equals(responseData)) {
                                boolean b = OAuthV2Client.parseAccessTokenAndOpenId(responseData, oa);
                                if (b) {
                                    String eis = oa.getExpiresIn();
                                    try {
                                        long eii = Long.parseLong(eis);
                                        String lt = StatusUtil.getQQWeiboTime();
                                        if (lt != null && !"".equals(lt)) {
                                            long ltl = Long.parseLong(lt);
                                            if (1000 * eii > System.currentTimeMillis() - ltl) {
                                                QqWeb.oAuth = oa;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        
                        if (QqWeb.oAuth != null) {
                            Intent intent3 = new Intent(PostsDetail.this,Share.class);
                            intent3.putExtra("shareTo", Share.QQWEIBO_parameter);
                            intent3.putExtra("share_title", share_title);
                            intent3.putExtra("share_pic_url", share_pic_url);
                            startActivity(intent3);
                        } else {
                            // Without a session, a listener is left on QqWeb that opens the same
                            // share screen once its login completes, and the login screen is
                            // started.
                            QqWeb.onLoginCompleteListener = new OnLoginCompleteListener() {

                                @Override
                                public void onComplete() {
                                    Intent intent3 = new Intent(PostsDetail.this,Share.class);
                                    intent3.putExtra("shareTo", Share.QQWEIBO_parameter);
                                    intent3.putExtra("share_title", share_title);
                                    intent3.putExtra("share_pic_url", share_pic_url);
                                    startActivity(intent3);
                                }
                            };
                            Intent intentqq = new Intent(PostsDetail.this,QqWeb.class);
                            startActivity(intentqq);
                        }
                    }
                });
                weixin_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick( View arg0 ) {
                        share_layout.setVisibility( View.GONE );
            
                        String url = "http://m.dealsite.example/item?gid="+ gid;
                        // Both WeChat targets send the same web-page message for the mobile item
                        // URL with share_title as description; they differ only in the scene, chat
                        // here and timeline below.
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;

                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = "分享个优惠商品给你";
                        msg.description = share_title;

                        // The thumbnail comes from weixinbitmap, which is still null if the first
                        // picture has not finished downloading.
                        msg.thumbData = BitmapUtil.getBitmapBytes(weixinbitmap, false);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    }
                });
                quan_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick( View arg0 ) {
                        share_layout.setVisibility( View.GONE );
                        
                        String url = "http://m.dealsite.example/item?gid="+ gid;
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;

                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = "分享个优惠商品给你";
                        msg.description = share_title;

                        msg.thumbData = BitmapUtil.getBitmapBytes(weixinbitmap, false);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                });
                qq_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick( View arg0 ) {
                        share_layout.setVisibility( View.GONE );
                        String qq_cache = StatusUtil.getQQ();
                        // QQ share follows the weibo pattern with seconds-based expiry, and also
                        // passes the cached access token and open id to Share; an empty or expired
                        // cache opens ThirdWeb with loginFlag 8 and request code 8.
                        if(!qq_cache.equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(qq_cache);
                                String expires_in = jsonObject.getString("expires_in");
                                String binging_time = jsonObject.getString("binging_time");
                                String QQ_ACCESS_TOKEN = jsonObject.getString("access_token");
                            
                                String QQ_OPEN_ID = jsonObject.getString("qq_openid");
                                        if(Long.parseLong(expires_in) + Long.parseLong(binging_time) > System.currentTimeMillis()/1000){
                                            Intent intent1 = new Intent(PostsDetail.this,Share.class);
                                            intent1.putExtra("shareTo", Share.QQ_parameter);
                                            intent1.putExtra("share_title", share_title);
                                            intent1.putExtra("share_pic_url", share_pic_url);
                                            intent1.putExtra("QQ_ACCESS_TOKEN", QQ_ACCESS_TOKEN);
                                            intent1.putExtra("QQ_OPEN_ID", QQ_OPEN_ID);
                                            startActivity(intent1);
                                        } else {
                                            ThirdWeb.loginFlag=8;   
                                            Intent intent = new Intent(PostsDetail.this,ThirdWeb.class);
                                            startActivityForResult(intent, 8);
                                        } 
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                         } else {
                             ThirdWeb.loginFlag=8; 
                             Intent intent = new Intent(PostsDetail.this,ThirdWeb.class);
                             startActivityForResult(intent, 8);
                         }
                    }
                });
                copy_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick( View arg0 ) {
                        share_layout.setVisibility( View.GONE );

                        // Uses the text ClipboardManager to put the item's short link for gid on
                        // the clipboard.
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText("http://www.dealsite.example/tuan/" + gid);
                        TextToast.show(PostsDetail.this, "已复制到剪切板");

                    }
                });
            }
        });
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Resumes a share after login. The outcome is read from ThirdWeb's static flags, not from
        // resultCode. Code 7 reopens the weibo share. Code 8 re-reads the QQ cache and passes
        // empty token and open id when that cache is empty or fails to parse.
        super.onActivityResult( requestCode, resultCode, data );
        if(requestCode == 7 && ThirdWeb.weibo_result){
            Intent intent = new Intent(PostsDetail.this,Share.class);
            intent.putExtra("shareTo", Share.WEIBO_parameter);
            intent.putExtra("share_title", share_title);
            intent.putExtra("share_pic_url", share_pic_url);
            startActivity(intent);
        }
        if(requestCode == 8 && ThirdWeb.qq_result){
            String QQ_ACCESS_TOKEN = "";
            String QQ_OPEN_ID = "";
            String qq_cache = StatusUtil.getQQ();
            if(!qq_cache.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(qq_cache);
                    QQ_ACCESS_TOKEN = jsonObject.getString("access_token");
                    QQ_OPEN_ID = jsonObject.getString("qq_openid");
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(PostsDetail.this,Share.class);
            intent.putExtra("shareTo", Share.QQ_parameter);
            intent.putExtra("share_title", share_title);
            intent.putExtra("share_pic_url", share_pic_url); 
            intent.putExtra("QQ_ACCESS_TOKEN", QQ_ACCESS_TOKEN); 
            intent.putExtra("QQ_OPEN_ID", QQ_OPEN_ID); 
            startActivity(intent);
        }
    }
    
    /**
     * Transaction id for a WeChat request: the type followed by the current time in milliseconds,
     * or the time alone when type is null.
     */
    private String buildTransaction(final String type) {
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    	}
    
    /**
     * Id sent with every HersAgent event. On a device whose phone type is not PHONE_TYPE_NONE and
     * whose device id is readable it returns that id; otherwise it returns the fixed fallback
     * string. The id is looked up again on every call.
     */
    public String  getUid() {
    	String imei = "11223344";
    	telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	 int type=telephonyManager.getPhoneType();
    	 if(type==TelephonyManager.PHONE_TYPE_NONE){
    	  //设备类型,平板。。
    	  Log.e("telephonyManager", "is Tablet!");
    	 }else {
    	  //可以电话的手机
    	  if(telephonyManager!=null && telephonyManager.getDeviceId()!=null) {
    			  imei = telephonyManager.getDeviceId();
			}
    			  
    	  Log.e("--imei", imei);
    	  Log.e("-telephonyManager--", "is phone!");
    	 }
		return imei;
	}


	
    
    @Override
    public boolean onDown(MotionEvent arg0) {
        // Returning false here does not stop the detector from seeing later events, because
        // dispatchTouchEvent feeds it every event regardless of return values.
        return false;
    }
    @SuppressLint("NewApi")
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Taken together, this test passes only when the finger moved right by more than
        // verticalMinDistance (80 px) and down by more than 0 and less than 200 px, with nonzero
        // horizontal speed. Example: from (100,500) to (300,550) at 1200 px/s finishes the screen
        // with the slide-right animation, while a perfectly level swipe (dy 0) does not.
        if ((e2.getY()-e1.getY()<200
        		&&e2.getY() - e1.getY()>0
        		&&Math.abs(velocityX)>minVelocity
        		||e1.getY()-e2.getY()<-200
        		&&e1.getY()-e2.getY()>0
        		&&Math.abs(velocityX)>minVelocity)
        		&&!(e1.getX()-e2.getX()>verticalMinDistance	//向左滑动
                &&Math.abs(velocityX)>minVelocity)
        		&&e2.getX()-e1.getX()>verticalMinDistance		//向右滑动
        		&&Math.abs(velocityX)>minVelocity) {
        	PostsDetail.this.finish();
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Always reports the fling as unhandled, so normal touch handling continues either way.
        return false;
    }
    @Override
    public void onLongPress(MotionEvent arg0) {
        
    }
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent arg0) {
        
    }
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }
    
    private GestureDetector mGestureDetector;
    
    private ListView list;
    
    /**
     * Minimum rightward travel in pixels, compared against x coordinates in onFling.
     */
    private int verticalMinDistance = 80;
    
    /**
     * With 0, any nonzero horizontal speed passes the velocity parts of the fling test.
     */
    private int minVelocity         = 0;
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Listener for first_layout: its touches go straight to the gesture detector, and the
		// detector's result decides whether the layout's own handling also runs.
		return mGestureDetector.onTouchEvent(event);
	}
  
}
