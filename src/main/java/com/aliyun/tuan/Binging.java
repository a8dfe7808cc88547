/*
 * Shows for each of three accounts whether a token is kept, and lets the user bind or unbind it.
 * Sina Weibo and QQ bind through ThirdWeb, which is started for a result. The static
 * ThirdWeb.loginFlag is set just before each start so that ThirdWeb picks share authorization, and
 * onActivityResult then reads ThirdWeb's static result flags. Tencent Weibo binds through QqWeb,
 * which calls a static listener set before the screen starts. Every bind or unbind ends in
 * refresh, which redraws all three rows from StatusUtil.
 */
package com.aliyun.tuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.tuan.listener.OnLoginCompleteListener;
import com.aliyun.tuan.util.StatusUtil;
import com.aliyun.tuan.util.TextToast;

/**
 * Account binding: shows whether Sina Weibo, QQ and Tencent Weibo are bound (from StatusUtil's kept
 * tokens), binds through ThirdWeb / QqWeb and unbinds by deleting the kept token.
 */
public class Binging extends BaseActivity {

	/**
	 * The request codes only tell onActivityResult which of the two ThirdWeb flows returned, so
	 * they just need to differ from each other.
	 */
	private static final int WEIBO_CODE = 7;

	private static final int QQ_CODE = 8;

	private TextView weibo_name;
	private View setting_weibo_relieve;
	private View setting_weibo_next;
	private TextView qq_name;
	private View setting_qq_relieve;
	private View setting_qq_next;
	private TextView qqweibo_name;
	private View setting_qqweibo_relieve;
	private View setting_qqweibo_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binging);

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		weibo_name = (TextView) findViewById(R.id.weibo_name);
		setting_weibo_relieve = findViewById(R.id.setting_weibo_relieve);
		setting_weibo_next = findViewById(R.id.setting_weibo_next);
		qq_name = (TextView) findViewById(R.id.qq_name);
		setting_qq_relieve = findViewById(R.id.setting_qq_relieve);
		setting_qq_next = findViewById(R.id.setting_qq_next);
		qqweibo_name = (TextView) findViewById(R.id.qqweibo_name);
		setting_qqweibo_relieve = findViewById(R.id.setting_qqweibo_relieve);
		setting_qqweibo_next = findViewById(R.id.setting_qqweibo_next);

		setting_weibo_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 2 makes ThirdWeb authorize Sina Weibo for sharing without signing in at the
				// shop. It must be set before the start, because ThirdWeb copies it once in
				// onCreate.
				ThirdWeb.loginFlag = 2;
				startActivityForResult(new Intent(Binging.this, ThirdWeb.class), WEIBO_CODE);
			}
		});
		setting_weibo_relieve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatusUtil.delWeibo();
				TextToast.show(Binging.this, "已解除新浪微博绑定");
				refresh();
			}
		});

		setting_qq_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 8 is QQ share authorization, which also returns without a shop sign-in.
				ThirdWeb.loginFlag = 8;
				startActivityForResult(new Intent(Binging.this, ThirdWeb.class), QQ_CODE);
			}
		});
		setting_qq_relieve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatusUtil.delQQ();
				TextToast.show(Binging.this, "已解除QQ绑定");
				refresh();
			}
		});

		setting_qqweibo_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// QqWeb is not started for a result, so the outcome comes back through this static
				// listener, which QqWeb calls only when the token parsed.
				QqWeb.onLoginCompleteListener = new OnLoginCompleteListener() {

					@Override
					public void onComplete() {
						TextToast.show(Binging.this, "绑定成功");
						refresh();
					}
				};
				startActivity(new Intent(Binging.this, QqWeb.class));
			}
		});
		setting_qqweibo_relieve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatusUtil.delQQWeibo();
				// Share posts to Tencent Weibo with QqWeb.oAuth, so clearing it stops the unbound
				// token from still being used there.
				QqWeb.oAuth = null;
				TextToast.show(Binging.this, "已解除腾讯微博绑定");
				refresh();
			}
		});

		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ThirdWeb resets both flags on every start, so true here means this run stored a token.
		// refresh runs whatever the result code, including when the user backed out.
		if (requestCode == WEIBO_CODE && ThirdWeb.weibo_result) {
			TextToast.show(this, "绑定成功");
		}
		if (requestCode == QQ_CODE && ThirdWeb.qq_result) {
			TextToast.show(this, "绑定成功");
		}
		refresh();
	}

	/**
	 * Shows each account as bound when its token is kept, with unbind; otherwise with bind.
	 */
	private void refresh() {
		show(StatusUtil.getWeibo(), weibo_name, setting_weibo_relieve, setting_weibo_next);
		show(StatusUtil.getQQ(), qq_name, setting_qq_relieve, setting_qq_next);
		show(StatusUtil.getQQWeibo(), qqweibo_name, setting_qqweibo_relieve, setting_qqweibo_next);
	}

	/**
	 * Null and empty both count as unbound; exactly one of the unbind and bind views is visible in
	 * each row.
	 */
	private void show(String token, TextView name, View relieve, View next) {
		if (token != null && !token.equals("")) {
			name.setText("已绑定");
			relieve.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
		} else {
			name.setText("未绑定");
			relieve.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
		}
	}
}
