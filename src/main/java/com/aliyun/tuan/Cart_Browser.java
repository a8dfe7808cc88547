/*
 * Shows a web page in an embedded WebView and catches selected links to open native screens,
 * toggle favorites, show a share panel, dial a number, or hand off to WeChat, QQ and Sina Weibo
 * sharing. onCreate reads intent extras to pick a layout and switch bars on or off. It then loads
 * either the given URL or a push-message URL, and installs a WebViewClient whose
 * shouldOverrideUrlLoading tests each clicked URL in a fixed order. In pro_type "1" product mode
 * it parses the product JSON, prefetches the share image into weixinbitmap, fetches the seller QQ
 * number, and wires the share panel through share(), which must run right after the layout is set.
 * Login and Weibo authorization results return through onActivityResult, and file links are
 * downloaded to external storage by DownloaderTask and opened with a MIME type guessed from the
 * extension.
 */
package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.aliyun.tuan.entity.GroupsEntity;
import com.aliyun.tuan.util.Cache;
import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.util.MZSinaWeiBoUtil;
import com.aliyun.tuan.util.TextToast;
import com.aliyun.tuan.util.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is spread across fields that onCreate sets and that click handlers and link interception
 * read later. The static fields isSuccess, returl, BrowserFlag and isWeiXin belong to the class,
 * so every instance shares them and they keep their values after the activity finishes.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class Cart_Browser extends BaseActivity {
	// Intent extra keys read in onCreate. The title value also selects modes: "image" hides the
	// bottom bar and closes on tap, and "zero" swaps in the second bottom bar. The URL is the page
	// to load, and a non-empty toast text is shown once on open.
	public static final String PARAM_NAME_TITLE = "param_name_title";
	public static final String PARAM_NAME_URL = "param_name_url";
	public static final String PARAM_NAME_TOAST = "param_name_toast";

	// Extra keys for the current and original prices shown in the top bar when istaobao is "1";
	// the current price must be present there, because its length sets the end of the red span.
	public static final String PARAM_PRICE = "param_price";
	public static final String PARAM_ORIG_PRICE = "param_prig_price";

	private String TAG = "Browser";
	// True when the title extra is "image"; the WebView then gets a tap-to-close touch listener
	// instead of the zoom and JavaScript settings.
	private boolean image = false;
	LinearLayout cart_view;
	private TextView browser_title;
	private TextView price;
	private TextView org_price;
	private WebView mWebview;
	private LinearLayout bottom_bar;
	private LinearLayout loading;
	// Y position of the last ACTION_DOWN in image mode, compared with ACTION_UP to tell a tap from
	// a drag.
	private float y = 0;
	// Set when the starting URL contains "/at/phone/match". It makes item links open the native
	// product screen and leaves the download listener uninstalled.
	private boolean match = false;
	// Copy of the "guanggao" extra, read only when a title extra is present; the value "guanggao"
	// makes any link containing "?gid=" open the native product screen.
	private String guanggao = null;
	// Request code for the login screen launched from the cart button; a RESULT_OK reply opens the
	// cart page in onActivityResult.
	public static final int LOGIN_CODE = 1;
	public static final int CART_LOGIN_CODE = 2;
	private String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信分享
	// WeChat API handle, created in share() in product mode and created again on each WeChat or
	// Sina share link caught in the page.
	private IWXAPI api;
	// Static share state written by link interception and the Weibo upload task. isSuccess holds
	// "1" or "0", and returl is the page URL taken from the share link; both are sent back to the
	// site after a Sina share.
	public static String isSuccess = "1";
	public static String returl = "";
	// Share text taken from the con query parameter; con followed by returl forms the Weibo post.
	private String con;
	// Set to true just before ThirdWeb is started for a Sina share.
	public static boolean BrowserFlag = false;
	public static boolean isWeiXin = false;
	private ImageView webview_shoucang_btn;
	// Mirrors Cache.isNotFav(gid) and flips only after Cache confirms an add or delete, so it
	// drives both the star icon and the direction of the next toggle.
	private boolean isNotFav = true;
	// Product parsed from the jsonString extra. It stays null if parsing fails, and the two QQ
	// share handlers read its buy URL.
	private GroupsEntity eg;
	// Raw product JSON handed to Cache.addFav, so a favorite stores the whole record.
	private String jsonString = "";
	private RelativeLayout youxuan_top;
	private LinearLayout youxuan_bottom_bar;
	// The share text is the product title followed by its buy URL, and share_pic_url is the
	// product picture; both are filled in product mode only.
	private String share_title = "";
	private String share_pic_url = "";
	// Product id from the intent, used for seller info, hit counting, favorites, share links and
	// the copied link.
	private String gid = "";
	// Share panel, present only in the browser1 layout; it stays null otherwise, and the
	// "/shop/doshare" check relies on that.
	private RelativeLayout share_layout;
	private ImageView sina_img, qq_img, qqfriend_img, weixin_img, quan_img,
	copy_img;
	private String qq;// 客服QQ号码
	Tencent mTencent;// qq分享
	WPA mWPA = null;
	// Product picture fetched in the background. It is null until that fetch succeeds, and it
	// serves as the WeChat thumbnail and the Sina image.
	private Bitmap weixinbitmap;
	// pro_type "1" selects product mode: browser1 layout, share panel, product bars, and
	// forwarding of QQ results in onActivityResult.
	private String pro_type;
	// When set, the page is an add-to-cart flow. The text becomes the top title, and the bottom
	// bars are hidden in favor of cart_view.
	private String add_cart;
	// The single download progress dialog. It is null whenever none is showing, which keeps
	// showProgressDialog from stacking dialogs.
	private ProgressDialog mDialog;
	// URL from a push message, possibly wrapped in the login sync address; it becomes the page
	// when no URL extra is given.
	private String mPushUrl;
	// Sent as req_type in the QQ friend share bundle.
	private int shareType = 1;

	// Builds the screen from intent extras in a set order. The layout comes first, since every
	// findViewById and share() depend on it. Mode flags that hide or show bars come next, then
	// WebView settings and the WebViewClient, and the first load comes last. Later checks can
	// override earlier ones: add_cart, searchme, go_detail_web and the "image" title all hide
	// bottom_bar after product mode has set it.
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		pro_type = intent.getStringExtra("pro_type");

		add_cart = intent.getStringExtra("add_cart");
		// Only pro_type "1" uses browser1, and share() is called right after because it looks up
		// the share panel views in that layout.
		if (pro_type != null) {
			if (pro_type.equals("1")) {
				setContentView(R.layout.browser1);
				share();
			} else {
				setContentView(R.layout.browser);
			}
		} else {
			setContentView(R.layout.browser);
		}
		// A push launch carries the page URL as the message content. With a logged-in user, that
		// URL is appended to the sync-login address along with the uid and an MD5 of
		// "uid:secretcode", so the site signs the user in before redirecting. The WebView is
		// looked up here because the main lookup happens further down.
		MiPushMessage im = (MiPushMessage) intent
				.getSerializableExtra("key_message");
		if (im != null) {
			Log.e("MiPushMessage", "--" + im.toString());
			mPushUrl = im.getContent();
			mWebview = (WebView) findViewById(R.id.browser_webview);
			if (MZApplictation.user != null) {
				String md5 = EncryptUtil.md5(MZApplictation.user.getUid()
						+ ":" + MZApplictation.user.getUsersecretcode());
				String login = "http://m.groupbuy.example/f/mobile/synclogin?"
						+ "uid=" + MZApplictation.user.getUid() + "&code="
						+ md5 + "&url=";
				mPushUrl = login + mPushUrl;
				mWebview.loadUrl(mPushUrl);
			} else {
				mWebview.loadUrl(mPushUrl);
			}

		}

		// Spinner shown on each page start and hidden on each page finish by the WebViewClient
		// below.
		loading = (LinearLayout) findViewById(R.id.browser_loading);
		String title_value = intent.getStringExtra(PARAM_NAME_TITLE);

		bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		LinearLayout bottom_bar2 = (LinearLayout) findViewById(R.id.bottom_bar2);

		findViewById(R.id.browser_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.youxuan_top_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Cart button: a logged-in user goes straight to the cart page; otherwise login is started
		// with LOGIN_CODE, and onActivityResult opens the cart on success.
		findViewById(R.id.youxuan_shopping_detail).setOnClickListener(
				new OnClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onClick(View v) {
						if (MZApplictation.user != null) {
							Intent intent = new Intent(Cart_Browser.this,
									Browser02.class);
							intent.putExtra(PARAM_NAME_URL, Constant.cartUrl);
							intent.putExtra(PARAM_NAME_TITLE, "购物车");

							startActivity(intent);
						} else {
							Intent intent = new Intent(Cart_Browser.this,
									LoginFragmentActivity.class);
							startActivityForResult(intent, LOGIN_CODE);
						}
					}
				});
		webview_shoucang_btn = (ImageView) findViewById(R.id.webview_shoucang_btn);
		youxuan_top = (RelativeLayout) findViewById(R.id.youxuan_top);
		youxuan_bottom_bar = (LinearLayout) findViewById(R.id.youxuan_bottom_bar);
		// Customer-service button. It creates the Tencent instance lazily and opens a QQ chat with
		// the number stored by the seller-info request below; a nonzero return from
		// startWPAConversation is shown in a toast with the code.
		findViewById(R.id.youxuan_wangwang).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						if (mTencent == null) {
							mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
									Cart_Browser.this);
						}
						mWPA = new WPA(Cart_Browser.this,
								mTencent.getQQToken());
						int ret = mWPA.startWPAConversation(
								Cart_Browser.this, qq + "", "");
						if (ret != 0) {// 0代表正确启动。
							Toast.makeText(Cart_Browser.this,
									"start WPA conversation failed. error:" + ret,
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				});

		// Product mode swaps the generic bottom bar for the product top and bottom bars and shows
		// the star button.
		if ((pro_type != null) && (pro_type.equals("1"))) {
			bottom_bar.setVisibility(View.GONE);
			youxuan_bottom_bar.setVisibility(View.VISIBLE);
			youxuan_top.setVisibility(View.VISIBLE);

			gid = intent.getStringExtra(PostsDetail.PARAM_NAME_GID);
			webview_shoucang_btn.setVisibility(View.VISIBLE);
			jsonString = intent.getStringExtra("jsonString");
			Log.e("--intent.getStringExtra(jsonString)----", jsonString + "");
			// A JSON parse failure leaves eg null and the share fields empty, and the image
			// prefetch inside the try is then skipped.
			try {
				eg = new GroupsEntity(new JSONObject(jsonString));
				share_title = eg.getProduct_group_title() + eg.getBuy_url();
				share_pic_url = eg.getPic();

				// ----------------异步获取图片，供分享使用----------------
				ImageAsyncTask.getInstance().execute(
						new ImageAsyncTaskCallback() {
							@Override
							public void imageAsyncTaskFinish(String url,
									Bitmap result) {
								if (result != null) {
									weixinbitmap = result;
									Util.savePicToLocal(result,
											Constant.shareingFile);
								}
							}

						}, share_pic_url, UUID.randomUUID().toString());

			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// Sets the star icon from the cached favorite state before any toggle.
			isNotFav = Cache.isNotFav(gid);
			if (!isNotFav) {
				((ImageView) webview_shoucang_btn
						.findViewById(R.id.webview_shoucang_btn))
						.setImageResource(R.drawable.web_soucang02);
			}

			// Asynchronous seller-info request. The callback stores the qq field, and optString
			// gives an empty string when that field is absent.
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {
						public void jsonDataAsyncTaskFinish(String content,
								String key) {
							// 3.3 获取优选商品qq等信息 getsellerinfo
							Log.e("3.3 获取优选商品qq等信息 getsellerinfo---------", content
									+ "");
							try {
								JSONObject json = new JSONObject(content);
								qq = json.optString("qq");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "http://m.groupbuy.example/f/mobile/getsellerinfo?id=" + gid, null,
					UUID.randomUUID().toString());
			// Reports a product hit; the response is ignored.
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {
						public void jsonDataAsyncTaskFinish(String content,
								String key) {
						}
					},
					"http://www.groupbuy.example/at/mobile_new/update_hits?product_id="
							+ gid + "&product_type=1&hits_type=1&source=android",
					null, UUID.randomUUID().toString());
		}

		// Favorite toggle. After adding or deleting, Cache is queried again, and only a confirmed
		// change updates isNotFav and the icon; otherwise a failure toast leaves the state
		// unchanged. The "/shop/addfav" link below runs the same logic.
		webview_shoucang_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNotFav) {
					Cache.addFav(gid, jsonString);
					if (Cache.isNotFav(gid)) {
						TextToast.show(Cart_Browser.this, "收藏失败");

					} else {
						TextToast.show(Cart_Browser.this, "收藏成功");
						((ImageView) webview_shoucang_btn
								.findViewById(R.id.webview_shoucang_btn))
								.setImageResource(R.drawable.web_soucang02);
						isNotFav = false;

					}
				} else {
					Cache.deleteFav(gid);
					if (Cache.isNotFav(gid)) {
						TextToast.show(Cart_Browser.this, "取消收藏成功");
						((ImageView) webview_shoucang_btn
								.findViewById(R.id.webview_shoucang_btn))
								.setImageResource(R.drawable.web_soucang01);
						isNotFav = true;
					} else {
						TextToast.show(Cart_Browser.this, "取消收藏失败");
					}
				}
			}
		});

		// searchme "1" hides the generic bottom bar.
		String searchme = intent.getStringExtra("searchme");
		if (searchme != null) {
			if (searchme.equals("1")) {
				bottom_bar.setVisibility(View.GONE);
			}
		}
		browser_title = (TextView) findViewById(R.id.browser_title);
		price = (TextView) findViewById(R.id.price);
		org_price = (TextView) findViewById(R.id.org_price);
		String istaobao = intent.getStringExtra("istaobao");
		ImageView anhao = (ImageView) findViewById(R.id.anhao);

		ImageView webview_back_btn = (ImageView) findViewById(R.id.webview_back_btn);
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		// istaobao "1" shows both prices and a red-highlighted hint, and hides the web back
		// button. Any other non-null value only sets the title. A missing istaobao hides the top
		// bar and stretches the web area to fill its parent.
		if (istaobao != null) {
			if (istaobao.equals("1")) {
				webview_back_btn.setVisibility(View.GONE);
				price.setText(intent.getStringExtra(PARAM_PRICE) + "/");
				price.setVisibility(View.VISIBLE);
				org_price.setText(intent.getStringExtra(PARAM_ORIG_PRICE));
				org_price.setVisibility(View.VISIBLE);
				anhao.setVisibility(View.VISIBLE);
				TextView yougou_price = (TextView) findViewById(R.id.yougou_price);
				SpannableStringBuilder style = new SpannableStringBuilder(
						"拍下自动变成" + intent.getStringExtra(PARAM_PRICE)
								+ "元哦，请放心购买");
				// 设置颜色红色
				int end = 6 + intent.getStringExtra(PARAM_PRICE).length();
				// The fixed prefix has six characters, so the span runs from index 6 to 6 plus the
				// price length. For price "9.9" it colors indices 6 to 9, which is exactly the
				// price.
				style.setSpan(new ForegroundColorSpan(Color.RED), 6, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				yougou_price.setText(style);
				final LinearLayout yougou_message = (LinearLayout) findViewById(R.id.yougou_message);
				RelativeLayout yougou_message_sub = (RelativeLayout) findViewById(R.id.yougou_message_sub);
				yougou_message.setVisibility(View.VISIBLE);
				// The hint box is the screen width minus 40 pixels wide, with its height at a
				// 309:44 ratio using integer division. A 720-pixel screen gives 680 wide and
				// 680*44/309 = 96 high.
				int sw = UnitUtil.getScreenWidth(this) - 40;
				int rh = sw * 44 / 309;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sw, rh);
				yougou_message_sub.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				yougou_message_sub.setLayoutParams(params);

				findViewById(R.id.yougou_message_close_btn)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								yougou_message.setVisibility(View.GONE);
							}
						});
			} else {
				browser_title.setText("团购详情");
			}
		} else {
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			LinearLayout web_view = (LinearLayout) findViewById(R.id.web_view);
			web_view.setLayoutParams(imageParams);
			top.setVisibility(View.GONE);
		}
		// 有的带标题，有的不带标题
		if (add_cart != null) {

			// Add-to-cart mode hides the cart button and the web back button, puts the add_cart
			// text in the product top bar, and replaces both bottom bars with cart_view.
			ImageView youxuan_shopping_detail = (ImageView) findViewById(R.id.youxuan_shopping_detail);
			youxuan_shopping_detail.setVisibility(View.GONE);
			TextView youxuan_top_title = (TextView) findViewById(R.id.youxuan_top_title);
			youxuan_top_title.setText(add_cart + "");
			youxuan_top.setVisibility(View.VISIBLE);

			webview_back_btn.setVisibility(View.GONE);

			cart_view = (LinearLayout) findViewById(R.id.cart_view);
			cart_view.setVisibility(View.VISIBLE);
			youxuan_bottom_bar.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.GONE);
		}
		// go_detail_web "1" hides the generic bottom bar.
		String go_detail_web = intent.getStringExtra("go_detail_web");

		if (go_detail_web != null) {
			if (go_detail_web.equals("1")) {
				bottom_bar.setVisibility(View.GONE);
			}
		}

		// "image" and "zero" are the only title values that change layout; any other title only
		// enables reading the guanggao extra.
		if (null != title_value) {
			if (title_value.equals("image")) {
				image = true;
				bottom_bar.setVisibility(View.GONE);
			}
			if (title_value.equals("zero")) {
				bottom_bar.setVisibility(View.GONE);
				bottom_bar2.setVisibility(View.VISIBLE);
			}
			guanggao = intent.getStringExtra("guanggao");

		}
		String toastText = intent.getStringExtra(Cart_Browser.PARAM_NAME_TOAST);
		if (toastText != null && !"".equals(toastText)) {
			TextToast.show(this, toastText);
		}
		// Falls back to the push URL when no URL extra is present; the contains check below needs
		// one of the two to be set.
		String url = intent.getStringExtra(Cart_Browser.PARAM_NAME_URL);

		if (url == null) {
			url = mPushUrl;

		}
		if (url.contains("/at/phone/match")) {
			match = true;
		}

		mWebview = (WebView) findViewById(R.id.browser_webview);
		// In image mode a tap closes the activity: ACTION_DOWN stores y, and an ACTION_UP at
		// exactly the same y calls finish(). Returning false lets the WebView still handle the
		// events. Zoom and JavaScript are enabled only outside image mode.
		if (image) {
			mWebview.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						y = event.getY();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if ((event.getY() - y) == 0) {
							finish();
						}
					}
					return false;
				}
			});
		}

		else if (!image) {
			/**
			 * 设置是否支持Zoom
			 */
			mWebview.getSettings().setBuiltInZoomControls(true);
			mWebview.getSettings().setSupportZoom(true);
			mWebview.getSettings().setUseWideViewPort(true);
			mWebview.getSettings().setJavaScriptEnabled(true);
		}

		// The chrome client only calls the default behavior for titles, progress and focus.
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}

		});
		mWebview.setWebViewClient(new WebViewClient() {
			// Tests the clicked URL against patterns in a fixed order. Branches that return true
			// keep the WebView from loading the URL. The order-confirmation, zhaodaan and
			// share-link branches fall through, so that URL still loads unless a later branch
			// returns. The final false lets the WebView open the URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("点击:", url + "");
				// Reaching order confirmation hides the bottom bar and the cart view, but the page
				// still loads.
				if (url.contains("confirm_order?cart_id=")) {
					bottom_bar.setVisibility(View.GONE);
					findViewById(R.id.cart_view).setVisibility(View.GONE);
				}

				// The add-to-cart success URL is never shown; it closes the activity with a toast.
				if (url.contains("http://m.groupbuy.example/addcartsuc")) {
					view.stopLoading();
					Toast.makeText(Cart_Browser.this, "加入购物车成功",
							Toast.LENGTH_SHORT).show();
					finish();
					return true;
				}

				// In match mode, item links open the native product screen with the gid query
				// parameter instead of the web page.
				if (match) {
					Log.e("match:", url + "");
					Uri uri = Uri.parse(url);

					if (url.startsWith("http://m.groupbuy.example/item?")) {
						String gid = uri.getQueryParameter("gid");
						Intent intent = new Intent(Cart_Browser.this,
								ScrollViewContainerActivity.class);
						intent.putExtra(ScrollViewContainerActivity.PARAM_NAME_GID,
								gid);
						startActivity(intent);
						view.stopLoading();
						return true;
					}
				}
				// A zhaodaan link copies its zhaodaan query parameter to the clipboard. A message
				// appears 8 seconds later and hides 5 seconds after that, 13 seconds after the
				// click in total.
				if (url.contains("zhaodaan")) {
					Uri uri = Uri.parse(url);
					String answers = uri.getQueryParameter("zhaodaan");
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(answers);
					final LinearLayout browser_show_message = (LinearLayout) findViewById(R.id.browser_show_message);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							browser_show_message.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									browser_show_message
											.setVisibility(View.GONE);

								}
							}, 5000);
						}
					}, 8000);
				}
				// Ad pages: any link carrying "?gid=" opens the native product screen for that
				// gid.
				if (guanggao != null && guanggao.equals("guanggao")) {
					if (url.contains("?gid=")) {

						Uri uri = Uri.parse(url);
						String gid = uri.getQueryParameter("gid");
						Intent intent = new Intent(Cart_Browser.this,
								ScrollViewContainerActivity.class);
						intent.putExtra(ScrollViewContainerActivity.PARAM_NAME_GID,
								gid);
						startActivity(intent);
						view.stopLoading();
						return true;
					}
				}
				// Share link: the share parameter picks the target, con gives the text and url
				// gives the page. Sina first starts ThirdWeb with request code 7, and
				// onActivityResult then posts to Weibo. WeChat at once sends a webpage message to
				// the timeline with the app icon as its thumbnail.
				if (url.contains("at/mgold/fx?share=")) {
					api = WXAPIFactory.createWXAPI(Cart_Browser.this, APP_ID,
							false);
					api.registerApp(APP_ID);
					Uri uri = Uri.parse(url);
					String shareto = uri.getQueryParameter("share");
					// 微信分享参数
					con = uri.getQueryParameter("con");
					returl = uri.getQueryParameter("url");
					if (shareto.equals("sina")) {
						ThirdWeb.loginFlag = 2;
						Intent intent = new Intent(Cart_Browser.this,
								ThirdWeb.class);
						BrowserFlag = true;
						startActivityForResult(intent, 7);
					}
					if (shareto.equals("weixin")) {
						// ----------------------------分享到微信朋友圈--------------------------
						Browser.isWeiXin = true;
						Browser.returl = returl;
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = returl;
						WXMediaMessage msg = new WXMediaMessage(
								webpage);
						msg.title = con;
						msg.description = con;
						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon);
						msg.thumbData = BitmapUtil
								.getBitmapBytes(bmp, false);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}
				}
				// The settings link opens the More screen instead of loading.
				if (url.contains("fav&setting")) {
					Log.e("拦截设置:", url + "");
					Intent intent = new Intent(Cart_Browser.this, More.class);
					startActivity(intent);
					view.stopLoading();
					return true;
				}

				// Same favorite toggle as the star button, triggered from the page; the link
				// itself is never loaded.
				if (url.contains("/shop/addfav")) {
					if (isNotFav) {
						Cache.addFav(gid, jsonString);

						if (Cache.isNotFav(gid)) {
							TextToast.show(Cart_Browser.this, "收藏失败");

						} else {
							TextToast.show(Cart_Browser.this, "收藏成功");
							((ImageView) webview_shoucang_btn
									.findViewById(R.id.webview_shoucang_btn))
									.setImageResource(R.drawable.web_soucang02);
							isNotFav = false;

						}
					} else {
						Cache.deleteFav(gid);
						if (Cache.isNotFav(gid)) {
							TextToast.show(Cart_Browser.this, "取消收藏成功");
							((ImageView) webview_shoucang_btn
									.findViewById(R.id.webview_shoucang_btn))
									.setImageResource(R.drawable.web_soucang01);
							isNotFav = true;
						} else {
							TextToast.show(Cart_Browser.this, "取消收藏失败");
						}
					}
					view.stopLoading();
					return true;

				}
				// The doshare link opens the native share panel; outside browser1 share_layout is
				// null and the link is simply swallowed.
				if (url.contains("/shop/doshare")) {
					// 只有优选商品页（browser1）带分享面板
					if (share_layout != null) {
						share_layout.setVisibility(View.VISIBLE);
					}
					view.stopLoading();
					return true;

				}
				// Opens the dialer with a fixed number prefilled; the user still has to place the
				// call.
				if (url.contains("phonelink")) {
					Uri uri = Uri.parse("tel:01000000000");
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
					view.stopLoading();
					return true;
				}
				// Everything after the category prefix becomes cid; ".../category/12" gives cid
				// "12", opened with c set to "all".
				if (url.contains("http://m.groupbuy.example/category/")) {
					Log.e("触屏分类:", url + "");
					String cid = url.substring("http://m.groupbuy.example/category/"
							.length());
					Intent intent = new Intent(Cart_Browser.this,
							RelatedProductsActivity.class);
					intent.putExtra("cid", cid + "");
					intent.putExtra("c", "all");
					startActivity(intent);
					view.stopLoading();
					return true;
				} else {
					Log.e("uuuuuuuuuuuuuuuuuu:", url + "");
				}

				return false;
			}

			// These two overrides have no @Override but match WebViewClient signatures, so they
			// toggle the loading spinner around each page load.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
		});
		Log.e(TAG + " [URL]", url);
		mWebview.loadUrl(url);
		// The download listener is installed only outside match mode, and it hands file links to
		// DownloaderTask.
		if (!match) {
			mWebview.setDownloadListener(new MyWebViewDownLoadListener());
		}
		// The generic bar and the "zero" bar have matching previous, next and refresh buttons that
		// share the same actions.
		findViewById(R.id.buy_webview_previous_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goPreviousWeb();
					}
				});

		findViewById(R.id.zero_previous_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goPreviousWeb();
					}
				});

		findViewById(R.id.buy_webview_next_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goNextWeb();

					}
				});
		findViewById(R.id.zero_next_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goNextWeb();

					}
				});
		findViewById(R.id.buy_webview_refresh_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mWebview.reload();

					}
				});
		findViewById(R.id.zero_refresh_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mWebview.reload();

					}
				});
		findViewById(R.id.zero_goto_home).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.webview_back_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	// Creates the WeChat API and wires the browser1 share panel. Tapping the backdrop or cancel
	// hides the panel, and each target button hides it before sharing. The WeChat targets send a
	// product page link built from gid, with weixinbitmap as thumbnail; the QQ targets pass
	// share_title, the buy URL and the picture URL in a Bundle. Because the image fetch is
	// asynchronous, a share made before it finishes carries no bitmap.
	private void share() {
		
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);

		share_layout = (RelativeLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share_layout.setVisibility(View.GONE);
			}
		});
		ImageView share_quxiao = (ImageView) findViewById(R.id.share_quxiao);
		share_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share_layout.setVisibility(View.GONE);
			}
		});

		sina_img = (ImageView) findViewById(R.id.sina_img);// 新浪微博

		qqfriend_img = (ImageView) findViewById(R.id.qqweibo_img);// 腾讯微博

		weixin_img = (ImageView) findViewById(R.id.weixin_img);// 微信好友

		quan_img = (ImageView) findViewById(R.id.quan_img);// 微信朋友圈

		qq_img = (ImageView) findViewById(R.id.qq_img);// 腾讯QQ空间

		copy_img = (ImageView) findViewById(R.id.copy_img);// 复制

		sina_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share_layout.setVisibility(View.GONE);
				shareOnSina(share_title, weixinbitmap, 0);
			}
		});

		qqfriend_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// QQ friend share: req_type comes from shareType, and eg must be non-null because
				// its buy URL becomes the target.
				share_layout.setVisibility(View.GONE);
				final Bundle params = new Bundle();
				params.putString("title",
						share_title);

				params.putString("targetUrl",
						eg.getBuy_url());

				params.putString(
						"imageUrl",
						share_pic_url);
				params.putString("appName",
						"好物街");
				params.putInt("req_type",
						shareType);
				params.putInt("cflag", 2);
				doShareToQQ(params);

			}
		});
		weixin_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends to a single chat with WXSceneSession; the friend-circle button below is
				// identical except that it uses WXSceneTimeline.
				share_layout.setVisibility(View.GONE);
				String url = "http://m.groupbuy.example/item?gid=" + gid;
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(
						webpage);
				msg.title = "分享个优惠商品给你";
				msg.description = share_title;
				msg.thumbData = BitmapUtil.getBitmapBytes(
						weixinbitmap, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);

			}
		});

		quan_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share_layout.setVisibility(View.GONE);
				String url = "http://m.groupbuy.example/item?gid=" + gid;
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(
						webpage);
				msg.title = "分享个优惠商品给你";
				msg.description = share_title;
				msg.thumbData = BitmapUtil.getBitmapBytes(
						weixinbitmap, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});

		qq_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Qzone share takes the image URL as a one-element list, unlike the single string
				// used by the QQ friend share.
				share_layout.setVisibility(View.GONE);

				final Bundle params = new Bundle();
				params.putInt(
						"req_type",
						1);
				params.putString(
						"title", share_title);
				params.putString(
						"targetUrl",
						eg.getBuy_url());

				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(share_pic_url);
				params.putStringArrayList(
						"imageUrl",
						imageUrls);

				doShareToQzone(params);
			}
		});

		copy_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Copies the public product page link built from gid and confirms with a toast.
				share_layout.setVisibility(View.GONE);
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText("http://www.groupbuy.example/tuan/" + gid);
				TextToast.show(Cart_Browser.this, "已复制到剪切板");
			}
		});

	}

	/** qq分享开始--------------------------------- */
	// 实现监听器
	IUiListener qZoneShareListener = new IUiListener() {

		// The QQ and Qzone share callbacks do nothing; the same listener also receives the results
		// forwarded in onActivityResult.
		public void onCancel() {
		}

		public void onComplete(Object response) {
		}

		public void onError(UiError e) {
		}

	};

	/**
	 * 分享到QZone版面
	 */
	private void doShareToQzone(final Bundle params) {
		// Creates the Tencent instance lazily and calls shareToQzone on a new thread; doShareToQQ
		// below calls shareToQQ on the caller's thread instead.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", Cart_Browser.this);
		}

		final Cart_Browser browser = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(browser, params,
						qZoneShareListener);
			}
		}).start();
	}

	/**
	 * 分享到qq好友
	 */
	private void doShareToQQ(final Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", Cart_Browser.this);
		}
		mTencent.shareToQQ(Cart_Browser.this, params, qZoneShareListener);
	}

	/** qq分享结束---------------------------------------- */

	@SuppressWarnings("deprecation")
	public void shareOnSina(String content, Bitmap bitmap, int shareType) {

		// Hands the text and bitmap to the MZSinaWeiBoUtil singleton with this activity as
		// context.
		MZSinaWeiBoUtil.getInstance().shareOnSina(Cart_Browser.this, content,
				bitmap);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles three kinds of result. In product mode, two request codes are passed to
		// Tencent.handleResultData so the QQ SDK can report to qZoneShareListener. LOGIN_CODE with
		// RESULT_OK opens the cart page. Request code 7 returns from ThirdWeb, and there the
		// static weibo_result flag decides whether to go on, not resultCode.
		super.onActivityResult(requestCode, resultCode, data);

		if ((pro_type != null) && (pro_type.equals("1"))) {
			/** qq分享结束 --------------------------------- */
			if (requestCode == 10104
					&& resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qZoneShareListener);
			}
			if (requestCode == 10103
					&& resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qZoneShareListener);
			}
			/** qq分享结束 --------------------------------- */
		}
		switch (requestCode) {
		case LOGIN_CODE:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, Browser02.class);
				intent.putExtra(PARAM_NAME_URL, Constant.cartUrl);
				intent.putExtra(PARAM_NAME_TITLE, "购物车");
				startActivity(intent);
			}
			break;
		case CART_LOGIN_CODE:
			break;
		default:
			break;
		}

		// After a successful authorization both blocks below run: the first opens the Share screen
		// with the product title and picture, and the second posts con plus returl to Weibo.
		if (requestCode == 7) {
			if (ThirdWeb.weibo_result) {
				Intent intent = new Intent(Cart_Browser.this, Share.class);
				intent.putExtra("shareTo", Share.WEIBO_parameter);
				intent.putExtra("share_title", share_title);
				intent.putExtra("share_pic_url", share_pic_url);
				startActivity(intent);

			}
		}
		if (requestCode == 7) {
			if (ThirdWeb.weibo_result) {
				// upload2 runs off the UI thread, and a non-empty response counts as success by
				// setting the static isSuccess to "1". onPostExecute then shows a toast and, on
				// success, loads a callback URL into the WebView that reports the result, returl
				// and type "sina".
				new AsyncTask<Void, Void, Drawable>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Drawable doInBackground(Void... params) {
						String result = WeiboUtil.upload2(con + returl,
								WeiboUtil.OAUTH_TOKEN);
						Log.e("[--新浪微博-result--]", result);
						if (!result.equals("")) {
							isSuccess = "1";
						} else {
							isSuccess = "0";
						}
						return null;
					}

					@Override
					protected void onPostExecute(Drawable result) {
						if (isSuccess.equals("1")) {
							TextToast.show(Cart_Browser.this, "分享成功");
							mWebview.loadUrl("http://www.groupbuy.example/at/mgold/thridshare?result="
									+ isSuccess + "&url=" + returl + "&type="
									+ "sina");
						} else {
							TextToast.show(Cart_Browser.this, "分享失败");
							isSuccess = "0";
						}

					}

				}.execute();
			}
		}
	}

	// Both history buttons move within the WebView's history and show a toast at either end
	// instead of leaving the page.
	private void goNextWeb() {
		if (mWebview.canGoForward()) {
			mWebview.goForward();
		} else {
			Toast.makeText(Cart_Browser.this, "这已经是最后一页", Toast.LENGTH_SHORT)
			.show();
		}
	}

	private void goPreviousWeb() {
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			Toast.makeText(Cart_Browser.this, "这已经是第一页", Toast.LENGTH_SHORT)
			.show();
		}
	}

	// Transaction id for WeChat requests: type plus the current millisecond count, so "webpage" at
	// 1234 ms gives "webpage1234". A null type gives just the digits, and two calls in the same
	// millisecond produce the same id.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 点击手机Back键停留在本页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the WebView's history and leaves the activity only when there is no
		// earlier page; every other key gets the default handling.
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (keyCode != KeyEvent.KEYCODE_DEL)) {
			if (mWebview.canGoBack()) {
				mWebview.goBack();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads only when external storage is mounted, because the file is written to its
			// root.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(Cart_Browser.this, "没有找到SD卡。", Toast.LENGTH_LONG)
				.show();
			} else {
				DownloaderTask task = new DownloaderTask();
				task.execute(url);
			}
		}
	}

	/**
	 * 根据URL获取文件名与拓展名，从互联网上获取数据，并将其写入SD卡的根目录
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {
		/**
		 * The task runs in three steps: onPreExecute shows the progress dialog, doInBackground
		 * downloads, and onPostExecute closes the dialog and either opens the file or shows an
		 * error.
		 */
		public DownloaderTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			// The file name is the URL's last path segment, URL-decoded and then cut to its final
			// component. For example ".../a%2F..%2Fb.apk" decodes to "a/../b.apk" and becomes
			// "b.apk". An existing file of that name is reused without downloading. The method
			// returns the name on HTTP 200, and null for any other status or an exception.
			String url = params[0];
			// 文件名
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			fileName = URLDecoder.decode(fileName);
			// 只保留文件名部分，防止写到SD卡根目录之外
			fileName = new File(fileName).getName();

			// SD卡根目录
			File directory = Environment.getExternalStorageDirectory();
			File file = new File(directory, fileName);
			if (file.exists()) {
				Log.e("tag", "The file has already exists.");
				return fileName;
			}

			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);

				HttpResponse response = client.execute(get);

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					HttpEntity entity = response.getEntity();
					InputStream input = entity.getContent();

					writeToSDCard(fileName, input);

					input.close();

					return fileName;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 删除写了一半的文件，免得下次当作已下载的打开
				file.delete();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result covers both a non-200 status and an exception; otherwise the file is
			// rebuilt from the same storage root and opened.
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == null) {
				Toast.makeText(Cart_Browser.this, "连接错误！请稍后再试！",
						Toast.LENGTH_LONG).show();
			} else {
				File directory = Environment.getExternalStorageDirectory();
				File file = new File(directory, result);
				Intent intent = getFileIntent(file);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	};

	/**
	 * 根据InputStream将数据写入SD卡中
	 */
	public void writeToSDCard(String fileName, InputStream input) throws IOException {
		// Copies the stream to the external storage root in 2048-byte chunks until read returns
		// -1. The finally block closes the file even when a write throws. When storage is not
		// mounted it throws IOException, so DownloaderTask's catch turns that into a null result.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File directory = Environment.getExternalStorageDirectory();
			File file = new File(directory, fileName);

			// 写入失败时抛出，由下载任务报错
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] b = new byte[2048];
				int j = 0;
				while ((j = input.read(b)) != -1) {
					fos.write(b, 0, j);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} else {
			Log.i("tag", "NO SDCard.");
			throw new IOException("NO SDCard.");
		}
	}

	// Shows a spinner only if none is already up. Cancelling by back dismisses it, and the dismiss
	// listener clears mDialog so a later download can show a new one.
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("下载中 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	// Dismisses and clears the dialog; calling it with no dialog showing does nothing.
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 获得一个打开该文件的Intent
	 */
	public Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Log.i("tag", "type=" + type);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 * 
	 * @param f
	 */
	@SuppressWarnings("static-access")
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}

}
