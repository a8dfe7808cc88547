/*
 * Plays a 300 ms combined scale-and-fade animation centred on the view: it grows in when shown and
 * shrinks out when hidden.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 类作用: 从中心放大显示 / 向中心缩小隐藏一个视图
 */
public class ViewHideShow {

	public static void showCenter(Context context, View view) {
		// Made visible first, or the view would not be drawn while the animation plays.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(centerAnimation(0f, 1f));
	}

	public static void hideCenter(Context context, View view) {
		view.startAnimation(centerAnimation(1f, 0f));
		// 动画仍会播放完（父视图在隐藏时保留正在动画的子视图）
		view.setVisibility(View.GONE);
	}

	private static Animation centerAnimation(float from, float to) {
		AnimationSet set = new AnimationSet(true);
		// Pivots at half the view's own width and height, so it scales about its centre.
		set.addAnimation(new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(300);
		return set;
	}
}
