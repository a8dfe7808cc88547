/*
 * Reads QR codes from the camera preview with ZXing and hands any web address to MiaoShaActivity.
 * The camera is opened in onResume and released in onPause. Preview starts only once both the
 * camera and the surface exist, which is why onResume checks hasSurface and surfaceCreated checks
 * camera. Each decode attempt uses one one-shot frame and, unless it leaves the screen, asks for
 * the next.
 */
package com.aliyun.tuan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：reads a QR code from the camera preview and opens MiaoShaActivity with extra "url".
 * One frame at a time is asked for (setOneShotPreviewCallback); a frame without a web address asks for the next.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null while paused or after opening failed; onPreviewFrame checks it so that a frame arriving
	 * after release does nothing.
	 */
	Camera camera;

	private SurfaceHolder holder;

	private boolean hasSurface = false;

	private TextView txtResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		txtResult = (TextView) findViewById(R.id.txtResult);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.cap_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any failure here, including in the callback or preview setup, lands in the catch and
			// leaves camera null with a message in txtResult.
			camera = Camera.open();
			camera.setOneShotPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			Log.e("CaptureActivity", "open camera " + e);
			camera = null;
			txtResult.setText("无法打开摄像头");
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Drops the callback before stopping and releasing, so no further frame is delivered
			// to this screen for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("CaptureActivity", "preview " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole frame is used as the crop area, with no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// A frame without a readable code throws ReaderException, which is swallowed so that
			// the next frame is requested below.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			txtResult.setText(text);
			// The flash-sale screen reads the product_id of a web address; other text is only shown.
			if (text.startsWith("http")) {
				Intent intent = new Intent(this, MiaoShaActivity.class);
				intent.putExtra("url", text);
				startActivity(intent);
				finish();
				return;
			}
		} catch (ReaderException e) {
		}
		// A one-shot callback fires once, so every frame re-arms it; decoded text that is not a
		// web address stays shown while scanning goes on.
		camera.setOneShotPreviewCallback(this);
	}
}
