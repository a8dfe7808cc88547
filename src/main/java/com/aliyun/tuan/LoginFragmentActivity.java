/*
 * Hosts a LoginFragment and closes with RESULT_OK when that fragment reports completion through
 * its static listener. The listener is installed in createFragment, so it refers to this activity
 * instance. Activity results go to the fragment's static SSO handler before normal handling, and
 * any exception the handler throws is only printed.
 */
package com.aliyun.tuan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.aliyun.tuan.fragment.LoginFragment;
import com.aliyun.tuan.listener.OnLoginCompleteListener;

public class LoginFragmentActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		Fragment fragment = LoginFragment.newInstance();
		LoginFragment.onLoginCompleteListener = new OnLoginCompleteListener() {

			@Override
			public void onComplete() {
				LoginFragmentActivity.this.setResult(Activity.RESULT_OK);
				LoginFragmentActivity.this.finish();
			}
		};
		return fragment;
	}

	// 将 SSO 授权结果交给 LoginFragment 处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
			try {
				if (LoginFragment.mSsoHandler != null) {
					LoginFragment.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
