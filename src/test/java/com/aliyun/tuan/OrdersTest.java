/*
 * Tests PersonalOrderActivity, whose ViewPager holds one OrderFragment per order type. Each
 * fragment lists orders in an XListView, fetched page by page from the orderlist endpoint. The
 * helpers open the activity on a tab as the personal centre does, find a tab's list through the
 * pager adapter and count its rows without header and footer. They also wait for a row to exist
 * before returning it, and orderIds asks the server directly for comparison. Failing pages are
 * served by a local HttpServer that the app reaches as its HTTP proxy.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.click;
import static com.aliyun.tuan.Screens.requests;
import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.HttpUtil;

import com.aliyun.tuan.fragment.PersonalCenterFragment;
import com.aliyun.tuan.view.XListView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My orders (PersonalOrderActivity with an OrderFragment per tab). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Prefix of a logged order-list request; tests append the type and the page to match one
	 * request.
	 */
	private static final String ORDERS = "GET http://m.groupbuy.example/f/mobile/orderlist?type=";

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void eachTabListsItsTypePagesOnAndRefreshes() {
		Screens.signInDemo();
		PersonalOrderActivity orders = open(4);
		View refund = row(orders, 4, 0);
		assertEquals(6, rows(orders, 4));
		assertEquals("已申请退款", text(refund, R.id.order_status));
		assertEquals("已申请", text(refund, R.id.order_operation));

		click(orders, R.id.non_payment_personal_order);
		View unpaid = row(orders, 0, 0);
		assertEquals(2, rows(orders, 0));
		assertEquals("待付款", text(unpaid, R.id.order_status));
		assertEquals("去付款", text(unpaid, R.id.order_operation));
		assertEquals("已关闭", text(row(orders, 0, 1), R.id.order_operation));

		XListView list = list(orders, 0);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Tapping the footer must ask for page 2 of type 0.
		AppHost.until(() -> requests().contains(ORDERS + "0&page=2"));
		// Counted before pulling so the wait below sees exactly one more page-1 request.
		int firstPages = Screens.count(ORDERS + "0&page=1");
		DealLists.pull(list);
		AppHost.until(() -> Screens.count(ORDERS + "0&page=1") == firstPages + 1);
		// Idles the main looper so the refreshed list is laid out before counting; after a refresh
		// only page 1's two rows remain.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(orders, 0));
	}

	@Test
	public void aRowOpensItsOrderAndItsButtonsPayShowDetailsAndLogistics() {
		Screens.signInDemo();
		PersonalOrderActivity orders = open(0);
		View first = row(orders, 0, 0);
		XListView list = list(orders, 0);
		// performItemClick gets the row's adapter position, which counts the header views.
		list.performItemClick(first, list.getPositionForView(first), 0);
		assertBrowser("订单详情", "http://m.groupbuy.example/order_detail?id=20240601001");
		first.findViewById(R.id.order_operation).performClick();
		assertBrowser("付款", "http://m.groupbuy.example/do_pay?id=20240601001"
				+ "&source=mobile&pay_action=pay_now&bank_type_value=1");

		click(orders, R.id.not_receiving_personal_order);
		View toReceive = row(orders, 2, 0);
		assertEquals("查看物流", text(toReceive, R.id.check_express));
		toReceive.findViewById(R.id.check_express).performClick();
		// The express address uses the first id the server now lists for type 2, so the id need
		// not be fixed in the test.
		assertBrowser("物流详情", "http://m.groupbuy.example/at/order/get_invoice_info_phone?id=" + orderIds(2).get(0));

		click(orders, R.id.not_evaluate_personal_order);
		View toReview = row(orders, 3, 0);
		assertEquals("查看详情", text(toReview, R.id.order_operation));
		toReview.findViewById(R.id.order_operation).performClick();
		assertBrowser("订单详情", "http://m.groupbuy.example/order_detail?id=" + orderIds(3).get(0));
	}

	@Test
	public void anEmptyOrderListSaysThereAreNoOrders() {
		// A third-party login with an openid made unique by the uptime gives an account with no
		// orders, and Screens.keep takes its answer.
		Screens.keep(HttpUtil.get("http://www.shop.example/f/mobile/thirdlogin?type=qq&openid=empty"
				+ SystemClock.uptimeMillis() + "&access_token=t", null, null));
		PersonalOrderActivity orders = open(0);
		AppHost.until(() -> requests().contains(ORDERS + "0&page=1"));
		AppHost.until(() -> Screens.findText(orders, "没有订单") != null);
		// With no orders the list itself is hidden rather than shown with zero rows.
		assertEquals(View.GONE, list(orders, 0).getVisibility());
	}

	@Test
	public void aPageThatFailsIsAskedForAgainAndARefreshThatFailsEmptiesTheList() throws IOException {
		Screens.signInDemo();
		PersonalOrderActivity orders = open(0);
		row(orders, 0, 0);
		XListView list = list(orders, 0);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		// Keeps the route to the shop server so it can be restored mid-test and in finally.
		String shop = System.getProperty("http.proxyPort");
		// A one-element array lets the handler serve whatever body the test puts in later.
		String[] answer = { "<html><body>请登录网络</body></html>" };
		HttpServer network = answering(answer);
		try {
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// A page answered with HTML instead of JSON ends paging; the footer hint changes to
			// its no-more text.
			AppHost.until(() -> "没有更多了".equals(hint.getText().toString()));
			// Back on the shop server, another footer tap must ask for page 2 again, so the failed
			// page was not counted as loaded.
			System.setProperty("http.proxyPort", shop);
			String mark = DealLists.mark();
			list.findViewById(R.id.xlistview_footer_content).performClick();
			AppHost.until(() -> DealLists.requests(mark, "/f/mobile/orderlist").size() == 1);
			assertEquals("2", DealLists.requests(mark, "/f/mobile/orderlist").get(0).get("page"));

			// An empty body makes the pull's page 1 fail, which is expected to empty and hide the
			// list.
			answer[0] = "";
			System.setProperty("http.proxyPort", String.valueOf(network.getAddress().getPort()));
			DealLists.pull(list);
			AppHost.until(() -> list.getVisibility() == View.GONE);
			assertEquals(0, rows(orders, 0));
		} finally {
			System.setProperty("http.proxyPort", shop);
			network.stop(0);
		}
	}

	/** A network that answers every request of the app with this body (answer[0]), as the app's proxy. */
	private static HttpServer answering(String[] answer) throws IOException {
		HttpServer network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		network.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			// HttpServer treats a length of 0 as chunked and -1 as no body at all, so an empty
			// answer must pass -1.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		network.start();
		// From here every HTTP request of the app goes to this server until the property is set
		// back.
		System.setProperty("http.proxyPort", String.valueOf(network.getAddress().getPort()));
		return network;
	}

	/** Opens my orders on a tab, as the personal centre's order buttons do. */
	static PersonalOrderActivity open(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalOrderActivity.class)
				.putExtra(PersonalCenterFragment.POSISTION, tab);
		return Robolectric.buildActivity(PersonalOrderActivity.class, intent).setup().get();
	}

	static XListView list(PersonalOrderActivity orders, int tab) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.view_pager);
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return (XListView) page.findViewById(R.id.list_view_order);
	}

	private static int rows(PersonalOrderActivity orders, int tab) {
		XListView list = list(orders, tab);
		// getCount includes header and footer views, so they are subtracted to leave order rows
		// only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of an order on a tab, once the tab's orders are shown. */
	static View row(PersonalOrderActivity orders, int tab, int index) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.view_pager);
		// Waits for the pager to reach the tab, since a tab switch by click takes effect later.
		AppHost.until(() -> pager.getCurrentItem() == tab);
		XListView list = list(orders, tab);
		AppHost.until(() -> rows(orders, tab) > index);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt indexes visible children, so the adapter position (headers plus index) is
		// shifted by the first visible position; with one header, index 0 and first visible 0,
		// that is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	/** The ids of the signed-in user's orders of a type, as the server has them now. */
	static List<String> orderIds(int type) {
		try {
			JSONArray list = new JSONObject(HttpUtil.get("http://m.groupbuy.example/f/mobile/orderlist?type=" + type,
					null, null)).optJSONArray("list");
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < list.length(); i++) {
				ids.add(list.optJSONObject(i).optString("order_id"));
			}
			return ids;
		} catch (JSONException e) {
			// A non-JSON answer fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	private static void assertBrowser(String title, String url) {
		// Takes the next started activity, which must be Browser02, and checks its title and
		// address extras.
		Intent intent = AppHost.nextStarted(Browser02.class);
		assertEquals(title, intent.getStringExtra("param_name_title"));
		assertEquals(url, intent.getStringExtra("param_name_url"));
	}
}
