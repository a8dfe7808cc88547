/*
 * Lets the user edit text and send it to the target chosen by "shareTo". Sina Weibo posts run
 * WeiboUtil.upload2 on an AsyncTask with the token ThirdWeb stored. Tencent Weibo posts go through
 * JsonDataAsyncTask with QqWeb's static OAuth, and QQ uses the Tencent SDK with a token and openid
 * from the extras. Every path ends in done or, on a QQ cancel, the same cleanup, which hides the
 * loading dialog and clears sending so the user can try again. Only success closes the screen.
 */
package com.aliyun.tuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 分享编辑页：extra "shareTo" 选择新浪微博、腾讯微博或QQ，"share_title" 为内容，"share_pic_url" 为图片。
 */
public class Share extends BaseActivity {

	/**
	 * Values of the shareTo extra; any value other than 2 or 3, including a missing extra, falls
	 * back to Sina Weibo.
	 */
	public static final int WEIBO_parameter = 1;
	public static final int QQWEIBO_parameter = 2;
	public static final int QQ_parameter = 3;

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private int shareTo;

	private String picUrl;

	private EditText content;

	/**
	 * True while a send is in progress, so repeated taps on share don't post twice. It is cleared
	 * only by done or the QQ cancel path.
	 */
	private boolean sending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		Intent intent = getIntent();
		shareTo = intent.getIntExtra("shareTo", WEIBO_parameter);
		picUrl = intent.getStringExtra("share_pic_url");
		content = (EditText) findViewById(R.id.share_content);
		content.setText(intent.getStringExtra("share_title"));

		final ImageView pic = (ImageView) findViewById(R.id.share_pic);
		if (!TextUtils.isEmpty(picUrl)) {
			ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
				@Override
				public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
					if (bitmap != null) {
						pic.setImageBitmap(bitmap);
					}
				}
			}, picUrl, UUID.randomUUID().toString());
		}

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share() {
		String text = content.getText().toString().trim();
		// The trimmed text is what gets sent, so input of only spaces is refused before sending is
		// set.
		if (text.length() == 0) {
			Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sending) {
			return;
		}
		sending = true;
		loadShow("分享中");
		if (shareTo == QQWEIBO_parameter) {
			shareToQQWeibo(text);
		} else if (shareTo == QQ_parameter) {
			shareToQQ(text);
		} else {
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Runs off the main thread; onPostExecute treats a null or empty reply as
					// failure.
					return WeiboUtil.upload2(params[0], WeiboUtil.OAUTH_TOKEN);
				}

				@Override
				protected void onPostExecute(String result) {
					done(!TextUtils.isEmpty(result));
				}
			}.execute(text);
		}
	}

	private void shareToQQWeibo(String text) {
		OAuthV2 oa = QqWeb.oAuth;
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", text);
		// With no OAuth object the request still goes out, with an empty token and openid, and the
		// reply's error field decides the result.
		params.put("access_token", oa == null ? "" : oa.getAccessToken());
		params.put("openid", oa == null ? "" : oa.getOpenid());
		JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String result, String key) {
				boolean ok = false;
				try {
					// Success means the reply's error field is missing or empty. A reply that
					// cannot be parsed, including null, stays a failure.
					ok = new JSONObject(result).optString("error").length() == 0;
				} catch (Exception e) {
				}
				done(ok);
			}
		}, "http://open.t.qq.example/api/t/add", params, UUID.randomUUID().toString());
	}

	private void shareToQQ(String text) {
		Bundle params = new Bundle();
		params.putString("title", text);
		params.putString("imageUrl", picUrl);
		params.putString("access_token", getIntent().getStringExtra("QQ_ACCESS_TOKEN"));
		params.putString("openid", getIntent().getStringExtra("QQ_OPEN_ID"));
		Tencent.createInstance(QQ_APP_ID, this).shareToQQ(this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				done(true);
			}

			@Override
			public void onError(UiError e) {
				done(false);
			}

			@Override
			public void onCancel() {
				// Cancel is neither success nor failure. It clears state like done but keeps the
				// screen open and shows its own toast.
				loadHide();
				sending = false;
				Toast.makeText(Share.this, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * On failure the screen stays open with the edited text, so the user can retry.
	 */
	private void done(boolean ok) {
		loadHide();
		sending = false;
		Toast.makeText(this, ok ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
		if (ok) {
			finish();
		}
	}
}
