/*
 * Hosts a five-page ViewPager of order lists, one OrderFragment per status tab, with a row of tab
 * labels and a sliding indicator under the selected one. The starting page comes from an intent
 * extra and defaults to 0. Tab clicks only move the pager. The pager's page-change callback then
 * recolours the labels and animates the indicator through slideIndicator. The indicator's tag
 * remembers which label is currently highlighted, and slideIndicator uses it as the animation's
 * starting point.
 */
package com.aliyun.tuan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.tuan.fragment.OrderFragment;
import com.aliyun.tuan.fragment.PersonalCenterFragment;

public class PersonalOrderActivity extends FragmentActivity {
	/** to indicate which order page will show */
	private int mPosition;

	private ImageView mBackButton;
	private TextView mTitle;
	private TextView nonPayment;
	private TextView unFilled;
	private TextView notReceiving;
	private TextView notEvaluate;
	private TextView afterSales;
	private ImageView indicator;

	private ViewPager mViewPager;

	/**
	 * Sets both the pager's page count and the fragment array size; it matches the five tab labels
	 * handled in slideIndicator.
	 */
	private final int PAGE_SIZE = 5;
	private Fragment[] fragments = new Fragment[PAGE_SIZE];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_order);
		mPosition = getIntent().getIntExtra(PersonalCenterFragment.POSISTION, 0);
		initViews();
		initEvents();
		// slideIndicator reads the labels' widths and left offsets, which are zero until layout
		// has run, so the first selection is posted 200 ms later. The explicit slideIndicator call
		// also covers the case where the requested page is already current, when no page-selected
		// callback arrives.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setCurrentPage(mPosition);
				slideIndicator(mPosition);
			}
		}, 200);
	}

	private void initViews() {
		mBackButton = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_tv);
		nonPayment = (TextView) findViewById(R.id.non_payment_personal_order);
		unFilled = (TextView) findViewById(R.id.unfilled_personal_order);
		notReceiving = (TextView) findViewById(R.id.not_receiving_personal_order);
		notEvaluate = (TextView) findViewById(R.id.not_evaluate_personal_order);
		afterSales = (TextView) findViewById(R.id.after_sales_personal_order);
		indicator = (ImageView) findViewById(R.id.indicator_personal_order);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	private void initEvents() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle.setText("我的订单");
		nonPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab label jumps to its page index; the highlight then follows from
				// onPageSelected, not from here.
				setCurrentPage(0);
			}
		});

		unFilled.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(1);
			}
		});

		notReceiving.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(2);
			}
		});

		notEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(3);
			}
		});
		afterSales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(4);
			}
		});

		mViewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return PAGE_SIZE;
			}

			@Override
			public Fragment getItem(int position) {
				// Fragments are created lazily and kept in the array, so the adapter returns the
				// same instance for a page each time it asks.
				if (fragments[position] == null) {
					fragments[position] = OrderFragment.newInstance(position);
				}
				return fragments[position];
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps mPosition in step with swipes as well as tab clicks.
				mPosition = position;
				Log.e("==========", position + "");
				slideIndicator(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void setCurrentPage(int page) {
		mViewPager.setCurrentItem(page, true);
	}
	
	private void slideIndicator(int position) {
		TextView toView = null;
		// Maps page index 0 to 4 onto its tab label; the switch has no default branch, so only
		// these five indexes are handled.
		switch (position) {
		case 0:
			toView = nonPayment;
			break;
		case 1:
			toView = unFilled;
			break;
		case 2:
			toView = notReceiving;
			break;
		case 3:
			toView = notEvaluate;
			break;
		case 4:
			toView = afterSales;
		}
		
		// The tag holds the label highlighted on the previous call. It is null on the first call,
		// when the indicator's own width and a left offset of 0 serve as the starting values.
		TextView fromView = (TextView) indicator.getTag();
		if (fromView != null) {
			fromView.setTextColor(getResources().getColor(R.color.black));
		}
		toView.setTextColor(getResources().getColor(R.color.red));
		
		float fromWidth = (fromView != null) ? fromView.getWidth() : indicator.getWidth();
		Log.e("fromWidth", "" + fromWidth);
		final float toWdith = toView.getWidth();
		Log.e("toWidth", "" + toWdith);
		float scale = toWdith / fromWidth;
		Log.e("scale", scale + "");
		float fromX = (fromView != null) ? fromView.getLeft() : 0;
		float toX = toView.getLeft();
		Log.e("fromX=" + fromX, "toX=" + toX);
		Animation scaleAniamtion = new ScaleAnimation(1.0f, scale, 1.0f, 1.0f);
		// Slides from the old label's left edge to the new one's, for example from 0 to 120 when
		// the second label starts at x = 120. setFillAfter keeps the indicator at the end position
		// after the 200 ms run.
		Animation translateAnimation = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translateAnimation);
		set.setFillAfter(true);
		set.setDuration(200);
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the slide ends, the indicator takes the target label's width, so an 80 px
				// label leaves an 80 px indicator.
				indicator.setLayoutParams(new LinearLayout.LayoutParams((int)toWdith, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
		indicator.startAnimation(set);
		// Recording the new label here makes the next call slide from it.
		indicator.setTag(toView);
	}
}
