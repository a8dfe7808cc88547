/*
 * Runs the flash sale end to end. A QR frame fed to CaptureActivity's camera preview callback
 * makes it start MiaoShaActivity with the scanned address. That activity loads the sale, counts
 * its seconds down to zero and opens the entry form on a tap. Submitting must hide the form, toast
 * success and store the person in ShopServer.state under the product and the device's uid. A
 * second tap then shows the stored details, and the picture opens and closes a full-size view.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import cn.obrovel.android.constant.utils.HersAgent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The flash sale: a scanned QR code opens MiaoShaActivity, which runs the sale of product 9001. */
@RunWith(RobolectricTestRunner.class)
public class MiaoShaTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void scannedSaleCountsDownTakesPartAndKeepsTheDetails() throws Exception {
		String url = "http://mapi.shop.example/at/mobile/miaosha?product_id=9001";
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		shadowOf(capture.camera).invokePreviewCallback(qrFrame(capture.camera, url));
		Intent intent = AppHost.nextStarted();
		assertEquals(url, intent.getStringExtra("url"));
		MiaoShaActivity sale = AppHost.launch(intent);

		AppHost.until(() -> text(sale, R.id.title).equals("纯棉短袖T恤 秒杀"));
		assertEquals("价值: 99.00", text(sale, R.id.price));
		// The countdown must start above zero; the next wait lets it run down to 0 before the
		// button is tapped.
		assertTrue(Integer.parseInt(text(sale, R.id.seconds)) > 0);
		AppHost.until(() -> text(sale, R.id.seconds).equals("0"));
		View start = sale.findViewById(R.id.miaosha);
		start.performClick();
		View form = sale.findViewById(R.id.write_info);
		AppHost.until(() -> form.getVisibility() == View.VISIBLE);

		EditText name = (EditText) sale.findViewById(R.id.input_name);
		// The user taps into the field (Robolectric keeps the activity's focus as the test sets it).
		shadowOf(sale).setCurrentFocus(name);
		name.setText("张三");
		((EditText) sale.findViewById(R.id.input_phone)).setText("13900002222");
		((EditText) sale.findViewById(R.id.input_address)).setText("杭州市西湖区1号");
		sale.findViewById(R.id.tijiao).performClick();
		AppHost.until(() -> form.getVisibility() == View.GONE);
		assertEquals("提交成功.", ShadowToast.getTextOfLatestToast());
		JSONObject entry = ShopServer.state().getJSONObject("miaosha").getJSONObject("9001")
				.getJSONObject(HersAgent.getUid(sale));
		assertEquals("张三", entry.getJSONObject("person").getString("name"));

		start.performClick();
		assertEquals(View.VISIBLE, sale.findViewById(R.id.show_info_success).getVisibility());
		assertEquals("杭州市西湖区1号", text(sale, R.id.address));

		View big = sale.findViewById(R.id.big_img_view);
		// Waits for the picture's click listener to be set, since a tap before then would do
		// nothing.
		AppHost.until(() -> sale.findViewById(R.id.img).hasOnClickListeners());
		sale.findViewById(R.id.img).performClick();
		assertEquals(View.VISIBLE, big.getVisibility());
		sale.findViewById(R.id.miaosha_big_img).performClick();
		assertEquals(View.GONE, big.getVisibility());
	}

	/** A camera preview frame (its Y plane) showing the QR code of text. */
	private static byte[] qrFrame(Camera camera, String text) throws Exception {
		// Encodes the code at the preview size, so each cell of the matrix maps to one pixel of
		// the frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// A YUV preview frame is a full Y plane followed by chroma data of half its size, hence
		// width times height times 3/2; for 640 by 480 that is 460800 bytes. Only the first 307200
		// are written below.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and light ones 255 in the Y plane; the decoder reads
				// brightness only, so the chroma bytes stay zero.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

}
