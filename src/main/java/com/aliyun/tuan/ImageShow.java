/*
 * Shows one image at full width and lets the user drag it, pinch-zoom it, or tap it to close. The
 * image URL is taken from index 1 of a string array extra. Nothing is loaded or made touchable
 * unless that array has at least two entries. The loader's callback sizes the view to the screen
 * width while keeping the aspect ratio, and stores a scale matrix in the shared matrix field. The
 * touch listener switches the view to matrix scaling on the first touch and edits that same
 * matrix, creating an identity matrix if the download has not finished.
 */
package com.aliyun.tuan;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.UUID;

public class ImageShow extends BaseActivity {

	public static final String PARAM_NAME_IMAGE = "param_name_image";

	public static final String PARAM_NAME_IMAGE_INDEX = "param_name_image_index";

	private String[] urls;

	private ImageView image;

	private ProgressDialog dialog;

	private Matrix matrix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		urls = getIntent().getStringArrayExtra(PARAM_NAME_IMAGE);
		image = (ImageView) findViewById(R.id.image_single);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等");
		dialog.setMessage("");
		// Index 0 is never read here; only urls[1] is loaded. The touch listener is attached even
		// when that entry is null.
		if (urls != null && urls.length > 1) {
			if (urls[1] != null) {
				Log.e("----------urls[1]-", "--" + urls[1]);
				dialog.show();
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {

					@Override
					public void imageAsyncTaskFinish(String url, Bitmap bitmap) {
						if (bitmap != null) {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();

							int screenWidth = UnitUtil.getScreenWidth(ImageShow.this);
							// Height is scaled by the same ratio as width. For a 400x300 bitmap on
							// a 1080-pixel-wide screen, reqHeight is 300*1080/400 = 810. The
							// multiplication runs before the integer division so precision is not
							// lost early.
							int reqHeight = height * screenWidth / width;

							matrix = new Matrix();
							float scaleWidth = (float) screenWidth / width;
							// Both factors come out nearly equal (2.7 and 2.7 in the example), so
							// the matrix is a uniform scale kept for later touch edits. The view
							// itself uses FIT_XY until the first touch.
							float scaleHeight = (float) reqHeight / height;
							matrix.postScale(scaleWidth, scaleHeight);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, reqHeight);
							image.setLayoutParams(params);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
							image.setImageBitmap(bitmap);
						}
						// The progress dialog is dismissed whether or not a bitmap came back.
						dialog.dismiss();
					}
				}, urls[1], UUID.randomUUID().toString());
			}
			image.setOnTouchListener(new MulitPointTouchListener());
		}
	}

	private class MulitPointTouchListener implements View.OnTouchListener {

		/**
		 * savedMatrix snapshots the matrix at the start of each drag or pinch. Each move then
		 * applies its offset or scale to that snapshot instead of stacking changes frame after
		 * frame.
		 */
		Matrix savedMatrix = new Matrix();

		int NONE = 0;
		int DRAG = 1;
		int ZOOM = 2;
		int mode = NONE;

		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			// Masking removes the pointer index, so the down and up events of a second finger
			// match the cases below.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				image.setScaleType(ImageView.ScaleType.MATRIX);
				if (matrix == null) {
					matrix = new Matrix();
				}
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
			// A release ends any gesture. If the reported coordinates equal the exact down point,
			// the touch counts as a tap and closes the screen.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				// 未移动的单击关闭页面
				if (event.getX() == start.x && event.getY() == start.y) {
					finish();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					// Distances of 10 pixels or less are ignored, which avoids jumps when the
					// fingers nearly touch.
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger starts a pinch only if the fingers are more than 10 pixels
				// apart. For example, fingers that start 100 pixels apart and move to 200 apart
				// give a scale of 2 around their starting midpoint.
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			}
			view.setImageMatrix(matrix);
			return true;
		}
	}
}
