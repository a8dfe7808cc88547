/*
 * Shows the user's orders of one type as a paged list fetched as JSON from the server, rendered by
 * an anonymous BaseAdapter over the shared orders list. onCreateView wires the list, adapter and
 * listeners in init() before loadData() sends the first request. Pull-to-refresh resets page to 1
 * and load-more increments it; each response callback clears the list on page 1, appends the
 * parsed orders, notifies the adapter and stops the list's loading indicators. Row buttons carry
 * their row position as a tag, which the listener classes use to look up the order and then either
 * open Browser02 (payment, order detail, logistics) or confirm receipt through a dialog.
 */
package com.aliyun.tuan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.Browser02;
import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.Order;
import com.aliyun.tuan.entity.Product;
import com.aliyun.tuan.view.GoodsView;
import com.aliyun.tuan.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements XListView.IXListViewListener{

	
	public static final String TAG = "==OrderFragment==";
	/**
	 * Argument key under which newInstance stores the order type and onCreate reads it back; the
	 * value becomes the type query parameter of the list request.
	 */
	public static final String KEY_TYPE = "type";

	private View rootView;

	private XListView listView;

	private BaseAdapter adapter;

	/**
	 * Backing data for the adapter, changed only in the loadData callback: cleared when a page-1
	 * response arrives and appended for later pages, so it grows across load-more calls.
	 */
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * One listener instance is shared by every row; it finds the order from the position stored in
	 * the clicked view's tag.
	 */
	private OnOrderOperationClickListener onOrderOperationClickListener;
	private OnOnCheckExpressClickListener onCheckExpressClickListener;

	 public static String payUrl = "http://m.groupbuy.example/do_pay?id=";
	 private String orderDetailUrl = "http://m.groupbuy.example/order_detail?id=";
	 private String checkExpressUrl = "http://m.groupbuy.example/at/order/get_invoice_info_phone?id=";
	 public final String confirmReceiptUrl = "http://m.groupbuy.example/f/mobile/confirmreceipt?orderid=";
	 private String payparams = "&source=mobile&pay_action=pay_now&bank_type_value=1";
	 /**
	  * loadData appends type and the page to this prefix, e.g. type 2 and page 3 give the prefix
	  * followed by "2&page=3".
	  */
	 public final String ORDER_URL = "http://m.groupbuy.example/f/mobile/orderlist?type=";
	 private String refundUrl = "http://m.groupbuy.example/refund_detail?id=";
	 

	
	/**
	 * Overwritten in onCreate from the arguments.
	 */
	private int type = 0;
	/**
	 * 1-based page of the most recent request; decremented again when a later page returns nothing
	 * or fails to parse.
	 */
	private int page = 1;

	/**
	 * The type travels in the arguments bundle, so it is still available through getArguments when
	 * the framework re-creates the fragment.
	 */
	public static OrderFragment newInstance(int type) {
		OrderFragment fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; a fragment created without them gets null here
		// and throws on getInt.
		type = getArguments().getInt(KEY_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_order, null);
		init();
		// Sends a request for the current page each time the view is created.
		loadData();
		refreshView();

		return rootView;
	}

	private void init() {

		listView = (XListView) rootView.findViewById(R.id.list_view_order);
		TextView emptyView = new TextView(getActivity());
		emptyView.setTextSize(100);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(getResources().getColor(android.R.color.background_dark));
		emptyView.setText("没有订单");

		onOrderOperationClickListener = new OnOrderOperationClickListener();
		onCheckExpressClickListener = new OnOnCheckExpressClickListener();
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		listView.setXListViewListener(this);
		
		// Enables the footer load-more, which calls onLoadMore.
		listView.setPullLoadEnable(true);

		adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				// Rows are recycled: a new row is inflated only when none is passed in, and its
				// child views are cached in a ViewHolder tag so later calls skip findViewById.
				if (null == convertView) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.list_item_personal_order, null);
					holder = new ViewHolder();
					holder.checkExpress = (Button) convertView
							.findViewById(R.id.check_express);
					holder.goodsLayout = (LinearLayout) convertView
							.findViewById(R.id.goods_layout);
					holder.orderAmount = (TextView) convertView
							.findViewById(R.id.order_amount);
					holder.orderOperation = (Button) convertView
							.findViewById(R.id.order_operation);
					holder.orderStatus = (TextView) convertView
							.findViewById(R.id.order_status);
					holder.shopName = (TextView) convertView
							.findViewById(R.id.shop_name);
					holder.timeRemaining = (TextView) convertView
							.findViewById(R.id.time_remaining);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Order order = (Order) getItem(position);

				// 填充数据
				holder.orderStatus.setText(order.getStatusMsg());
				// The remaining time is shown as a raw number only when positive; otherwise the
				// text is cleared so a recycled row does not keep the previous order's value.
				if (order.getTimeRemaining() > 0) {
					holder.timeRemaining.setText(order.getTimeRemaining() + "");
				} else {
					holder.timeRemaining.setText("");
				}

				holder.shopName.setText(order.getShopName());
				holder.orderAmount.setText(order.getOrderAmount());

				if (order.getShippingStatus() == 0) {
					holder.checkExpress.setVisibility(View.VISIBLE);
				} else {
					holder.checkExpress.setVisibility(View.VISIBLE);

				}
				holder.checkExpress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "Have no orderID !",Toast.LENGTH_LONG).show();
					}
				});
				// Hidden by default; only the status 2 case below shows it again and replaces the
				// click handler with the logistics listener.
				holder.checkExpress.setVisibility(View.GONE);
				// 复用的视图可能已隐藏操作按钮
				holder.orderOperation.setVisibility(View.VISIBLE);
				// Each status chooses the button label and background; status 1 hides the button,
				// and a status not listed here keeps whatever label and background the recycled
				// row last had.
				switch (order.getOrderStatus()) {
				case 0:
					holder.orderOperation.setText("去付款");
					holder.orderOperation
							.setBackgroundResource(R.drawable.order_operation_yellow);
					break;
				case -1:
					holder.orderOperation.setText("已关闭");
					holder.orderOperation
							.setBackgroundResource(R.drawable.order_operation_grey);
					break;
				case 1:
					holder.orderOperation.setVisibility(View.GONE);
					break;
				case 2:
					holder.orderOperation.setText("确认收货");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_yellow);
					holder.checkExpress.setVisibility(View.VISIBLE);
					holder.checkExpress.setText("查看物流");
					// Position read back by OnOnCheckExpressClickListener.
					holder.checkExpress.setTag(position);
					holder.checkExpress.setOnClickListener(onCheckExpressClickListener);
					break;
				case 3:
					holder.orderOperation.setText("查看详情");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_yellow);
					break;
				case 11:
					holder.orderOperation.setText("已申请");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_grey);
					break;
				case 12:
					holder.orderOperation.setText("退货");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_yellow);
					break;
			    case 13:
			    	 holder.orderOperation.setText("已退货");
						holder.orderOperation
						.setBackgroundResource(R.drawable.order_operation_grey);
						break;
				// 退款完成
				case 14:
					holder.orderOperation.setText("退款完成");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_grey);
					break;
				// 拒绝退款
				case 16:
					holder.orderOperation.setText("拒绝退款");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_grey);
					break;
				// 退款关闭
				case 15:
					holder.orderOperation.setText("退款关闭");
					holder.orderOperation
					.setBackgroundResource(R.drawable.order_operation_grey);
					break;
				}
				// The tag is the adapter position with no header offset, which is what getItem in
				// OnOrderOperationClickListener expects.
				holder.orderOperation.setTag(position);
				holder.orderOperation
						.setOnClickListener(onOrderOperationClickListener);

				// Recycled rows still hold the previous order's goods, so the layout is emptied
				// before one GoodsView per product is added.
				holder.goodsLayout.removeAllViews();
				Product[] goods = order.getProducts();
				GoodsView goodView;
				for (int i = 0; i < goods.length; i++) {
					goodView = new GoodsView(getActivity());
					goodView.setContent(goods[i]);

					holder.goodsLayout.addView(goodView);

				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int location) {
				return orders.get(location);
			}

			@Override
			public int getCount() {
				return orders.size();
			}
		};
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// onItemClick positions count XListView header rows, so the header count is
				// subtracted before indexing orders; with one header, position 3 maps to orders
				// index 2. The detail opened is for the first product's order ID.
				Order order = (Order) adapter.getItem(position - listView.getHeaderViewsCount());
				goOrderDeatil(order.getProducts()[0].getOrderID());
			}
		});
	}

	private void loadData() {
		// The request is asynchronous and the callback reads page when it runs, not when the
		// request was sent.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String requestKey) {
				Log.e(TAG, "content=" + content);
				
				// A page-1 response replaces the list; it is cleared even when the response is
				// empty or fails to parse.
				if(page == 1){
					orders.clear();
				}
				
				// 判断是否成功拿到数据
				int State = 0;

				if (TextUtils.isEmpty(content)) {
					// An empty response on a later page rolls page back so the next load-more asks
					// for the same page again; page 3 failing leaves page at 2, and the next
					// onLoadMore requests 3.
					if (page > 1) {
						page--;
					}
					// Footer state passed to onLoad: 3 on the empty or parse-failure paths, 0
					// otherwise.
					State = 3;
				} else {
					State = 0;
					// 将数据添加到订单列表
					try {
						JSONObject jsonObject = new JSONObject(content);
						JSONArray jsonArray = jsonObject
								.optJSONArray("list");
						// A response without a "list" array counts as success with no orders
						// added.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject orderJson = jsonArray.getJSONObject(i);
								Order order = new Order(orderJson);

								orders.add(order);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error part-way through the array keeps the orders already
						// appended before it.
						if (page > 1) {
							page--;
						}
						State = 3;
					}
				}
				// Runs on every path, so a page-1 clear shows on screen even when loading failed.
				adapter.notifyDataSetChanged();
				onLoad(State);

			}
		}, ORDER_URL + type + "&page=" + page, null,
				UUID.randomUUID().toString());
	}

	private void refreshView() {

	}

	static class ViewHolder {
		private TextView orderStatus;
		private TextView timeRemaining;
		private TextView shopName;
		private LinearLayout goodsLayout;
		private TextView orderAmount;
		private Button orderOperation;
		private Button checkExpress;
	}
	@Override
	public void onRefresh() {
		// 刷新，page置为1
		page = 1;
		loadData();

	}

	@Override
	public void onLoadMore() {
		page++;
		loadData();
	}

	/**
	 * Ends both the refresh and load-more indicators, whichever started the request, then sets the
	 * footer from State.
	 */
	private void onLoad(int State) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setFootViewState(State);
	}

	public class OnOrderOperationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Position stored by getView; getItem throws if the list has since shrunk below it.
			int position = (Integer) v.getTag();
			final Order order = (Order) adapter.getItem(position);
			// Status 0 opens payment, 2 asks to confirm receipt and every other listed status
			// opens order detail; an unlisted status does nothing. Each action uses the first
			// product's order ID.
			switch (order.getOrderStatus()) {
			// 去付款
			case 0:
				goPay(order.getProducts()[0].getOrderID());
				break;
				// 订单关闭
			case -1:
				goOrderDeatil(order.getProducts()[0].getOrderID());
				break;
			// 去发货
			case 1:
				goOrderDeatil(order.getProducts()[0].getOrderID());
				break;
			// 去收货
			case 2:
				confirmReceipt(order.getProducts()[0].getOrderID());
				break;
			// 查看详情
			case 3:
				goOrderDeatil(order.getProducts()[0].getOrderID());
				break;
				// 已申请
			case 11:
				goOrderDeatil(order.getProducts()[0].getOrderID());
					break;
				// 退货
			case 12:
				goOrderDeatil(order.getProducts()[0].getOrderID());
					break;
				// 已退货
			case 13:
				goOrderDeatil(order.getProducts()[0].getOrderID());
					break;
				// 退款完成
			case 14:
				goOrderDeatil(order.getProducts()[0].getOrderID());
					break;
				// 拒绝退款
			case 16:
				goOrderDeatil(order.getProducts()[0].getOrderID());
					break;
				// 退款关闭
			case 15:
				goOrderDeatil(order.getProducts()[0].getOrderID());
					break;	
			}

		}
	}
	
	public class OnOnCheckExpressClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only status 2 rows receive this listener and a position tag.
			int position = (Integer) v.getTag();
			final Order order = (Order) adapter.getItem(position);
			checkExperss(order.getProducts()[0].getOrderID());
		}
	}


	/**
	 * 跳转浏览器进行付款
	 * @param orderID
	 */
	private void goPay(String orderID) {
		// The order ID sits between the base URL and the fixed payment parameters, e.g. ID "A1"
		// gives payUrl + "A1" + payparams.
		goToBrowser("付款", payUrl+orderID+payparams);
	}
	
	public void goToRefund(String orderID){
		goToBrowser("退款详情", refundUrl + orderID);
	}
	
	private void goOrderDeatil(String orderID){
		goToBrowser("订单详情", orderDetailUrl + orderID);
	}
	private void checkExperss(String orderID){
		goToBrowser("物流详情", checkExpressUrl + orderID);
	}
	
	/**
	 * Every navigation funnels through here, handing the URL and title to Browser02 as intent
	 * extras "param_name_url" and "param_name_title".
	 */
	private void goToBrowser(String title, String url){
		Log.e("url", url+"--");
		Intent intent = new Intent(getActivity(), Browser02.class);
		intent.putExtra("param_name_url", url);
		intent.putExtra("param_name_title", title);
		startActivity(intent);
	}
	

	/**
	 * The receipt request is sent only from the positive button; the negative button just
	 * dismisses the dialog.
	 */
	private void confirmReceipt(final String orderID) {
		new AlertDialog.Builder(getActivity()).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
					
					@Override
					public void jsonDataAsyncTaskFinish(String content, String requestKey) {
						// A null response is ignored with no message. A status of 0 means success,
						// and because optInt returns 0 for a missing key, a response without
						// status also shows the success toast. The list is not reloaded, so the
						// row keeps its old status until the next refresh.
						if(null != content){
							try {
								JSONObject json = new JSONObject(content);
								if(0 == json.optInt("status")){
									Toast.makeText(getActivity(), "确认收货成功！", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(getActivity(), "确认收货失败！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, confirmReceiptUrl + orderID, null, UUID.randomUUID().toString());
			}
		}).setNegativeButton("取消", null).setTitle("是否确认收货？").show();
		

	}
}
