/*
 * Shows one fixed help picture and closes when back is tapped; it keeps no state and loads nothing
 * at run time.
 */
package com.aliyun.tuan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Static help screen: one help picture, and back.
 */
public class Help extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		ImageView help_image = (ImageView) findViewById(R.id.help_image);
		help_image.setImageResource(R.drawable.help_01);

		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
