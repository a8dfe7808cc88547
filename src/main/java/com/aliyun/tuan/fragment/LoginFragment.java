/*
 * Signs the user in within a fragment, either with a username and password or through third-party
 * providers. The password form is sent as a GET request. isLogin keeps one request in flight at a
 * time. The reply must be JSON with a non-empty "uid" to count as success. On success it stores a
 * new User in MZApplictation.user and calls the static onLoginCompleteListener. Provider sign-in
 * runs in ThirdWeb through startActivityForResult; on a success result this fragment only calls
 * the listener and does not read a user itself.
 */
package com.aliyun.tuan.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.Login;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.R;
import com.aliyun.tuan.ThirdWeb;
import com.aliyun.tuan.activity.ZhuCeActivity;
import com.aliyun.tuan.entity.User;
import com.aliyun.tuan.listener.OnLoginCompleteListener;
import com.sina.weibo.sdk.SsoHandler;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The Fragment version of Login (layout login): username/password, phone login and registration
 * through ZhuCeActivity, Weibo and QQ through ThirdWeb. On success MZApplictation.user is set and
 * onLoginCompleteListener.onComplete() runs.
 */
public class LoginFragment extends Fragment {

	private static final String TAG = "LoginFragment";

	/**
	 * Static, so whichever screen last assigned it gets the callback. That includes sign-ins
	 * finished here, after a ThirdWeb result, and from ZhuCeActivity.
	 */
	public static OnLoginCompleteListener onLoginCompleteListener;

	/**
	 * Sina SSO handler, which LoginFragmentActivity hands its onActivityResult to when set; nothing
	 * sets it, as Weibo sign-in goes through ThirdWeb.
	 */
	public static SsoHandler mSsoHandler;

	/**
	 * True from sending a request until its callback runs; a second submit meanwhile does nothing.
	 */
	private boolean isLogin = false;

	private Button submit = null;

	private EditText editUserName = null;

	private EditText editPassWord = null;

	private ProgressDialog mDialog;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, container, false);

		view.findViewById(R.id.login_weibo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The provider choice goes through the static ThirdWeb.loginFlag before the
				// activity starts; QQ below uses 3.
				ThirdWeb.loginFlag = 1;
				Intent intent = new Intent(getActivity(), ThirdWeb.class);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, Login.THIRD_REQUEST_CODE);
			}
		});
		view.findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThirdWeb.loginFlag = 3;
				Intent intent = new Intent(getActivity(), ThirdWeb.class);
				startActivityForResult(intent, Login.THIRD_REQUEST_CODE);
			}
		});
		view.findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		submit = (Button) view.findViewById(R.id.login_submit);
		editUserName = (EditText) view.findViewById(R.id.login_username);
		editPassWord = (EditText) view.findViewById(R.id.login_password);

		final View.OnClickListener submitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		};
		submit.setOnClickListener(submitListener);
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit in either field restores the submit button's normal background.
				submit.setBackgroundResource(R.drawable.login_submit);
			}
		};
		editUserName.addTextChangedListener(watcher);
		editPassWord.addTextChangedListener(watcher);
		editPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				login();
				// Returning false lets the editor's default action handling run as well.
				return false;
			}
		});

		View.OnClickListener zhuce = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ZhuCeActivity calls LoginFragment.onLoginCompleteListener after a phone login.
				Intent intent = new Intent(getActivity(), ZhuCeActivity.class);
				startActivity(intent);
			}
		};
		// Forgot-password, register and quick-login all lead to the same ZhuCeActivity.
		view.findViewById(R.id.forget_pass).setOnClickListener(zhuce);
		view.findViewById(R.id.zhuce).setOnClickListener(zhuce);
		view.findViewById(R.id.quick_login).setOnClickListener(zhuce);
		return view;
	}

	private void login() {
		String un = editUserName.getText().toString();
		String ps = editPassWord.getText().toString();
		// getText() on an EditText yields a string here, so the empty check is the one that
		// matters. The username is checked before the password, so only one toast shows.
		if (un == null || un.equals("")) {
			Toast.makeText(getActivity(), "用户名不能为空...", Toast.LENGTH_SHORT).show();
		} else if (ps == null || ps.equals("")) {
			Toast.makeText(getActivity(), "密码不能为空...", Toast.LENGTH_SHORT).show();
		} else if (!isLogin) {
			// Set before the dialog and request, so the button and the keyboard action cannot both
			// send a request.
			isLogin = true;
			mDialog = ProgressDialog.show(getActivity(), null, "登录中");
			JsonDataAsyncTaskCallback callback = new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					// Cleared first, so any later outcome, even the early returns, allows a retry.
					isLogin = false;
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					// The dialog is dismissed before this check, so it never outlives a detached
					// fragment.
					if (getActivity() == null) {
						return;
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(content);
					} catch (Exception e) {
						// A refused sign-in is answered in plain text, not JSON.
						Toast.makeText(getActivity(), content == null || content.equals("") ? "连接错误" : content,
								Toast.LENGTH_SHORT).show();
						return;
					}
					Log.e(TAG, "------" + jsonObject);
					// Valid JSON without a uid is a refusal: the server's "error" text is shown,
					// or a generic message when that is empty.
					if (jsonObject.optString("uid").equals("")) {
						String error = jsonObject.optString("error");
						Toast.makeText(getActivity(), error.equals("") ? "用户名或密码错误" : error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// User copies uid, secret code, name and picture from this same reply.
					MZApplictation.user = new User(jsonObject);
					Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
					if (onLoginCompleteListener != null) {
						onLoginCompleteListener.onComplete();
					}
				}
			};
			// Uri.encode keeps characters such as & or spaces in the credentials from splitting
			// the query.
			JsonDataAsyncTask.getInstance().get(callback,
					"http://shop.example/f/mobile/login?username=" + Uri.encode(un) + "&password="
							+ Uri.encode(ps), null, UUID.randomUUID().toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and any result other than success, are ignored.
		if (requestCode == Login.THIRD_REQUEST_CODE && resultCode == Login.THIRD_RESULT_CODE_SUCCESS) {
			if (onLoginCompleteListener != null) {
				onLoginCompleteListener.onComplete();
			}
		}
	}
}
