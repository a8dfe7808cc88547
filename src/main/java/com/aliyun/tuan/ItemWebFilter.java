/*
 * Reads the gid query parameter from the incoming link and opens PostsDetail with it when it is
 * present and non-empty. It finishes itself in every case, so it never stays on screen.
 */
package com.aliyun.tuan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ItemWebFilter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		Log.e("ItemWebFilter",uri+"---------");
		if (uri != null) {
			String gid = uri.getQueryParameter("gid");
			if (gid != null && !gid.equals("")) {
				Intent intent = new Intent(this, PostsDetail.class);
				intent.putExtra(PostsDetail.PARAM_NAME_GID, gid);
				startActivity(intent);
			}
		}
		finish();
	}

}
