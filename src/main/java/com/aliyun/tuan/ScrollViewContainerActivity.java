/*
 * Shows a deal's detail screen for one product id (gid), which comes from an intent extra or, when
 * present, from a push message's content. onCreate wires the views and then calls load(), whose
 * async callback parses the item JSON into a DetailEntity, fills the labels and picture strip,
 * loads the deal page into the WebView and downloads the first picture for sharing. share() wires
 * a share panel whose targets read fields (de, share_title, share_pic_url, weixinbitmap) that only
 * that callback fills. Favourites are kept through Cache keyed by gid, and hit-count requests go
 * out when the screen opens and when the buy path opens the browser.
 */
package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.HersAgent;

import com.aliyun.tuan.entity.DetailEntity;
import com.aliyun.tuan.util.Cache;
import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.util.MZSinaWeiBoUtil;
import com.aliyun.tuan.util.StatusUtil;
import com.aliyun.tuan.util.TextToast;
import com.aliyun.tuan.util.Util;
import com.aliyun.tuan.view.DetailImage;
import com.aliyun.tuan.view.ScrollViewContainer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScrollViewContainerActivity extends BaseActivity {
	private ScrollViewContainer view;

	/**
	 * Intent extra key under which callers pass the product gid to this screen.
	 */
	public static String PARAM_NAME_GID = "param_name_gid";

	private WebView mWebview;
	private LinearLayout images;
	private TextView fav_but;
	private LinearLayout loading;

	private RelativeLayout share_layout;

	private ImageView sina_img;
	private ImageView qqfriend_img;
	private ImageView weixin_img;
	private ImageView quan_img;
	private ImageView qq_img;
	private ImageView copy_img;

	/**
	 * Read only by the first-buy confirm button; nothing in this class sets it to true, so
	 * confirming always goes on to the Browser screen.
	 */
	private boolean iswenhao = false;
	/**
	 * Created and registered anew on each tap of the share button; both WeChat targets use it, and
	 * their listeners are attached in that same tap, so it is set before either runs.
	 */
	private IWXAPI api;

	/**
	 * The sharetype argument is not used; bitpic is null until the share picture has downloaded.
	 */
	public void shareOnSina(String sharWords, Bitmap bitpic, int sharetype) {
		MZSinaWeiBoUtil.getInstance().shareOnSina(this, sharWords, bitpic);
	}

	private String gid;

	/**
	 * Null until load()'s callback has parsed the detail JSON; the buy paths and the QQ and Qzone
	 * shares read it.
	 */
	private DetailEntity de;

	/**
	 * Raw detail JSON stored by Cache.addFav; it stays null if the favourite button is tapped
	 * before the detail arrives.
	 */
	private String favContent;

	/**
	 * Guide overlay for a first purchase; its empty click listener takes taps so they do not reach
	 * the views behind it.
	 */
	private LinearLayout first_buy_yindao;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollviewcontainer);

		view = (ScrollViewContainer) findViewById(R.id.scroll_view_container);

		Intent intent = getIntent();
		gid = intent.getStringExtra(ScrollViewContainerActivity.PARAM_NAME_GID);
		MiPushMessage im = (MiPushMessage) intent
				.getSerializableExtra("key_message");
		// A push message's content replaces any gid passed in the extra.
		if (im != null) {
			Log.e("MiPushMessage", "--" + im.toString());
			gid = im.getContent();
		}
		Log.e("-------------gid----------", gid + "--");
		images = (LinearLayout) findViewById(R.id.detail_images);
		images.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				view.down();

			}
		});
		fav_but = (TextView) findViewById(R.id.fav_but);
		// The favourite state is read from Cache once here; fav02 marks a favourited item and
		// fav01 is what un-favouriting puts back.
		isNotFav = Cache.isNotFav(gid);
		if (!isNotFav) {
			fav_but.setBackgroundResource(R.drawable.fav02);
		}
		fav_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The branch follows isNotFav. The flag and icon flip only when the Cache.isNotFav
				// re-check after the change lands in the expected branch; otherwise the state is
				// kept and the failure toast is shown.
				if (isNotFav) {
					HersAgent.onEvent(getUid(), "2",
							"new_aituan_collection");
					Cache.addFav(gid, favContent);
					if (Cache.isNotFav(gid)) {
						TextToast.show(ScrollViewContainerActivity.this, "收藏失败");
					} else {
						TextToast.show(ScrollViewContainerActivity.this, "收藏成功");
						fav_but.setBackgroundResource(R.drawable.fav02);
						isNotFav = false;
					}

				} else {
					HersAgent.onEvent(getUid(), "2",
							"new_aituan_deleteCollection");
					Cache.deleteFav(gid);
					if (Cache.isNotFav(gid)) {
						TextToast.show(ScrollViewContainerActivity.this, "取消收藏成功");
						fav_but.setBackgroundResource(R.drawable.fav01);
						isNotFav = true;
					} else {
						TextToast.show(ScrollViewContainerActivity.this, "取消收藏失败");
					}
				}
			}
		});

		mWebview = (WebView) findViewById(R.id.browser_webview);
		// JavaScript, zoom and wide viewport let the deal's mobile page render as a full web page
		// inside the detail screen.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setUseWideViewPort(true);
		loading = (LinearLayout) findViewById(R.id.browser_loading);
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
			// 打开网页时不调用系统浏览器， 而是在本WebView中显示
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading overlay follows each page load: it is shown when a page starts and
				// hidden when it finishes.
				loading.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);

			}

		});
		// load() only starts a request, so share targets tapped before its callback see the
		// defaults: share_title "", share_pic_url "" and a null weixinbitmap.
		load();
		share();

		// View hit (hits_type=1) sent once per screen open; the response is ignored and a random
		// UUID serves as the request key. The buy path sends hits_type=2.
		JsonDataAsyncTask.getInstance().get(
				new JsonDataAsyncTaskCallback() {

					@Override
					public void jsonDataAsyncTaskFinish(String content,
							String key) {

					}
				}, "http://www.deals.example/at/mobile_new/update_hits?product_id=" + Uri.encode(gid)
						+ "&product_type=0&hits_type=1&source=android", null,
				UUID.randomUUID().toString());

		findViewById(R.id.shopping_detail).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ScrollViewContainerActivity.this, Browser02.class);
						intent.putExtra("param_name_url",
								Constant.cartUrl);
						intent.putExtra("param_name_title", "购物车");
						startActivity(intent);
					}
				});
		findViewById(R.id.daily_top_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When this is the only activity in BaseActivity's map, back opens Daily
						// without finishing this one; otherwise it just finishes.
						if (BaseActivity.getActivityMap().size() == 1) {
							Intent intent = new Intent(
									ScrollViewContainerActivity.this, Daily.class);
							startActivity(intent);
						} else {
							finish();
						}
					}
				});
		first_buy_yindao = (LinearLayout) findViewById(R.id.first_buy_yindao);
		first_buy_yindao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// The overlay is only made visible from the buy listener, which load()'s callback attaches
		// after de is set, so de is non-null here; the extras match the normal buy path.
		findViewById(R.id.first_buy_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						first_buy_yindao.setVisibility(View.GONE);
						if (!iswenhao) {
							Intent intent = new Intent(
									ScrollViewContainerActivity.this, Browser.class);
							intent.putExtra("param_name_url",
									de.getBuy_url());
							intent.putExtra("param_price",
									"￥" + de.getProduct_active_price());
							intent.putExtra("param_prig_price", "￥"
									+ de.getProduct_price());
							intent.putExtra("istaobao", de.getProduct_is_taobao());
							startActivity(intent);
						}

					}
				});

	}

	/**
	 * Shows the loading state, fetches item_new for gid and fills the screen in the callback;
	 * loadHide() runs after the callback whether or not parsing succeeded.
	 */
	private void load() {
		loadShow();

		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {

				// With null content nothing is filled; loadHide() runs either way.
				if (content != null) {

					try {
						favContent = content;
						JSONObject json = new JSONObject(content);
						// Any exception from here on is caught below and skips the rest of the
						// filling, including the WebView load and the share picture.
						de = new DetailEntity(json);
						JSONArray pics = de.getPicsArray();
						if (pics != null) {
							// Each picture gets its index, the whole array and the gid, and is
							// appended in array order to the strip that scrolls the container down
							// when tapped.
							for (int i = 0; i < pics.length(); i++) {
								DetailImage di = new DetailImage(
										ScrollViewContainerActivity.this, pics
												.getJSONObject(i), i, pics,
										gid);
								// Kept in detailImageList; nothing else in this class reads that
								// list.
								detailImageList.add(di);
								images.addView(di);
							}
						}

						Button detail_baoyou_icon = (Button) findViewById(R.id.detail_baoyou_icon);
						// Only "1" and "2" change the icon. Any other value, null among them,
						// leaves its layout visibility.
						if ("1".equals(de.getIs_baoyou())) {

							detail_baoyou_icon.setVisibility(View.VISIBLE);

						}
						if ("2".equals(de.getIs_baoyou())) {

							detail_baoyou_icon.setVisibility(View.GONE);

						}

						TextView title = (TextView) findViewById(R.id.detail_title);
						title.setText(de.getProduct_group_title());
						TextView price = (TextView) findViewById(R.id.detail_price);
						// An active price of 19.9 shows as "￥19.9"; the same text goes to
						// aituan_price below.
						price.setText("￥" + de.getProduct_active_price());
						TextView discount = (TextView) findViewById(R.id.detail_discount);
						// A rebate of 3.5 shows as "3.5折".
						discount.setText(de.getRebate() + "折");
						TextView orig_price = (TextView) findViewById(R.id.detail_orig_price);
						orig_price.setText(" 原价：" + de.getProduct_price() + " ");
						// setFlags replaces the paint's whole flag set with the strike-through
						// flag, which crosses out the original price.
						orig_price.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						TextView buy_count = (TextView) findViewById(R.id.detail_buy_count);
						buy_count.setText("销量:  "
								+ de.getProduct_payed_num() + "件");
						TextView aituan_price = (TextView) findViewById(R.id.aituan_price);
						aituan_price.setText("￥"
								+ de.getProduct_active_price());
						ImageView tuangou_over = (ImageView) findViewById(R.id.tuangou_over);
						// A cancelled deal ("1") shows the over image and gets no click listener,
						// so buying is not offered; any other value attaches the buy flow.
						if ("1".equals(de.getProduct_is_cancel())) {
							tuangou_over
									.setImageResource(R.drawable.tuangou_over);
						} else {
							tuangou_over
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											MobclickAgent
													.onEvent(
															ScrollViewContainerActivity.this,
															"new_aituan_buy");
											HersAgent
													.onEvent(getUid(), "2",
															"new_aituan_buy");
											// isFirstBuy returns a string compared with "true". On
											// a first buy the guide overlay is shown and its
											// confirm button opens the Browser, and that path
											// sends no hits_type=2 request.
											if ("true"
													.equals(StatusUtil
															.isFirstBuy())) {
												first_buy_yindao
														.setVisibility(View.VISIBLE);
											} else {

												Intent intent = new Intent(
														ScrollViewContainerActivity.this,
														Browser.class);
												intent.putExtra(
														"param_name_url",
														de.getBuy_url());
												intent.putExtra(
														"param_price",
														"￥"
																+ de.getProduct_active_price());
												intent.putExtra(
														"param_prig_price",
														"￥"
																+ de.getProduct_price());
												intent.putExtra("istaobao",
														de.getProduct_is_taobao());
												startActivity(intent);

												JsonDataAsyncTask
														.getInstance()
														.get(new JsonDataAsyncTaskCallback() {

															@Override
															public void jsonDataAsyncTaskFinish(
																	String content,
																	String key) {

															}
														},
																"http://www.deals.example/at/mobile_new/update_hits?product_id="
																		+ Uri.encode(gid)
																		+ "&product_type=0&hits_type=2&source=android",
																null,
																UUID.randomUUID()
																		.toString());

											}

										}
									});
						}
						// The WebView shows the deal's mobile page, with the wirelessApp and
						// hidden query flags appended.
						mWebview.loadUrl("http://m.deals.example/tuan/" + Uri.encode(gid)
								+ "?wirelessApp&hidden");
						// The shop section is hidden when the seller id is null, empty or "0".
						if (de.getSeller_id() == null
								|| "".equals(de.getSeller_id())
								|| "0".equals(de.getSeller_id())) {
							LinearLayout detail_shop = (LinearLayout) findViewById(R.id.detail_shop);
							detail_shop.setVisibility(View.GONE);
						}
						// Used by the Weibo, QQ, Qzone and WeChat shares; for example title "Tea"
						// and url "u" give "Tea u".
						share_title = de.getProduct_group_title() + " "
								+ de.getUrl();
						if (de.getPics() != null
								&& de.getPicsArray().length() > 0) {
							// The first picture's "big" URL; if that key is missing getString
							// throws, the catch below takes it, and the share image is not
							// fetched.
							share_pic_url = de.getPicsArray().optJSONObject(0)
									.getString("big");
						}
						// The download result becomes the WeChat thumbnail and Weibo image and is
						// also written to Constant.shareingFile; on a null bitmap weixinbitmap
						// keeps its earlier value.
						ImageAsyncTask.getInstance().execute(
								new ImageAsyncTaskCallback() {

									@Override
									public void imageAsyncTaskFinish(String key,
											Bitmap bitmap) {
										if (bitmap != null) {
											weixinbitmap = bitmap;
											Util.savePicToLocal(weixinbitmap,
													Constant.shareingFile);
										}
									}
								}, share_pic_url, UUID.randomUUID().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				loadHide();
			}
		}, "http://www.deals.example/at/mobile/item_new?gid=" + Uri.encode(gid), null, UUID.randomUUID().toString());

	}

	private String share_title = "";
	private Bitmap weixinbitmap;
	private ImageView quxiao;

	/**
	 * Wires the share panel; the six targets get their listeners only inside the share button's
	 * click, so none responds before that button is pressed once.
	 */
	private void share() {

		share_layout = (RelativeLayout) findViewById(R.id.share_layout);
		// Tapping the panel backdrop or the cancel image closes the panel without sharing.
		share_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
			}
		});
		quxiao = (ImageView) findViewById(R.id.share_quxiao);
		quxiao.setOnClickListener(new OnClickListener() {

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

		this.findViewById(R.id.shareButt).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Registering the app with WeChat must come before api.sendReq in the
						// WeChat targets.
						api = WXAPIFactory.createWXAPI(
								ScrollViewContainerActivity.this, APP_ID, false);
						api.registerApp(APP_ID);
						HersAgent.onEvent(getUid(), "2",
								"new_aituan_share");
						share_layout.setVisibility(View.VISIBLE);
						sina_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								share_layout.setVisibility(View.GONE);

								shareOnSina(share_title, weixinbitmap, 0);

							}
						});
						qqfriend_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								share_layout.setVisibility(View.GONE);
								// Until the detail arrives there is no link to share.
								if (de == null) {
									return;
								}
								// shareType stays 1 in this class, so title and targetUrl are
								// always added.
								Bundle params = new Bundle();
								// type 5 is an image-only share, which carries no title or link
								if (shareType != 5) {
									params.putString("title",
											share_title);
									params.putString(
											"targetUrl",
											de.getUrl());
								}
								params.putString("imageUrl",
										share_pic_url);
								params.putString("appName",
										"惠购");
								params.putInt("req_type",
										shareType);
								params.putInt("cflag", 2);
								doShareToQQ(params);

							}
						});
						weixin_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								share_layout.setVisibility(View.GONE);
								// The WeChat link is built from gid rather than de, so it works
								// before the detail loads, but the thumbnail comes from
								// weixinbitmap, which may still be null.
								String url = "http://m.deals.example/item?gid="
										+ Uri.encode(gid);
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = url;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = "分享个优惠商品给你";
								msg.description = share_title;
								msg.thumbData = BitmapUtil.getBitmapBytes(
										weixinbitmap, false);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The transaction id is "webpage" followed by the current time in
								// milliseconds.
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);

							}
						});

						quan_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								share_layout.setVisibility(View.GONE);
								String url = "http://m.deals.example/item?gid="
										+ Uri.encode(gid);
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = url;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = "分享个优惠商品给你";
								msg.description = share_title;
								msg.thumbData = BitmapUtil.getBitmapBytes(
										weixinbitmap, false);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// Same message as the session share above; only the scene differs,
								// posting to the timeline instead of a chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							}
						});
						qq_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								share_layout.setVisibility(View.GONE);
								if (de == null) {
									return;
								}
								Bundle params = new Bundle();
								// Qzone takes a list of image URLs; here it holds the one share
								// picture.
								params.putInt("req_type",
										1);
								params.putString(
										"title",
										share_title);
								params.putString("targetUrl",
										de.getUrl());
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
							public void onClick(View v) {
								share_layout.setVisibility(View.GONE);

								// Copies the www deal link for gid, which differs from the m.deals
								// item link sent to WeChat.
								ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText("http://www.deals.example/tuan/"
										+ Uri.encode(gid));

								TextToast.show(ScrollViewContainerActivity.this, "已复制到剪切板");
							}
						});
					}
				});

	}

	private String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Passed to every QQ and Qzone share and to handleResultData; its callbacks are empty, so
	 * share outcomes are consumed without any response.
	 */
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
	/**
	 * Created lazily by whichever QQ or Qzone share runs first and reused afterwards.
	 */
	Tencent mTencent;
	private int shareType = 1;
	private String share_pic_url = "";

	/**
	 * The Qzone share is started on a new background thread, whereas doShareToQQ calls shareToQQ
	 * on the caller's thread.
	 */
	private void doShareToQzone(final Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		final ScrollViewContainerActivity activity = this;
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, qZoneShareListener);
			}
		}).start();
	}

	private void doShareToQQ(final Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		mTencent.shareToQQ(this, params, qZoneShareListener);
	}

	/**
	 * True means the gid is not a favourite; it flips only after Cache confirms the add or delete.
	 */
	private boolean isNotFav = true;

	private List<DetailImage> detailImageList = new ArrayList<DetailImage>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// results of the QQ and Qzone share screens
		if (requestCode == 10104
				&& resultCode == RESULT_OK) {
			Tencent.handleResultData(data, qZoneShareListener);
		}

		// Both request codes are passed in the same way to the shared listener.
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			Tencent.handleResultData(data, qZoneShareListener);
		}
		// For request code 7, opens Share for Weibo when ThirdWeb.weibo_result is set, passing the
		// current title and picture URL; resultCode is not checked.
		if (requestCode == 7
				&& ThirdWeb.weibo_result) {
			Intent intent = new Intent(ScrollViewContainerActivity.this,
					Share.class);
			intent.putExtra("shareTo", Share.WEIBO_parameter);
			intent.putExtra("share_title", share_title);
			intent.putExtra("share_pic_url", share_pic_url);
			startActivity(intent);
		}
	}

	private String buildTransaction(final String type) {
		// With a null type only the millisecond time is returned.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Static, and reassigned on every getUid call.
	 */
	private static TelephonyManager telephonyManager = null;

	/**
	 * Device id used as the uid for HersAgent events. When the phone type is NONE it returns
	 * "11223344", as it does when getDeviceId gives none; otherwise the device id.
	 */
	public String getUid() {
		String device_id = "11223344";

		telephonyManager = (TelephonyManager) getSystemService((Context.TELEPHONY_SERVICE));
		int phonetype = telephonyManager.getPhoneType();
		if (phonetype == TelephonyManager.PHONE_TYPE_NONE) {
			Log.e("telephonyManager", "is Tablet!");
		} else {
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				device_id = telephonyManager.getDeviceId();
			}
			Log.e("--imei", device_id);
			Log.e("-telephonyManager--", "is phone!");
		}
		return device_id;
	}
}
