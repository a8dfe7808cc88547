/*
 * Two Robolectric tests. MoreComment, started with a deal id, must show a first page of 20
 * comments and request page 2 once the last row is selected. ImageShow, started with two picture
 * URLs, must fetch only the second, size it to the screen width, and double its scale when a
 * two-finger spread is fed to its touch listener. touch builds the multi-pointer events and scale
 * reads the result from the image matrix.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MoreComment (a deal's comments page by page) and ImageShow (the big picture, pinch zoom). */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndPicturesTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void moreCommentLoadsTheCommentsPageByPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreComment.class);
		intent.putExtra(MoreComment.PARAM_NAME_GID, "1001");
		MoreComment a = Robolectric.buildActivity(MoreComment.class, intent).setup().get();
		ListView list = a.findViewById(R.id.comment_list_view);
		// The adapter count includes headers and footers, so the expected counts add them: around
		// + 20 after page one, and page two adds 5 more.
		int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
		AppHost.until(() -> list.getAdapter().getCount() == around + 20);
		// Idling the main looper lays the rows out so getChildAt below finds them.
		shadowOf(Looper.getMainLooper()).idle();
		// Subtracting the first visible position turns the adapter index of the first comment into
		// a child index; with one header and position 0 at the top, this is child 1.
		TextView first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())
				.findViewById(R.id.mci_content);
		assertEquals("质量很好，和描述一致（1）", first.getText().toString());

		// Selecting the last row scrolls to the end, which should trigger the page 2 request
		// checked below.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppHost.until(() -> list.getAdapter().getCount() == around + 25);
		assertTrue(Screens.requests().contains("www.shop.example/at/mobile/comments?gid=1001&page=2"));
	}

	private static MotionEvent touch(long t, int action, float... xy) {
		// xy is read as x,y pairs, one pair per pointer, so four floats give two pointers with ids
		// 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event time are both t; metaState, buttonState, deviceId, edgeFlags, source and
		// flags are 0 and both precisions are 1.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Only the horizontal scale factor is compared.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void imageShowShowsTheBigPictureAtScreenWidthAndZooms() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShow.class);
		intent.putExtra(ImageShow.PARAM_NAME_IMAGE, new String[] {"http://img.shop.example/img/deal_1001_b0.png",
				"http://img.shop.example/img/deal_1001_b1.png"});
		String mark = DealLists.mark();
		ImageShow a = Robolectric.buildActivity(ImageShow.class, intent).setup().get();
		ImageView image = a.findViewById(R.id.image_single);
		// The image is set once the download completes, so the test waits for a BitmapDrawable.
		AppHost.until(() -> image.getDrawable() instanceof BitmapDrawable);
		// the second of the URLs is the big picture
		assertEquals(1, DealLists.requests(mark, "/img/deal_1001_b1.png").size());
		assertEquals(0, DealLists.requests(mark, "/img/deal_1001_b0.png").size());
		// The loading dialog must be dismissed once the picture is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int screen = a.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screen, image.getLayoutParams().width);
		// the stand-in's pictures are square
		assertEquals(screen, image.getLayoutParams().height);

		long t = SystemClock.uptimeMillis();
		shadowOf(image).getOnTouchListener().onTouch(image, touch(t, MotionEvent.ACTION_DOWN, 100, 100));
		float before = scale(image);
		// The second finger goes down: POINTER_DOWN combined with pointer index 1, so the new
		// pointer is at index 1; the two fingers start 100 px apart.
		shadowOf(image).getOnTouchListener().onTouch(image, touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		// The fingers move to x 50 and x 250, a 200 px gap, which is twice the starting 100 px and
		// hence the expected doubled scale within 0.01.
		shadowOf(image).getOnTouchListener().onTouch(image, touch(t, MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertEquals(2 * before, scale(image), 0.01);
		// A pinch must not close the screen.
		assertFalse(a.isFinishing());
	}
}
