package com.aliyun.tuan.listener;

/**
 * Called once a sign-in has finished and MZApplictation.user is set.
 */
public interface OnLoginCompleteListener {
	void onComplete();
}
