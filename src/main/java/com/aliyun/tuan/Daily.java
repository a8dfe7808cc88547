/*
 * Shows the daily deals screen: a pull-to-refresh list of deal entries fetched page by page from a
 * remote endpoint, filtered by a category code, a sort code and a view type (today, forecast or
 * history). Most buttons and menus only rewrite the fields c, order, type or listStyle, clear
 * objectList and call load(), which registers the query with the list view and parses each JSON
 * answer into AdEntity and GroupsEntity rows. A today answer also supplies the search, sign-in and
 * user-center addresses, the banner data and the category counts shown in the expandable category
 * menu. The row factory in onCreate turns list entries into views, either one large item per row
 * or two small items per row, with an optional ad banner first.
 */
package com.aliyun.tuan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.entity.PullHeadViewId;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.entity.AdEntity;
import com.aliyun.tuan.entity.GroupsEntity;
import com.aliyun.tuan.view.AdImage;
import com.aliyun.tuan.view.DailyItem;
import com.aliyun.tuan.view.DailyItemSmall;
import com.aliyun.tuan.view.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Daily extends BaseActivity {

	private TextView selectButtonText;
	private List<LinearLayout> sortList;
	private List<TextView> sorttextList;
	/**
	 * Callers empty this list before each load(); the response handler adds the ad entity to it,
	 * so a non-empty list tells later pages of the same query that the banner is already in place
	 * and must not be added again.
	 */
	private List<Object> objectList;
	/**
	 * Holds at most one AdImage, the banner built from the latest today answer; the row factory
	 * reads element 0 for the ad row.
	 */
	private List<AdImage> viewtList;
	private LinearLayout daily_caterory_layout, daily_sort_layout,
			daily_caterory_bg, daily_sort_bg, daily_default, daily_new,
			daily_hot, daily_price_up, daily_price_down;

	private TextView daily_caterory_text, daily_sort_text, today, forecast,
			history;

	private ImageView forecastNodata, daily_style;

	/**
	 * STYLE_LARGE and STYLE_SMALL are set to 1 and 2 in the constructor; listStyle holds the
	 * current one, is passed to listview.setAiTuan and decides which row layout the view factory
	 * builds.
	 */
	private int STYLE_LARGE, STYLE_SMALL, listStyle;

	private ListDataRefreshView2 listview;
	private RelativeLayout daily_top;
	private int pageSize;
	/**
	 * c is the category code, order the sort code and type the view code ("0" today, "1" forecast,
	 * "2" history, as set by the select tabs), all sent as request parameters; the three m_ fields
	 * are addresses taken from a today answer and stay null until one arrives.
	 */
	private String c, order, type, m_search, m_center, m_qiandao;
	/**
	 * Static, so it is shared by every instance of this screen; getUid() replaces it on each call.
	 */
	private static TelephonyManager telephonyManager = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	/**
	 * Keeps the categories array of the last today answer; load() reuses it to refresh the counts
	 * even when the current answer is for another type.
	 */
	private JSONArray categorysjsonArray;

	/**
	 * groups, childGroups, group_c, child_c and drawables are parallel by index: entry i of each
	 * describes menu group i, and childGroups[i] and child_c[i] are parallel by child index too.
	 * Only groups 2 and 6 have children.
	 */
	private String[] groups = new String[] { "全部分类", "今日新单", "服装", "鞋子", "包包",
			"内衣", "家居&其它" };
	private String[][] childGroups = new String[][] { {}, {},
			new String[] { "全部", "上衣", "裤子", "裙子", "套装" }, {}, {}, {},
			new String[] { "全部", "配饰", "数码配件", "日用百货", "彩妆护肤", "其他" } };

	private String[] group_c = new String[] { "all", "today", "fuzhuang",
			"xiezi", "baobao", "neiyi", "jiajuyuqita" };
	private String[][] child_c = new String[][] { {}, {},
			new String[] { "fuzhuang", "shangyi", "kuzi", "qunzi", "taozhuang" },
			{}, {}, {},
			new String[] { "jiajuyuqita", "peishi", "shumapeijian",
					"riyongbaihuo", "caizhuanghufu", "other" } };

	private int[] drawables = { R.drawable.category_all,
			R.drawable.category_new, R.drawable.clothe, R.drawable.shoes,
			R.drawable.bag, R.drawable.underwear, R.drawable.home_other };
	/**
	 * Highlight color for the selected group or child label in the category menu.
	 */
	private int textColor = Color.rgb(227, 55, 108);

	private LinearLayout selectBg;
	private MyExpandableListViewAdapter myAdapter;
	/**
	 * Read once in onCreate; every handler later uses this stored value and does not check the
	 * network again.
	 */
	private boolean isNetkork = true;

	private ExpandableListView expandableListView;
	/**
	 * Maps a category name from the server to its count text; the adapter looks counts up by the
	 * display strings in groups and childGroups, so a count is shown only when the server name
	 * equals that string.
	 */
	private Map<String, String> category_numbers;
	// selected group and child; -1 means no child selected
	private int[] position = new int[] { 0, -1 };

	/**
	 * Sets the defaults in effect before the first load(): small rows, every category, sort code
	 * "0" and type "0".
	 */
	public Daily() {

		STYLE_LARGE = 1;
		STYLE_SMALL = 2;
		listStyle = STYLE_SMALL;

		pageSize = 20;
		c = "all";
		order = "0";
		type = "0";
		sortList = new ArrayList<LinearLayout>();
		sorttextList = new ArrayList<TextView>();
		objectList = new ArrayList<Object>();
		viewtList = new ArrayList<AdImage>();

	}

	/**
	 * Returns the category tab to its closed background after the category dropdown is hidden.
	 */
	private void changeCategorybg() {
		daily_caterory_layout.setBackgroundResource(R.drawable.tab_wild_01);

	}

	/**
	 * Saves the selected group and child indexes under "position0" and "position1", creating the
	 * preferences and editor on first use and reusing them later; onGroupClick calls it after it
	 * selects a group that has no children.
	 */
	private void storeDailyType() {
		if (sp == null) {
			sp = getSharedPreferences("daily_category",
					Context.MODE_APPEND);
		}
		if (edit == null) {
			edit = sp.edit();
		}
		edit.putInt("position0", position[0]);
		edit.putInt("position1", position[1]);
		edit.commit();

	}

	/**
	 * Binds the views and wires every handler, then starts the first load(); the list view must be
	 * set up with its helper views and the row factory before that load, because load() hands the
	 * query to it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily);

		findViewById(R.id.search_her).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Until a today answer gives the address there is nothing to open.
						if (TextUtils.isEmpty(m_search)) {
							return;
						}
						Intent intent = new Intent(Daily.this, Browser.class);
						intent.putExtra("param_name_url", "" + m_search);
						startActivity(intent);

					}
				});

		ImageView tomorrow_pre = (ImageView) findViewById(R.id.tomorrow_pre);
		tomorrow_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Daily.this, Tomorrow.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

			}
		});
		ImageView index_sign = (ImageView) findViewById(R.id.index_sign_bottom);
		ImageView index_user_center = (ImageView) findViewById(R.id.index_user_center_bottom);

		index_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Daily.this, Browser.class);
				Log.e("m_qiandao---", "" + m_qiandao);
				if (TextUtils.isEmpty(m_qiandao)) {
					return;
				}
				intent.putExtra("param_name_url", m_qiandao + "?wirelessApp");
				startActivity(intent);

			}
		});
		index_user_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Daily.this, Browser.class);
				Log.e("m_center---", "" + m_center);
				// Builds the address by dropping the last path segment of m_center, so "a/b/c"
				// becomes "a/b?wirelessApp"; with no slash at all nothing is opened.
				if (m_center == null || m_center.lastIndexOf("/") < 0) {
					return;
				}
				String newURL = m_center.substring(0, m_center.lastIndexOf("/"));
				intent.putExtra("param_name_url", newURL + "?wirelessApp");
				startActivity(intent);

			}
		});

		// Stored once here; when it is false, the category and sort handlers only show a toast and
		// change no query.
		isNetkork = isNetworkConnected(this);

		expandableListView = (ExpandableListView) findViewById(R.id.daily_expandableListView);
		category_numbers = new HashMap<String, String>();
		myAdapter = new MyExpandableListViewAdapter();

		expandableListView.setAdapter(myAdapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped position is saved even when offline, so the adapter highlights the
				// child although no new data was loaded.
				position[0] = groupPosition;
				position[1] = childPosition;
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {
					// Child 0 ("全部") queries with the group's own code and shows the group name;
					// any other child queries with its own code. For groups 2 and 6 child_c[g][0]
					// equals group_c[g], so both branches send the same code for child 0.
					if (childPosition != 0) {
						c = child_c[groupPosition][childPosition];

						daily_caterory_text
								.setText(childGroups[groupPosition][childPosition]);

					} else {

						c = group_c[groupPosition];

						daily_caterory_text.setText(groups[groupPosition]);

					}
					objectList = new ArrayList<Object>();
					load();
				}
				changeCategorybg();
				daily_caterory_bg.setVisibility(View.GONE);
				return true;
			}
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean ret = true;
				position[0] = groupPosition;
				position[1] = -1;
				// Groups without children load at once and return true, which stops the list from
				// expanding; groups with children return false so the list expands them, and the
				// adapter is refreshed so the new position[0] gets highlighted.
				if (childGroups[groupPosition].length == 0) {
					if (!isNetkork) {
						Toast.makeText(Daily.this, "没有可用网络，请设置。",
								Toast.LENGTH_LONG).show();
					} else {

						c = group_c[groupPosition];
						objectList = new ArrayList<Object>();
						daily_caterory_text.setText(groups[groupPosition]);
						storeDailyType();
						load();
					}
					daily_caterory_bg.setVisibility(View.GONE);
					changeCategorybg();
				}

				else {
					myAdapter.notifyDataSetChanged();
					ret = false;
				}

				return ret;
			}
		});

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group so that no more than one group is open at a time.
				for (int i = 0; i < groups.length; i++) {
					if (i != groupPosition) {
						expandableListView.collapseGroup(i);
					}
				}
				// Scrolls the opened group into view; group 0 is left alone because it has no
				// children and never expands.
				if (groupPosition != 0) {

					expandableListView.setSelectedGroup(groupPosition);
				}

			}
		});

		daily_caterory_bg = (LinearLayout) findViewById(R.id.daily_caterory_bg);
		forecastNodata = (ImageView) findViewById(R.id.daily_forecast_nodata);
		listview = (ListDataRefreshView2) findViewById(R.id.daily_list);
		listview.setCacheColorHint(Color.argb(0, 0, 0, 0));
		// Tells the list view which row layout is in use; this must match listStyle or the row
		// count and the views built by the factory disagree.
		listview.setAiTuan(true, listStyle);
		addLoading();

		LinearLayout sore_layout = (LinearLayout) findViewById(R.id.sore_layout);
		LinearLayout caterory_view = (LinearLayout) findViewById(R.id.caterory_view);

		listview.setSortview(sore_layout);
		listview.setCaterotyview(caterory_view);
		daily_top = (RelativeLayout) findViewById(R.id.daily_top);
		listview.setTopview(daily_top);

		listview.notHide();
		listview.initRefresh(this, new PullHeadViewId(R.drawable.pull_image,
				R.layout.pull_layout, R.id.pull_image, R.id.pull_pb,
				R.id.pull_text, R.id.pull_update_text));

		listview.setOnRefreshListener(new ListDataRefreshView2.OnRefreshListener() {
			public void onRefresh() { // 在这里去处理数据刷新
				// load() registers a new query and does not wait for data, so the pull header is
				// closed as soon as the request is set up.
				objectList = new ArrayList<Object>();
				load();
				listview.onRefreshComplete();
			}
		});

		listview.setMoreLayoutBg(R.drawable.load_more_bg);
		listview.setMoreText("");
		listview.setOnCreateViewListener(new OnCreateViewListener() {
			// Builds the view for one row: obj is the list entry at that row and index the row
			// position; with small style one row covers two entries, so entries are looked up in
			// listview.getObjList() by computed positions and not taken from obj.
			public View onCreate(Object obj, int index) {
				View view = null;
				if (obj instanceof AdEntity) {
					// Only the AdEntity at row 0 gets a view, namely the AdImage built by the
					// latest fresh load(). Any other AdEntity row returns null.
					if (index == 0) {
						AdImage ad = viewtList.get(0);
						view = ad;
					}
				} else {
					// Large style maps rows to entries one to one, so row index shows entry index,
					// guarded against a row past the end.
					if (listStyle == STYLE_LARGE) {

						DailyItem bigview = new DailyItem(Daily.this,
								isNetkork);

						if (obj instanceof GroupsEntity) {
							if ((index) < listview.getObjList().size()) {
								bigview.setContent((GroupsEntity) listview
										.getObjList().get(index));
							}
						}
						view = bigview;
					} else if (listStyle == STYLE_SMALL) {
						if (obj instanceof GroupsEntity) {
							DailyItemSmall smallview = new DailyItemSmall(
									Daily.this);

							// Without the ad at row 0 (history, forecast, or today with no banner)
							// two items go to a row with no offset, so row r shows items r*2 and
							// r*2+1; for example, row 3 shows items 6 and 7.
							if (!(listview.getObjList().get(0) instanceof AdEntity)) {
								if ((index * 2) < listview.getObjList().size()) {
									smallview
											.setContent1((GroupsEntity) listview
													.getObjList()
													.get(index * 2));
								}
								if ((index * 2 + 1) < listview.getObjList()
										.size()) {
									smallview
											.setContent2((GroupsEntity) listview
													.getObjList().get(
															index * 2 + 1));

								}
								view = smallview;

							} else {
								// With the ad at entry 0, row i shows entries 2i-1 and 2i, and
								// also 2i+1 when that is the last entry. For example, with the ad
								// and five deals (six entries), row 1 shows entries 1 and 2 and
								// row 2 shows entries 3, 4 and 5.
								if ((index * 2 + 1) == listview.getObjList()
										.size() - 1) {
									smallview
											.setContent1((GroupsEntity) listview
													.getObjList().get(
															index * 2 - 1));
									smallview
											.setContent2((GroupsEntity) listview
													.getObjList()
													.get(index * 2));
									smallview
											.setContent3((GroupsEntity) listview
													.getObjList().get(
															index * 2 + 1));
								} else {
									// Both branches fill the same two slots, entries 2i-1 and 2i;
									// row 1 therefore shows entries 1 and 2.
									if (index % 2 == 0) {
										smallview
												.setContent1((GroupsEntity) listview
														.getObjList().get(
																index * 2 - 1));
										smallview
												.setContent2((GroupsEntity) listview
														.getObjList().get(
																index * 2));
									} else {
										smallview
												.setContent1((GroupsEntity) listview
														.getObjList().get(
																index * 2 - 1));
										smallview
												.setContent2((GroupsEntity) listview
														.getObjList().get(
																index * 2));

									}
								}
								view = smallview;
							}

						}
					}

				}
				return view;
			}
		});
		findViewById(R.id.daily_refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						objectList = new ArrayList<Object>();
						load();
						listview.onRefreshComplete();
					}
				});

		// When offline at start-up the list is marked as having no more data and shows its cached
		// content before load() is called.
		if (!isNetkork) {

			listview.setNoDate(true);
			listview.showCache();

		}
		load();
		selectButtonText = (TextView) findViewById(R.id.daily_select_button_text);

		daily_caterory_layout = (LinearLayout) findViewById(R.id.daily_caterory_layout);
		daily_sort_layout = (LinearLayout) findViewById(R.id.daily_sort_layout);
		daily_caterory_text = (TextView) findViewById(R.id.daily_caterory_text);
		daily_sort_text = (TextView) findViewById(R.id.daily_sort_text);
		daily_caterory_bg = (LinearLayout) findViewById(R.id.daily_caterory_bg);
		daily_sort_bg = (LinearLayout) findViewById(R.id.daily_sort_bg);
		findViewById(R.id.daily_bottom).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						daily_sort_bg.setVisibility(View.GONE);
						daily_sort_layout
								.setBackgroundResource(R.drawable.tab_sild01);
					}
				});

		daily_default = (LinearLayout) findViewById(R.id.daily_default);
		daily_new = (LinearLayout) findViewById(R.id.daily_new);
		daily_hot = (LinearLayout) findViewById(R.id.daily_hot);
		daily_price_up = (LinearLayout) findViewById(R.id.daily_price_up);
		daily_price_down = (LinearLayout) findViewById(R.id.daily_price_down);

		sortList.add(daily_default);
		sortList.add(daily_new);
		sortList.add(daily_hot);
		sortList.add(daily_price_up);
		sortList.add(daily_price_down);

		TextView default_text = (TextView) findViewById(R.id.default_text);
		TextView new_text = (TextView) findViewById(R.id.new_text);
		TextView hot_text = (TextView) findViewById(R.id.hot_text);
		TextView price_up_text = (TextView) findViewById(R.id.price_up_text);
		TextView price_down_text = (TextView) findViewById(R.id.price_down_text);

		sorttextList.add(default_text);
		sorttextList.add(new_text);
		sorttextList.add(hot_text);
		sorttextList.add(price_up_text);
		sorttextList.add(price_down_text);

		daily_style = (ImageView) findViewById(R.id.daily_style);
		daily_style.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Switches between large and small rows and redraws the entries already loaded; no
				// new request is made.
				if (listStyle == STYLE_LARGE) {
					daily_style.setImageResource(R.drawable.daily_style_small);
					listStyle = STYLE_SMALL;

					listview.setAiTuan(true, listStyle);
				} else {

					daily_style.setImageResource(R.drawable.daily_style_big);
					listStyle = STYLE_LARGE;
					listview.setAiTuan(true, listStyle);

				}
				listview.setnotifyDataSetChanged();

			}
		});
		// Each of the five sort options follows the same steps: clear objectList, close the sort
		// dropdown, show the option's label, highlight it through changeSortBg, set its order code
		// and reload. This one sends "0".
		daily_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {
					objectList = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("默认");
					changeSortBg(daily_default);
					order = "0";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});

		daily_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {
					objectList = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("最新");
					changeSortBg(daily_new);
					order = "6";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});

		daily_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {
					objectList = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("最热");
					changeSortBg(daily_hot);
					order = "2";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});

		daily_price_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {
					objectList = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("价格↑");
					changeSortBg(daily_price_up);
					order = "3";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});

		daily_price_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {
					objectList = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("价格↓");
					changeSortBg(daily_price_down);
					order = "4";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});

		selectBg = (LinearLayout) findViewById(R.id.daily_select_bg);

		today = (TextView) findViewById(R.id.daily_today);
		forecast = (TextView) findViewById(R.id.daily_forecast);
		history = (TextView) findViewById(R.id.daily_history);

		selectBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBg.setVisibility(View.GONE);
			}
		});
		selectButtonText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBg.setVisibility(View.VISIBLE);
			}
		});

		daily_caterory_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				daily_caterory_bg.setVisibility(View.GONE);
				changeCategorybg();
			}
		});

		daily_sort_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				daily_sort_bg.setVisibility(View.GONE);
				daily_sort_layout.setBackgroundResource(R.drawable.tab_sild01);
			}
		});

		daily_caterory_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The category dropdown is ignored for type "1" and opens only for type "0"; for
				// type "2" just the sort panel is closed and the tab background changes.
				if (!type.equals("1")) {
					selectBg.setVisibility(View.GONE);
					daily_sort_text.setTextColor(Color.GRAY);
					daily_sort_bg.setVisibility(View.GONE);

					if (type.equals("0")) {
						daily_caterory_bg.setVisibility(View.VISIBLE);
					}
					daily_caterory_layout
							.setBackgroundResource(R.drawable.tab_wild_02);
				}

			}
		});

		daily_sort_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The sort dropdown opens for any type other than "1"; the category dropdown is
				// closed first so that only one of them shows.
				if (!type.equals("1")) {

					selectBg.setVisibility(View.GONE);
					daily_sort_text.setText(daily_sort_text.getText());
					daily_caterory_text.setTextColor(Color.GRAY);

					daily_caterory_bg.setVisibility(View.GONE);
					daily_sort_bg.setVisibility(View.VISIBLE);

					daily_sort_layout
							.setBackgroundResource(R.drawable.tabsild02);
				}

			}
		});

		// Today switches to small rows and reloads without the network check that forecast and
		// history make.
		today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listStyle = STYLE_SMALL;

				listview.setAiTuan(true, listStyle);

				objectList = new ArrayList<Object>();

				HersAgent.onEvent(getUid(), "2", "new_aituan_today");
				selectButtonText.setText("今日");
				today.setBackgroundResource(R.drawable.daily_spinner_select);
				forecast.setBackgroundColor(0xFFFFFF);
				history.setBackgroundColor(0xFFFFFF);
				type = "0";
				load();
				selectBg.setVisibility(View.GONE);

			}
		});

		forecast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The style is set before the network check, so when offline the list switches to
				// large rows while type and data stay as they were.
				listStyle = STYLE_LARGE;

				listview.setAiTuan(true, listStyle);

				objectList = new ArrayList<Object>();
				HersAgent.onEvent(getUid(), "2", "new_aituan_foreshow");
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {

					selectButtonText.setText("预告");
					today.setBackgroundColor(0xFFFFFF);
					forecast.setBackgroundResource(R.drawable.daily_spinner_select);
					history.setBackgroundColor(0xFFFFFF);
					type = "1";
					load();
					selectBg.setVisibility(View.GONE);
				}
			}
		});

		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listStyle = STYLE_SMALL;

				listview.setAiTuan(true, listStyle);

				objectList = new ArrayList<Object>();
				HersAgent.onEvent(getUid(), "2", "new_aituan_review");
				if (!isNetkork) {
					Toast.makeText(Daily.this, "没有可用网络，请设置。", Toast.LENGTH_LONG)
							.show();
				} else {

					selectButtonText.setText("往期");
					today.setBackgroundColor(0xFFFFFF);
					forecast.setBackgroundColor(0xFFFFFF);
					history.setBackgroundResource(R.drawable.daily_spinner_select);
					type = "2";
					load();
					selectBg.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * sortList and sorttextList are filled in the same order in onCreate, so index i in both
	 * refers to the same option; the option equal to t is highlighted and every other one is
	 * reset.
	 */
	public void changeSortBg(LinearLayout t) {
		for (int i = 0; i < sortList.size(); i++) {
			if (t != sortList.get(i)) {
				sortList.get(i).setBackgroundResource(R.drawable.item_bg);
				sorttextList.get(i).setTextColor(Color.parseColor("#8F8F8F"));
			} else {
				sorttextList.get(i).setTextColor(Color.parseColor("#e2386c"));
				t.setBackgroundResource(R.drawable.spinner_check);
			}
		}
	}

	/**
	 * Sends the current pagesize, type, c and order with "page" as the paging parameter; the
	 * handler below parses each answer, adds entries to the list it receives and sets the list's
	 * paging state.
	 */
	private void load() {
		forecastNodata.setVisibility(View.GONE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagesize", pageSize + "");
		params.put("type", type);
		params.put("c", c);
		params.put("order", order);
		// Clears the list view's entries so that the new query starts from an empty list.
		listview.resetObjList();
		listview.setOnDataHandlerListener(
				"http://www.shop.example/at/mobile_new/groups", params, "page",
				new OnDataHandlerListener() {
					public boolean onDataHandler(List<Object> list,
							String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);

							if (type.equals("0")) {

								final JSONArray adverts1Array = jsonObject
										.optJSONArray("adverts1");

								JSONArray adverts2Array = jsonObject
										.optJSONArray("adverts2");
								JSONArray adverts3Array = jsonObject
										.optJSONArray("adverts3");

								categorysjsonArray = jsonObject
										.optJSONArray("categorys");
								Log.e("---categorysjsonArray----------", ""
										+ categorysjsonArray);

								JSONArray share_dataArray = jsonObject
										.optJSONArray("share_data");
								m_center = jsonObject.optString("m_center");
								m_qiandao = jsonObject.optString("m_qiandao");
								m_search = jsonObject.optString("m_search");
								String dapei = jsonObject.optString("dapei");

								// Only the first page after a reset adds the banner; its AdEntity
								// becomes entry 0 and the AdImage becomes element 0 of viewtList,
								// which the row factory reads.
								if (objectList.size() == 0) {
									if (adverts1Array != null
											&& adverts1Array.length() > 0) {
										AdImage ad = new AdImage(Daily.this,
												adverts1Array.length(), dapei,
												share_dataArray
														.optJSONObject(0),
												adverts2Array, adverts3Array,
												categorysjsonArray);
										ad.setAction(adverts1Array);
										AdEntity ae = new AdEntity(
												adverts1Array.optJSONObject(0));
										viewtList.clear();
										viewtList.add(ad);
										list.add(ae);
										objectList.add(ae);
									}

								}
							}

							else {
								// Types other than today have no banner, so the stored AdImage is
								// dropped.
								viewtList = new ArrayList<AdImage>();

							}

							// Fills category_numbers from every category entry and refreshes the
							// menu so the counts appear.
							if (categorysjsonArray != null
									&& categorysjsonArray.length() > 0) {
								for (int i = 0; i < categorysjsonArray.length(); i++) {
									JSONObject obj = categorysjsonArray
											.optJSONObject(i);
									category_numbers.put(
											obj.optString("category_name"),
											obj.optString("number"));
								}
								myAdapter.notifyDataSetChanged();
							}

							JSONArray groupsjsonArray = jsonObject
									.optJSONArray("groups");

							Log.e("[---groups---]", "" + groupsjsonArray);
							if (groupsjsonArray != null
									&& groupsjsonArray.length() > 0) {
								int count = 0;
								for (int i = 0; i < groupsjsonArray.length(); i++) {

									GroupsEntity ge = new GroupsEntity(
											groupsjsonArray.optJSONObject(i));

									// Each deal gets an index from its type: history always 0,
									// forecast the list size plus 2, others the list size plus 1.
									// For example, a first today deal added after the banner (size
									// 1) gets 2.
									if ("2".equals(type)) {
										ge.setIndex(0);
									} else if ("1".equals(type)) {

										ge.setIndex(list.size() + 2);
									} else {
										ge.setIndex(list.size() + 1);
									}
									list.add(ge);

									count++;

								}

								// Only a full page (at least pageSize, 20 deals) marks the list as
								// having more data and returns true; a short page or an answer
								// with no deals marks it as finished and falls through to return
								// false.
								if (count >= pageSize) {

									listview.setNoDate(false);
									listview.setHasData(true);
									setHavedate();
									return true;

								} else {
									setNodate();
									listview.setHasData(false);
									listview.setNoDate(true);
								}
							} else {

								listview.setHasData(false);
								listview.setNoDate(true);
								setNodata2();
							}

						} catch (Exception e) {
							Log.e("Exception_daly", e.toString());
							e.printStackTrace();
						}
						// For the forecast type an empty list after parsing shows the no-data
						// image, which each load() hides again first.
						if (list.size() == 0) {
							if ("1".equals(type)) {
								forecastNodata.setVisibility(View.VISIBLE);
							}

						}

						return false;
					}
				});
	}

	/**
	 * Returns the device id from the telephony service, or the fixed fallback string when the
	 * device has no phone type or reports no id.
	 */
	public String getUid() {

		String imei = "11223344";
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephonyManager.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			Log.e("telephonyManager", "is Tablet!");
		} else {

			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				imei = telephonyManager.getDeviceId();
			}
			Log.e("-telephonyManager--", "is phone!");
		}

		return imei;
	}

	public void setHavedate() {
		listview.setMoreLayoutBg(R.drawable.load_more_bg);
	}

	public void addLoading() {

		listview.addLoading(new Loading(this));

	}

	public void setNodate() {
		listview.setMoreLayoutBg(R.drawable.load_nomore_bg);
	}

	public void setNodata2() {
		listview.setMoreLayoutBg(R.drawable.load_more_bg3);

	}

	/**
	 * Supplies the category menu from the parallel arrays; each view is inflated anew on every
	 * call, so counts and highlights always reflect the current category_numbers and position.
	 */
	private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childGroups[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(Daily.this,
					R.layout.expandable_list_child_item, null);

			TextView textView = (TextView) view
					.findViewById(R.id.expandableList_childItem_textView);
			String category_name = childGroups[groupPosition][childPosition];
			textView.setText(category_name);
			TextView textView2 = (TextView) view
					.findViewById(R.id.expandableList_childItem_textView2);

			// Child 0 shows the count stored under its group's name, any other child the count
			// stored under its own name.
			if (childPosition != 0) {
				if (category_numbers.get(category_name) != null) {
					textView2.setText("("
							+ category_numbers.get(category_name) + ")");
				}
			} else {
				if (category_numbers.get(groups[groupPosition]) != null) {
					textView2.setText("("
							+ category_numbers.get(groups[groupPosition]) + ")");
				}
			}

			// A group click stores -1 as the child, so no child is highlighted until a child
			// itself is tapped.
			if (groupPosition == position[0] && childPosition == position[1]) {
				textView.setTextColor(textColor);
				textView2.setTextColor(textColor);
			}

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childGroups[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(Daily.this,
					R.layout.expandable_list_group_item, null);

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.group_item_layout);
			ImageView iamgeView = (ImageView) view
					.findViewById(R.id.expandableList_groupItem_iamgeView);
			iamgeView.setImageResource(drawables[groupPosition]);
			TextView textView = (TextView) view
					.findViewById(R.id.expandableList_groupItem_textView);
			String category_name = groups[groupPosition];
			textView.setText(category_name);
			TextView textView2 = (TextView) view
					.findViewById(R.id.expandableList_groupItem_textView2);
			if (category_numbers.get(category_name) != null) {
				textView2.setText("(" + category_numbers.get(category_name)
						+ ")");
			}

			// Groups with children use the expandable backgrounds: the highlight shows while the
			// group is open, or, when it is closed, if it holds the stored selection; groups
			// without children use the plain item backgrounds.
			if (childGroups[groupPosition].length > 0) {
				if (isExpanded) {
					layout.setBackgroundResource(R.drawable.expend_item_bg);
					textView.setTextColor(textColor);
					textView2.setTextColor(textColor);
				} else {
					if (groupPosition == position[0]) {
						layout.setBackgroundResource(R.drawable.expendable_item_bg2);
						textView.setTextColor(textColor);
						textView2.setTextColor(textColor);
					} else {
						layout.setBackgroundResource(R.drawable.expendable_item_bg);
					}

				}
			} else {
				if (groupPosition == position[0]) {
					layout.setBackgroundResource(R.drawable.item_bg2);
					textView.setTextColor(textColor);
					textView2.setTextColor(textColor);
				} else {
					layout.setBackgroundResource(R.drawable.category_item_bg);
				}
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
