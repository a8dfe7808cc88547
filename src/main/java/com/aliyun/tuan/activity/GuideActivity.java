/*
 * Shows a swipeable row of full-screen guide pictures, then leaves for PrivateActivity when
 * go_ahead is tapped. The pager's adapter builds one ImageView per page on demand from the PAGES
 * drawables, adds it to the container, and removes it when the pager drops that page. The page
 * view itself is the key object the pager tracks. Starting PrivateActivity comes before finish(),
 * so Back from there does not return to the guide.
 */
package com.aliyun.tuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aliyun.tuan.R;

/**
 * First-run guide: a few picture pages in guide_viewPager; go_ahead opens PrivateActivity and
 * closes the guide.
 */
public class GuideActivity extends Activity {

	/**
	 * Page order: the pager's page count is this array's length, so adding a drawable here adds a
	 * page.
	 */
	private static final int[] PAGES = { R.drawable.whatsnew_00, R.drawable.whatsnew_01,
			R.drawable.whatsnew_02, R.drawable.whatsnew_03 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				// position always lies in 0..PAGES.length-1, because getCount returns
				// PAGES.length.
				page.setImageResource(PAGES[position]);
				container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager does not detach pages itself; without this, dropped pages would stay
				// in the container.
				container.removeView((View) object);
			}
		});

		findViewById(R.id.go_ahead).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, PrivateActivity.class));
				finish();
			}
		});
	}
}
