/*
 * Signs a user in with a username and password, or hands off to ThirdWeb for third-party login,
 * and tells a static listener when sign-in completes. The submit button gets its login handler
 * only after either field's text changes; the keyboard action on the password field also calls
 * login. login() checks both fields, blocks overlapping requests with the static isLogin flag, and
 * sends the credentials as query parameters. On a reply that parses, it stores the user in
 * MZApplictation.user, then notifies onLoginCompleteListener and finishes. A ThirdWeb result of
 * THIRD_RESULT_CODE_SUCCESS takes the same notify-and-finish path.
 */
package com.aliyun.tuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.activity.ZhuCeActivity;
import com.aliyun.tuan.entity.User;
import com.aliyun.tuan.fragment.LoginFragment;
import com.aliyun.tuan.listener.OnLoginCompleteListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Login extends BaseActivity {

	public static final int THIRD_REQUEST_CODE = 1;

	public static final int THIRD_RESULT_CODE_SUCCESS = 1;

	public static final int THIRD_RESULT_CODE_FAIL = 2;

	public static User user;

	/**
	 * Called after a password login or a successful third-party result. Both call sites check it
	 * for null first.
	 */
	public static OnLoginCompleteListener onLoginCompleteListener;

	/**
	 * Static, so it outlives this instance. It is true from the moment a request is sent until its
	 * callback runs, and meanwhile it makes further calls to login do nothing.
	 */
	public static boolean isLogin = false;

	private Button submit = null;

	private EditText editUserName = null;

	private EditText editPassWord = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		LinearLayout weibo = (LinearLayout) findViewById(R.id.login_weibo);
		LinearLayout qq = (LinearLayout) findViewById(R.id.login_qq);
		weibo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// loginFlag is a static field read by ThirdWeb; this button sets 1 and the other
				// sets 3.
				ThirdWeb.loginFlag = 1;
				Intent intent = new Intent(Login.this, ThirdWeb.class);
				startActivityForResult(intent, THIRD_REQUEST_CODE);
			}
		});
		qq.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThirdWeb.loginFlag = 3;
				Intent intent = new Intent(Login.this, ThirdWeb.class);
				startActivityForResult(intent, THIRD_REQUEST_CODE);
			}
		});
		findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		submit = (Button) findViewById(R.id.login_submit);
		editUserName = (EditText) findViewById(R.id.login_username);
		editPassWord = (EditText) findViewById(R.id.login_password);
		// Typing in either field restyles submit and attaches a new login handler to it. Until
		// then, this code gives the button no click handler.
		editUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				submit.setBackgroundResource(R.drawable.login_submit);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						login();
					}
				});
			}
		});
		editPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				submit.setBackgroundResource(R.drawable.login_submit);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						login();
					}
				});
			}
		});
		editPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				login();
				// Returning false leaves the default handling of the editor action in place.
				return false;
			}
		});
		findViewById(R.id.forget_pass).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These three links all open ZhuCeActivity and register a listener on
				// LoginFragment, not on this class's onLoginCompleteListener, so that completion
				// there closes this screen.
				LoginFragment.onLoginCompleteListener = new OnLoginCompleteListener() {
					@Override
					public void onComplete() {
						finish();
					}
				};
				Intent intent = new Intent(Login.this, ZhuCeActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.zhuce).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginFragment.onLoginCompleteListener = new OnLoginCompleteListener() {
					@Override
					public void onComplete() {
						finish();
					}
				};
				Intent intent = new Intent(Login.this, ZhuCeActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.quick_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginFragment.onLoginCompleteListener = new OnLoginCompleteListener() {
					@Override
					public void onComplete() {
						finish();
					}
				};
				Intent intent = new Intent(Login.this, ZhuCeActivity.class);
				startActivity(intent);

			}
		});
	}

	private void login() {
		String un = editUserName.getText().toString();
		String ps = editPassWord.getText().toString();
		// Only empty strings are rejected; whitespace passes. The username is checked first, so a
		// blank username hides the blank-password message.
		if (un == null || un.equals("")) {
			Toast t = Toast
					.makeText(this, "用户名不能为空...", Toast.LENGTH_SHORT);
			t.show();
		} else if (ps == null || ps.equals("")) {
			Toast t = Toast
					.makeText(this, "密码不能为空...", Toast.LENGTH_SHORT);
			t.show();
		} else {

			if (!isLogin) {
				loadShow("登录中");
				isLogin = true;
				// 登录
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", un);
				params.put("password", ps);
				JsonDataAsyncTaskCallback callback = new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						try {
							// Any reply that parses as a JSON object counts as success here. A
							// null or non-JSON reply, or an exception from the User constructor,
							// shows the connection error toast instead.
							JSONObject jsonObject = new JSONObject(content);
							Log.e("jsonObject", "------" + jsonObject);
							MZApplictation.user = new User(jsonObject);
							Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
							// 回调
							if (onLoginCompleteListener != null) {
								onLoginCompleteListener.onComplete();
							}
							Login.this.finish();
						} catch (Exception e) {
							Toast.makeText(Login.this, "连接错误", Toast.LENGTH_SHORT).show();
						}
						// Runs on both outcomes, so the loading indicator hides and isLogin
						// resets. Without the reset, every later login attempt would be ignored.
						loadHide();
						isLogin = false;
					}
				};
				// Username and password are percent-encoded with Uri.encode, so characters such as
				// & or = do not break the query string.
				JsonDataAsyncTask.getInstance().get(callback,
						"http://shop.example/f/mobile/login?username=" + Uri.encode(un) + "&password=" + Uri.encode(ps), null,
						UUID.randomUUID().toString());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including THIRD_RESULT_CODE_FAIL, leaves this screen open.
		if (requestCode == THIRD_REQUEST_CODE && resultCode == THIRD_RESULT_CODE_SUCCESS) {
			if (onLoginCompleteListener != null) {
				onLoginCompleteListener.onComplete();
			}
			this.finish();
		}
	}
}
