/*
 * Hosts a WebView page inside an activity whose layout and controls depend on the launch extras: a
 * "pro_type" of "1" selects the product layout with favourite, chat, cart and share controls,
 * while other extras toggle price notices, navigation bars and an image mode. Links clicked in the
 * page pass through shouldOverrideUrlLoading, which can turn them into native screens, clipboard
 * copies, favourite toggles, a dialer intent or WeChat and Weibo shares. For a logged-in user,
 * shop URLs are prefixed with a sync-login address built from the uid and an MD5 of the uid, a
 * colon and the secret code. Results of login, Weibo authorisation and QQ shares come back through
 * onActivityResult. File links are downloaded to external storage by a background task and then
 * opened by MIME type.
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

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class Browser extends BaseActivity {

	// Progress spinner shown while a download runs; it is null whenever no dialog is showing, and
	// showProgressDialog relies on that to avoid stacking dialogs.
	private ProgressDialog mDialog;

	private String TAG = "Browser";

	private TextView browser_title;

	private WebView mWebview;

	public static final String PARAM_NAME_URL = "param_name_url";
	public static final String PARAM_NAME_TOAST = "param_name_toast";
	public static final String PARAM_NAME_TITLE = "param_name_title";
	public static final String PARAM_PRICE = "param_price";
	public static final String PARAM_ORIG_PRICE = "param_prig_price";

	// True when the title extra is "image"; the page then acts as an image viewer that closes on a
	// tap and skips the zoom and JavaScript settings.
	private boolean image = false;
	// Y coordinate of the last finger-down in image mode, compared on finger-up to tell a tap from
	// a vertical drag.
	private float y = 0;
	// Set when the start URL contains the match path; item links then open the native detail
	// screen, and no download listener is installed.
	private boolean match = false;
	// Read from the "guanggao" extra only when a title extra is present; the value "guanggao"
	// makes links carrying a gid open the native detail screen.
	private String guanggao = null;

	public static final int LOGIN_CODE = 1;
	public static final int CART_LOGIN_CODE = 2;
	private LinearLayout loading;
	private LinearLayout youxuan_bottom_bar;
	private RelativeLayout youxuan_top;
	private RelativeLayout share_layout;
	private TextView price;
	private TextView org_price;
	private IWXAPI api;

	private String APP_ID = "YOUR_WECHAT_APP_ID";// 填应用AppId
	private String con;
	// Static target URL of the last in-page share link, read again by the background Weibo upload
	// in onActivityResult after the authorisation screen returns.
	public static String returl = "";

	// Mirrors Cache.isNotFav(gid) for the current product; the star button and the in-page
	// favourite link both flip it only after re-reading the cache confirms the change.
	private boolean isNotFav = true;

	private String pro_type;
	// Raw product JSON from the "jsonString" extra; it is parsed into the product entity for
	// sharing and stored as-is in the favourites cache.
	private String jsonString = "";
	private String share_title = "";
	// Product image fetched asynchronously in onCreate; it stays null until that download succeeds
	// and is the thumbnail for WeChat and Weibo shares.
	private Bitmap weixinbitmap;
	private String share_pic_url = ""; // 微信图片
	// Product id read in product mode; it keys the favourites cache and is appended to the seller,
	// hit-counter, cart, buy and share URLs, and stays empty in other modes.
	private String gid = "";
	// Static flag raised just before the Weibo authorisation screen is started from an in-page
	// share link.
	public static boolean BrowserFlag = false;

	private ImageView quan_img;
	// Static flag raised when an in-page share link is sent to the WeChat timeline.
	public static boolean isWeiXin = false;
	private ImageView sina_img;
	private ImageView qqfriend_img;
	private ImageView weixin_img;
	private ImageView qq_img;
	private ImageView copy_img;
	private GroupsEntity eg;

	// Static "1" or "0" outcome of the last background Weibo upload, written in doInBackground and
	// read in onPostExecute.
	public static String isSuccess = "1";

	private ImageView webview_shoucang_btn;
	// Seller chat account filled in asynchronously from the seller-info JSON; the chat button uses
	// whatever value has arrived by the time it is pressed.
	private String qq;
	private String add_cart;

	Tencent mTencent;
	WPA mWPA = null;

	// Request type placed into the "req_type" entry of the QQ share bundle.
	private int shareType = 1;

	// Builds the whole screen in one pass: it picks the layout, loads any push URL, wires every
	// button, sets up product mode from the JSON extra, applies the visibility rules the extras
	// drive, installs the WebView clients and finally loads the start URL. The layout must be set
	// before any findViewById. share() looks up the share panel views at once, so it runs right
	// after the product layout is set.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		pro_type = intent.getStringExtra("pro_type");
		add_cart = intent.getStringExtra("add_cart");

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

		// A push message in the intent carries the URL to show; it is loaded at once and also kept
		// in mPushUrl, which becomes the start URL when no URL extra is given.
		MiPushMessage im = (MiPushMessage) intent
				.getSerializableExtra("key_message");
		if (im != null) {
			Log.e("MiPushMessage", "--" + im.toString());
			mPushUrl = im.getContent();
			mWebview = (WebView) findViewById(R.id.browser_webview);
			if (MZApplictation.user != null) {
				// The push URL goes after the uid and the MD5 of the uid, a colon and the secret
				// code, the same sync-login prefix the cart and buy buttons build.
				String md5 = EncryptUtil.md5(MZApplictation.user.getUid()
						+ ":" + MZApplictation.user.getUsersecretcode());
				String synclogin = "http://m.shop.example/f/mobile/synclogin?uid=" + MZApplictation.user.getUid()
								+ "&code=" + md5 + "&url=";

				mPushUrl = synclogin + mPushUrl;
				mWebview.loadUrl(mPushUrl);
			} else {
				mWebview.loadUrl(mPushUrl);
			}

		}

		loading = (LinearLayout) findViewById(R.id.browser_loading);
		String title_value = intent.getStringExtra(PARAM_NAME_TITLE);

		final LinearLayout bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		LinearLayout bottom_bar2 = (LinearLayout) findViewById(R.id.bottom_bar2);

		findViewById(R.id.browser_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Browser.this.finish();
					}
				});
		findViewById(R.id.youxuan_top_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Browser.this.finish();
					}
				});

		// Cart icon: a logged-in user goes straight to the cart page; otherwise login starts with
		// LOGIN_CODE, and onActivityResult opens the cart after a successful login.
		findViewById(R.id.youxuan_shopping_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MZApplictation.user != null) {
							Intent intent = new Intent(Browser.this,
									Browser02.class);
							intent.putExtra(PARAM_NAME_URL, Constant.cartUrl);
							intent.putExtra(PARAM_NAME_TITLE, "购物车");
							startActivity(intent);
						} else {
							Intent intent = new Intent(Browser.this,
									LoginFragmentActivity.class);
							startActivityForResult(intent, LOGIN_CODE);
						}
					}
				});

		webview_shoucang_btn = (ImageView) findViewById(R.id.webview_shoucang_btn);

		youxuan_top = (RelativeLayout) findViewById(R.id.youxuan_top);
		youxuan_bottom_bar = (LinearLayout) findViewById(R.id.youxuan_bottom_bar);

		findViewById(R.id.youxuan_wangwang).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The Tencent instance is created lazily and shared with the QQ share
						// helpers below, while a new WPA is built from its token on each press; a
						// non-zero return code is shown in a toast.
						if (mTencent == null) {
							mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
									Browser.this);
						}
						mWPA = new WPA(Browser.this, mTencent.getQQToken());

						int ret = mWPA.startWPAConversation(Browser.this,
								qq + "", "");
						if (ret != 0) {
							Toast.makeText(Browser.this,
									"start WPA conversation failed. error:"
											+ ret, Toast.LENGTH_LONG).show();
						}

					}
				});

		// Add-to-cart and buy-now differ only in the addtocart=1 flag on the cart URL; both use
		// the sync-login prefix and the gid set in product mode. Without a user they start login
		// with CART_LOGIN_CODE, which onActivityResult does not act on.
		findViewById(R.id.add_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MZApplictation.user != null) {
					Intent intent = new Intent(Browser.this, Cart_Browser.class);
					
					String md5 = EncryptUtil.md5(MZApplictation.user.getUid()
							+ ":" + MZApplictation.user.getUsersecretcode());
					String synclogin = "http://m.shop.example/f/mobile/synclogin?uid="
									+ MZApplictation.user.getUid() + "&code="
									+ md5 + "&url=";

					intent.putExtra(
							PARAM_NAME_URL,
							synclogin + Constant.buy_cart_url
									+ gid + "?addtocart=1&wirelessApp");

					intent.putExtra("add_cart", "购物车");
					startActivity(intent);
				} else {
					Intent intent = new Intent(Browser.this,
							LoginFragmentActivity.class);
					startActivityForResult(intent, CART_LOGIN_CODE);
				}
			}
		});

		findViewById(R.id.youxuan_buy_new).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MZApplictation.user != null) {
							Intent intent = new Intent(Browser.this,
									Cart_Browser.class);
							String md5 = EncryptUtil.md5(MZApplictation.user
									.getUid()
									+ ":"+ MZApplictation.user.getUsersecretcode());
							String synclogin = "http://m.shop.example/f/mobile/synclogin?uid="
											+ MZApplictation.user.getUid()
											+ "&code=" + md5 + "&url=";
							intent.putExtra(PARAM_NAME_URL, synclogin + Constant.buy_cart_url
											+ gid + "?wirelessApp");

							intent.putExtra("add_cart", "购物车");
							startActivity(intent);
						} else {

							Intent intent = new Intent(Browser.this,
									LoginFragmentActivity.class);
							startActivityForResult(intent, CART_LOGIN_CODE);
						}
					}
				});

		// Product mode swaps the generic bottom bar for the product bar, reads gid and the product
		// JSON, starts the image download for sharing, restores the favourite icon and sends two
		// requests: one for seller info and one hit counter whose reply is ignored.
		if (pro_type != null) {
			if (pro_type.equals("1")) {
				bottom_bar.setVisibility(View.GONE);
				youxuan_bottom_bar.setVisibility(View.VISIBLE);
				youxuan_top.setVisibility(View.VISIBLE);
				gid = intent.getStringExtra(PostsDetail.PARAM_NAME_GID);
				webview_shoucang_btn.setVisibility(View.VISIBLE);

				// getString with a default keeps the empty string when the extra is missing; new
				// JSONObject("") then throws, and the catch leaves the product entity and share
				// fields unset.
				jsonString = intent.getExtras().getString("jsonString", jsonString);
				Log.e("--intent.getStringExtra(jsonString)----", jsonString
						+ "");
				try {
					final JSONObject jObject = new JSONObject(jsonString);
					eg = new GroupsEntity(jObject);

					// The share text is the title followed directly by the buy URL, with no
					// separator.
					share_title = eg.getProduct_group_title() + eg.getBuy_url();
					share_pic_url = eg.getPic();

					ImageAsyncTask.getInstance().execute(
							new ImageAsyncTaskCallback() {
								@Override
								public void imageAsyncTaskFinish(
										String imageUrl, Bitmap bitmap) {
									if (bitmap != null) {
										weixinbitmap = bitmap;
										// The downloaded image is kept for WeChat thumbnails and
										// also saved to the path held in Constant.shareingFile.
										Util.savePicToLocal(bitmap,
												Constant.shareingFile);
									}
								}
							}, share_pic_url, UUID.randomUUID().toString());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				isNotFav = Cache.isNotFav(gid);
				if (isNotFav == false) {
					webview_shoucang_btn
							.setImageResource(R.drawable.web_soucang02);
				}

				String sellerurl = "http://m.shop.example/f/mobile/getsellerinfo?id=" + gid;
				JsonDataAsyncTask.getInstance().get(
						new JsonDataAsyncTaskCallback() {
							@Override
							public void jsonDataAsyncTaskFinish(String result,
									String key) {
								Log.e("3.3 获取优选商品qq等信息 getsellerinfo---------",
										result + "");

								JSONObject json = null;
								try {
									// A reply that is not JSON is logged by the catch and leaves
									// qq unchanged.
									json = new JSONObject(result);
									qq = json.optString("qq");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}, sellerurl, null, UUID.randomUUID().toString());

				String hiturl = "http://www.shop.example/at/mobile_new/update_hits?product_id=" + gid + "&product_type=1&hits_type=1&source=android";
				JsonDataAsyncTask.getInstance().get(
						new JsonDataAsyncTaskCallback() {

							@Override
							public void jsonDataAsyncTaskFinish(
									String responseString, String key) {
							}
						}, hiturl, null, UUID.randomUUID().toString());
			}

		}

		// Toggles the favourite: it adds to or deletes from Cache, then re-queries the cache so
		// the icon, the toast and isNotFav change only when the cache really changed.
		webview_shoucang_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNotFav) {
					Cache.addFav(gid, jsonString);
					boolean notFav = Cache.isNotFav(gid);
					if (notFav) {
						TextToast.show(Browser.this, "收藏失败");
					} else {
						TextToast.show(Browser.this, "收藏成功");
						webview_shoucang_btn
								.setImageResource(R.drawable.web_soucang02);
						isNotFav = false;
					}
				} else {
					Cache.deleteFav(gid);
					boolean notFav = Cache.isNotFav(gid);
					if (notFav) {
						TextToast.show(Browser.this, "取消收藏成功");
						webview_shoucang_btn
								.setImageResource(R.drawable.web_soucang01);
						isNotFav = true;
					} else {
						TextToast.show(Browser.this, "取消收藏失败");
					}
				}
			}
		});

		// Each of "searchme", "go_detail_web" and the "image" and "zero" titles hides the generic
		// bottom bar; "zero" shows the alternative bar in its place.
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
		// "istaobao" picks the header: "1" shows the price, the original price and a closable
		// price notice; any other value only sets the title; no value hides the header and
		// stretches the web area to fill its parent.
		if (istaobao != null) {
			if (istaobao.equals("1")) {
				webview_back_btn.setVisibility(View.GONE);
				// A trailing slash is added to the price, so a price extra of "9.9" shows as
				// "9.9/" beside the original price.
				price.setText(intent.getStringExtra(PARAM_PRICE) + "/" + "");
				price.setVisibility(View.VISIBLE);
				org_price.setText(intent.getStringExtra(PARAM_ORIG_PRICE));
				org_price.setVisibility(View.VISIBLE);
				anhao.setVisibility(View.VISIBLE);

				TextView yougou_price = (TextView) findViewById(R.id.yougou_price);

				SpannableStringBuilder style = new SpannableStringBuilder(
						"拍下自动变成" + intent.getStringExtra(PARAM_PRICE)
								+ "元哦，请放心购买");

				// The red span starts after the six-character prefix and covers exactly the price,
				// so for "9.9" it colours characters 6 to 9 and leaves the closing sentence in the
				// default colour.
				int where = 6;
				int end = where
						+ intent.getStringExtra(PARAM_PRICE).length();
				style.setSpan(
						new ForegroundColorSpan(Color.RED),
						6,
						end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				yougou_price.setText(style);

				final LinearLayout yougou_message = (LinearLayout) findViewById(R.id.yougou_message);
				final RelativeLayout yougou_message_sub = (RelativeLayout) findViewById(R.id.yougou_message_sub);

				yougou_message.setVisibility(View.VISIBLE);

				// The notice is the screen width minus 40 wide, with its height in a 309:44 ratio;
				// on a 720-pixel screen sw is 680 and rh is 680*44/309, which integer division
				// makes 96.
				int sw = UnitUtil.getScreenWidth(this) - 40;
				int rh = sw * 44 / 309;

				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						sw, rh);
				yougou_message_sub.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				yougou_message_sub.setLayoutParams(params);

				findViewById(R.id.yougou_message_close_btn)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								yougou_message.setVisibility(View.GONE);
							}
						});

			} else {
				browser_title.setText("团购详情");
			}
		} else {
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);// 宽高
			LinearLayout web_view = (LinearLayout) findViewById(R.id.web_view);
			web_view.setLayoutParams(imageParams);
			top.setVisibility(View.GONE);
		}

		// The "add_cart" extra marks the cart page: its value becomes the top title, the cart icon
		// and the product bar are hidden and the cart view is shown. This runs after product mode,
		// so it overrides the bar visibility set there.
		if (add_cart != null) {
			ImageView youxuan_shopping_detail = (ImageView) findViewById(R.id.youxuan_shopping_detail);
			youxuan_shopping_detail.setVisibility(View.GONE);
			TextView youxuan_top_title = (TextView) findViewById(R.id.youxuan_top_title);
			youxuan_top_title.setText(add_cart + "");
			youxuan_top.setVisibility(View.VISIBLE);
			webview_back_btn.setVisibility(View.GONE);
			LinearLayout cart_view = (LinearLayout) findViewById(R.id.cart_view);
			cart_view.setVisibility(View.VISIBLE);
			youxuan_bottom_bar.setVisibility(View.GONE);
		}

		String go_detail_web = intent.getStringExtra("go_detail_web");
		if (go_detail_web != null) {
			if (go_detail_web.equals("1")) {
				bottom_bar.setVisibility(View.GONE);

			}
		}

		if (title_value != null) {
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

		String toastText = intent.getStringExtra(PARAM_NAME_TOAST);
		if (toastText != null && !"".equals(toastText)) {
			TextToast.show(this, toastText);
		}

		// The URL extra wins; mPushUrl is the fallback when the activity was opened from a push
		// message.
		String url = intent.getStringExtra(PARAM_NAME_URL);

		if (url == null) {
			url = mPushUrl;
		}
		if (url.contains("/at/phone/match")) {

			match = true;
		}

		mWebview = (WebView) findViewById(R.id.browser_webview);
		if (image == true) {

			// In image mode any press whose finger-up Y equals its finger-down Y closes the
			// activity, horizontal movement included, while a vertical drag scrolls; returning
			// false lets the WebView still handle every event.
			mWebview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// 当手指点击到WebVies的时候。
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						y = event.getY();

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {

					}
					if (event.getAction() == (MotionEvent.ACTION_UP)) {

						float rangeY = event.getY() - y;

						if (rangeY == 0) {
							finish();
						}

						// 手指离开屏幕
					}
					return false;
				}
			});

		} else if (image == false) {
			mWebview.getSettings().setBuiltInZoomControls(true);
			mWebview.getSettings().setSupportZoom(true);
			mWebview.getSettings().setUseWideViewPort(true);
			mWebview.getSettings().setJavaScriptEnabled(true);

		}
		// Each override only calls the superclass, so the page title and progress are not shown
		// anywhere.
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

			// Tests the clicked URL against the intercept rules in order. A rule that returns true
			// stops the load and consumes the click. The clipboard and share rules fall through,
			// so the WebView still loads those links unless a later rule matches. The final false
			// lets the WebView load the URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("点击:", url);
				if (match) {
					Log.e("match:", url);
					Uri uri = Uri.parse(url);
					// On the match page only item links with a gid open the native product detail;
					// other links load normally.
					if (url.startsWith("http://m.shop.example/item?")) {

						String gid = uri
								.getQueryParameter("gid");

						Intent intent = new Intent(Browser.this,
								ScrollViewContainerActivity.class);
						intent.putExtra(
								ScrollViewContainerActivity.PARAM_NAME_GID,
								gid);

						startActivity(intent);
						view.stopLoading();
						return true;
					}

				}
				// The "zhaodaan" query value is copied to the clipboard; a notice appears 8
				// seconds later and hides after 5 more, and the link itself still loads.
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
							}, 1000 * 5);
						}
					}, 1000 * 8);

				}
				// 拦截广告图片url
				if (guanggao != null
						&& (guanggao.equals("guanggao") && url.contains("?gid="))) {
					Uri uri = Uri.parse(url);

					String gid = uri
							.getQueryParameter("gid");

					Intent intent = new Intent(Browser.this,
							ScrollViewContainerActivity.class);
					intent.putExtra(
							ScrollViewContainerActivity.PARAM_NAME_GID, gid);

					startActivity(intent);
					view.stopLoading();
					return true;
				}

				// In-page share link: "share" picks the target, "con" is the text and "url" the
				// shared page; con and returl live in fields because the Weibo path finishes later
				// in onActivityResult.
				if (url.contains("at/mgold/fx?share=")) {
					api = WXAPIFactory.createWXAPI(Browser.this, APP_ID, false);
					api.registerApp(APP_ID);
					Uri uri = Uri.parse(url);
					String shareto = uri.getQueryParameter("share");
					con = uri.getQueryParameter("con");
					returl = uri.getQueryParameter("url");

					// Weibo first goes through the authorisation screen with request code 7; the
					// upload happens in onActivityResult once it returns with
					// ThirdWeb.weibo_result set.
					if (shareto.equals("sina")) {
						ThirdWeb.loginFlag = 2;
						Intent intent = new Intent(Browser.this, ThirdWeb.class);
						BrowserFlag = true;
						startActivityForResult(intent, 7);
					}

					// WeChat gets a timeline post of returl, with con as title and description and
					// the app icon as the thumbnail.
					if (shareto.equals("weixin")) {

						isWeiXin = true;
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = returl;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = con;
						msg.description = con;

						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon);

						msg.thumbData = BitmapUtil.getBitmapBytes(bmp, false);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}
				}
				// Opens the More activity in place of loading the link.
				if (url.contains("fav&setting")) {
					Log.e("拦截设置:", url);

					Intent intent = new Intent(Browser.this, More.class);
					startActivity(intent);
					view.stopLoading();
					return true;
				}

				// The same favourite toggle as the star button, triggered by a link in the page.
				if (url.contains("/shop/addfav")) {
					if (isNotFav) {
						Cache.addFav(gid, jsonString);
						boolean notFav = Cache.isNotFav(gid);
						if (notFav) {
							TextToast.show(Browser.this, "收藏失败");
						} else {
							TextToast.show(Browser.this, "收藏成功");
							webview_shoucang_btn
									.setImageResource(R.drawable.web_soucang02);
							isNotFav = false;
						}
					} else {
						Cache.deleteFav(gid);
						boolean notFav = Cache.isNotFav(gid);
						if (notFav) {
							TextToast.show(Browser.this, "取消收藏成功");
							webview_shoucang_btn
									.setImageResource(R.drawable.web_soucang01);
							isNotFav = true;
						} else {
							TextToast.show(Browser.this, "取消收藏失败");
						}
					}
					view.stopLoading();
					return true;
				}

				// share_layout is assigned only in share(), so in other layouts this link is
				// consumed without showing anything.
				if (url.contains("/shop/doshare")) {
					// 只有优选商品页（browser1）带分享面板
					if (share_layout != null) {
						share_layout.setVisibility(View.VISIBLE);
					}
					view.stopLoading();
					return true;
				}

				// Opens the dialer with a fixed number in place of loading the link.
				if (url.contains("phonelink")) {
					Uri telUri = Uri.parse("tel:01000000000");
					Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
					startActivity(intent);
					view.stopLoading();
					return true;
				}

				// Category links open the native related-products list; everything after the
				// prefix becomes the category id, so a link ending in "/category/12" gives "12",
				// with "all" as the c extra.
				if (url.contains("http://m.shop.example/category/")) {
					Log.e("触屏分类:", url);
					String cid = url.substring("http://m.shop.example/category/".length());

					Intent intent = new Intent(Browser.this,
							RelatedProductsActivity.class);
					intent.putExtra("cid", cid + "");
					intent.putExtra("c", "all");
					
					startActivity(intent);
					view.stopLoading();
					return true;
					
				} else {
					Log.e("uuuuuuuuuuuuuuuuuu:", url);
				}

				return false;
			}

			// The loading overlay is shown when each page starts and hidden when it finishes.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
		});

		Log.e(TAG + " [URL]", url);
		mWebview.loadUrl(url);
		// File downloads are handled only outside the match page; the listener saves the file to
		// external storage and then opens it.
		if (match == false) {
			mWebview.setDownloadListener(new MyWebViewDownLoadListener());
		}
		// The previous, next and refresh buttons come in two sets, one on the generic bar and one
		// on the "zero" bar, and both sets share the same handlers.
		findViewById(R.id.buy_webview_previous_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goPreviousWeb();
					}
				});

		findViewById(R.id.zero_previous_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goPreviousWeb();
					}
				});

		findViewById(R.id.buy_webview_next_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goNextWeb();
					}
				});

		findViewById(R.id.zero_next_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goNextWeb();
					}
				});

		findViewById(R.id.buy_webview_refresh_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebview.reload();
					}
				});

		findViewById(R.id.zero_refresh_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebview.reload();
					}
				});

		findViewById(R.id.zero_goto_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Browser.this.finish();
					}
				});

		findViewById(R.id.webview_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Browser.this.finish();
					}
				});
	}

	// Wires the share panel: it registers the WeChat API, lets a tap on the panel or on the cancel
	// icon hide it, and gives each target a handler that hides the panel first.
	private void share() {

		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);

		share_layout = (RelativeLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
			}

		});

		ImageView share_quxiao = (ImageView) findViewById(R.id.share_quxiao);
		share_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
			}

		});
		sina_img = (ImageView) findViewById(R.id.sina_img);
		qqfriend_img = (ImageView) findViewById(R.id.qqweibo_img);
		weixin_img = (ImageView) findViewById(R.id.weixin_img);
		quan_img = (ImageView) findViewById(R.id.quan_img);
		qq_img = (ImageView) findViewById(R.id.qq_img);
		copy_img = (ImageView) findViewById(R.id.copy_img);

		sina_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
				shareOnSina(share_title, weixinbitmap, 0);
			}
		});

		// Sends a QQ share through doShareToQQ, with the title, buy URL, product image URL and app
		// name in the bundle.
		qqfriend_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);

				Bundle params = new Bundle();
				params.putString("title", share_title);
				params.putString("targetUrl",
						eg.getBuy_url());
				params.putString("imageUrl", share_pic_url);
				params.putString("appName", "爱团");
				params.putInt("req_type", shareType);
				// 分享时隐藏分享到QZone按钮
				params.putInt("cflag", 2);
				doShareToQQ(params);
			}
		});

		// WeChat chat share of the item page built from gid, with weixinbitmap as the thumbnail.
		weixin_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);

				String url = "http://m.shop.example/item?gid=" + gid;
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "分享个优惠商品给你";
				msg.description = share_title;
				msg.thumbData = BitmapUtil.getBitmapBytes(weixinbitmap, false);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		});

		// Same as the chat share, but it targets the WeChat timeline scene.
		quan_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);

				String url = "http://m.shop.example/item?gid=" + gid;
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

		// Qzone share: the image URL goes in as a one-element list, and doShareToQzone sends it
		// from a worker thread.
		qq_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);

				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", share_title);
				params.putString("targetUrl",
						eg.getBuy_url());

				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(share_pic_url);
				params.putStringArrayList("imageUrl",
						imageUrls);

				doShareToQzone(params);
			}
		});

		// Copies a web link built from gid, which differs from the item link used for WeChat.
		copy_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);

				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText("http://www.shop.example/tuan/" + gid);

				TextToast.show(Browser.this, "已复制到剪切板");
			}
		});
	}

	// Hands the text and image to the Weibo helper singleton together with this activity.
	public void shareOnSina(String content, Bitmap b, int mHandlerWhat) {
		MZSinaWeiBoUtil.getInstance().shareOnSina(this, content, b);
	}

	// Routes activity results. In product mode only, QQ share results go to the Tencent SDK. A
	// successful LOGIN_CODE login opens the cart. A returning Weibo authorisation (request code 7)
	// with ThirdWeb.weibo_result set starts both the share screen and a background upload.
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (pro_type != null) {
			if (pro_type.equals("1")) {
				// Qzone share result
				if (requestCode == 10104
						&& resultCode == Activity.RESULT_OK) {
					Tencent.handleResultData(data, qZoneShareListener);
				}
				// QQ share result
				if (requestCode == 10103
						&& resultCode == Activity.RESULT_OK) {
					Tencent.handleResultData(data, qZoneShareListener);
				}
			}

		}

		switch (requestCode) {
		case LOGIN_CODE:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(Browser.this, Browser02.class);				
				intent.putExtra(Browser.PARAM_NAME_URL, Constant.cartUrl);
				intent.putExtra(Browser.PARAM_NAME_TITLE, "购物车");
				startActivity(intent);

			}
			break;
		}

		if (requestCode == 7 && ThirdWeb.weibo_result) {
			Intent intent = new Intent(this, Share.class);
			intent.putExtra("shareTo", Share.WEIBO_parameter);
			intent.putExtra("share_title", share_title);
			intent.putExtra("share_pic_url", share_pic_url);
			startActivity(intent);
		}

		if (requestCode == 7 && ThirdWeb.weibo_result) {
			// Uploads con followed by returl to Weibo with the stored token off the main thread; a
			// non-empty reply counts as success, which the page is told about by loading the
			// result URL with returl and type sina.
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
						TextToast.show(Browser.this, "分享成功");
						mWebview.loadUrl("http://www.shop.example/at/mgold/thridshare?result="
								+ isSuccess + "&url=" + returl + "&type=sina");
					} else {
						TextToast.show(Browser.this, "分享失败");
						isSuccess = "0";
					}
				}
			}.execute();
		}

	}

	// Moves through the WebView history; at either end a toast says there is no further page.
	private void goNextWeb() {
		if (mWebview.canGoForward()) {
			mWebview.goForward();
		} else {
			Toast.makeText(this, "这已经是最后一页", Toast.LENGTH_SHORT).show();
		}
	}

	private void goPreviousWeb() {
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			Toast.makeText(this, "这已经是第一页", Toast.LENGTH_SHORT).show();
		}
	}

	// 微信分享
	private String buildTransaction(final String type) {
		// Tags a WeChat request with its type followed by the current time in milliseconds, such
		// as "webpage" plus the millisecond count; a null type gives just the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// The back key steps back in the page history when it can; otherwise the default handling
	// runs.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isBackStep = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL
				&& mWebview.canGoBack()) {
			mWebview.goBack();
			isBackStep = true;
		} else {
			isBackStep = super.onKeyDown(keyCode, event);
		}

		return isBackStep;
	}

	// Copies the stream to a file under external storage in 2048-byte chunks. A name that resolves
	// outside that directory is logged and skipped, an unmounted card throws, and write errors
	// reach the caller. The input stream is left for the caller to close.
	public void writeToSDCard(String fileName, InputStream input) throws IOException {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			File file = new File(sdcardDir, fileName);
			if (!isInDirectory(sdcardDir, file)) {
				Log.e("tag", "Invalid file name.");
				return;
			}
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

	// Canonical-path prefix test: the added separator makes "/sdcard" reject "/sdcard2/x", and
	// resolving ".." makes "a/../../x" fail as well; a path that cannot be resolved counts as
	// outside.
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// Creates and shows the spinner only when none exists; its dismiss listener clears mDialog so
	// a later download can show a new one.
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(Browser.this);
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

	// Dismisses and clears the field; the dismiss listener also nulls it, so a second call does
	// nothing.
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	// Builds a view intent from a file URI and the MIME type taken from the file's extension,
	// flagged to start in a new task.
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

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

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

	// Downloads the file named by the last URL segment into external storage and returns that
	// name, or null for a name outside the directory, a non-200 reply or any error; onPostExecute
	// then either shows an error toast or opens the file.
	private class DownloaderTask extends AsyncTask<String, Void, String> {

		public DownloaderTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// The name is everything after the last slash, URL-decoded, so a link ending in
			// "files/a%20b.pdf" gives "a b.pdf"; any query string stays part of the name.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			fileName = URLDecoder.decode(fileName);
			File sdcardDir = Environment.getExternalStorageDirectory();
			File file = new File(sdcardDir, fileName);
			if (!isInDirectory(sdcardDir, file)) {
				Log.e("tag", "Invalid file name.");
				fileName = null;
			} else if (file.exists()) {
				Log.e("tag", "The file has already exists.");
			} else {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = null;
					InputStream input = null;
					if (HttpStatus.SC_OK == response.getStatusLine()
							.getStatusCode()) {
						entity = response.getEntity();
						input = entity.getContent();
						writeToSDCard(fileName, input);
						if (input != null) {
							input.close();
						}
						input = null;
					} else {
						fileName = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 删除写了一半的文件，免得下次当作已下载的打开
					file.delete();
					fileName = null;
				}
			}
			return fileName;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == null) {
				Toast.makeText(Browser.this, "连接错误！请稍后再试！",
						Toast.LENGTH_LONG).show();
			} else {
				File sdcardDir = Environment.getExternalStorageDirectory();
				File file = new File(sdcardDir, result);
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
	}

	// Starts a DownloaderTask for each download the page asks for while external storage is
	// mounted; the user agent, content disposition, MIME type and length are not used.
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(Browser.this, "没有找到SD卡。", Toast.LENGTH_LONG)
						.show();
			} else {
				DownloaderTask task = new DownloaderTask();
				task.execute(url);
			}
		}
	}

	// Push URL from onCreate, with the sync-login prefix when a user is logged in; used as the
	// start URL when no URL extra is given.
	private String mPushUrl;
	
    // Shared callback for QQ and Qzone shares and for results passed to Tencent.handleResultData;
    // every callback is empty, so outcomes are not reported.
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {

        }

    };

    // Creates the shared Tencent instance if needed, then calls shareToQzone on a new thread
    // rather than the UI thread.
    private void doShareToQzone(Bundle params) {
        if (null == mTencent) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        final Activity browser = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
               mTencent.shareToQzone(browser, params, qZoneShareListener);
            }
        }).start();
    }

    // Creates the Tencent instance the same way, but calls shareToQQ on the calling thread.
    private void doShareToQQ(Bundle params) {
        if (null == mTencent) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        mTencent.shareToQQ(this, params, qZoneShareListener);
    }
}
