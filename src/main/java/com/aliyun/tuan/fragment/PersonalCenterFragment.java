/*
 * A fragment for a personal-center screen that draws one of two layouts, chosen by whether
 * MZApplictation.user is null, and sends taps to other activities, the browser screens, QQ chat or
 * the phone dialer. Building the screen always takes the same steps: initViews finds the views and
 * sets the visibility for the current login state, then initEvents attaches listeners to those
 * fields, so initViews must run first. For a logged-in user, loadData fetches the profile JSON
 * into mPersonalCenter. refreshView and refreshCount then fill the avatar, the name and the count
 * badges from it. Login, logout, activity results and onResume repeat these steps to rebuild the
 * screen in place.
 */
package com.aliyun.tuan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.Browser;
import com.aliyun.tuan.Browser02;
import com.aliyun.tuan.CouponsActivity;
import com.aliyun.tuan.LoginFragmentActivity;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.More;
import com.aliyun.tuan.MyFav;
import com.aliyun.tuan.PersonalOrderActivity;
import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.PersonalCenter;
import com.aliyun.tuan.util.Constant;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.Tencent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment {
	public static final String TAG = "PersonalCenterFragment";
	/**
	 * Set by newInstance to the most recently created instance; no shown code reads it.
	 */
	private static PersonalCenterFragment mPersonalCenterFragment;
	/**
	 * Null until a profile response parses without error. refreshView, refreshCount and
	 * getNewCount all read it, which is why onActivityResult checks for null before taking the
	 * counts-only path.
	 */
	private PersonalCenter mPersonalCenter;
	/**
	 * goPersonOrder maps these values to tab positions 0 to 4 in declaration order.
	 */
	public enum OrderType {NON_PAYMENT, UNFIILED_ORDER, SHIPPED, DONE, REFOUND};
	/**
	 * Request code for the order pages and the cart page; returning from either refreshes the
	 * counts in onActivityResult.
	 */
	public final static int PERSONAL_ORDER_CODE = 1;
	public final static int LOGIN_CODE = 2;
	private View rootView;
	private ImageView settingButton;
	private LinearLayout userPhotoLayout;
	private LinearLayout myTaobao;
	private LinearLayout myCoupons;
	private LinearLayout loginOut;
	private LinearLayout myOrders;
	private ImageView divider01;
	private ImageView divider02;
	private TextView userName;
	private ImageView userPic;
	private ImageView notLogin;
	private RelativeLayout kefu_dialog;
	private TextView shoppingCartCount;
	private TextView nonPaymentCount;
	private TextView unFilledOrderCount;
	private TextView shippedCount;
	private TextView doneCount;
	private TextView refundCount;
	private LinearLayout layout01,layout02;
	private String taobaoOrderUrl = "http://h5.m.taobao.com/awp/mtb/mtb.htm?#!/awp/mtb/olist.htm?sta=4";
	private String addressUrl = "http://m.shop.example/address";
	private String couponsUrl;
	public String LOGIN_OUT_URL = "http://m.shop.example/f/mobile/logout";
	public String PERSONAL_CENTER_URL = "http://m.shop.example/f/mobile/profile";
	public String ORDER_COUNT_URL = "http://m.shop.example/f/mobile/ordercount";
	/**
	 * Key of the int extra that tells PersonalOrderActivity which tab to open.
	 */
	public static String POSISTION = "position";
    WPA mWPA = null;
    /**
     * Static, so every instance of the fragment shares it. It is created on the first QQ tap and
     * reused after that.
     */
    public static Tencent mTencent;
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	public static PersonalCenterFragment newInstance() {
		mPersonalCenterFragment = new PersonalCenterFragment();
		return mPersonalCenterFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the inflated layout is returned unattached, and the fragment system
		// adds it to the container itself.
		rootView = inflater.inflate(R.layout.fragment_personal_center, null);
		initViews();
		initEvents();
		// Only a logged-in user's profile is fetched; otherwise the logged-out layout set by
		// initViews stays as it is.
		if (MZApplictation.user != null) {
			loadData();
		}
		return rootView;
	}
	
	/**
	 * Can run many times on the same rootView (after login, logout and each onResume). Each branch
	 * sets the visibility of the same eight views, so switching state leaves no stale visibility.
	 * The name and photo are set here only when logged out; when logged in, refreshView fills
	 * them.
	 */
	private void initViews() {
		
		((TextView)rootView.findViewById(R.id.title_tv)).setText("个人中心");
		settingButton = (ImageView)rootView.findViewById(R.id.right_img);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setBackgroundResource(R.drawable.setting_button);
		userPhotoLayout = (LinearLayout)rootView.findViewById(R.id.user_photo_layout);
		userName = (TextView)rootView.findViewById(R.id.user_name);
		userPic = (ImageView)rootView.findViewById(R.id.user_pic);
		notLogin = (ImageView)rootView.findViewById(R.id.not_login);
		shoppingCartCount = (TextView)rootView.findViewById(R.id.shopping_cart_count);
		nonPaymentCount = (TextView)rootView.findViewById(R.id.non_payment_count);
		unFilledOrderCount = (TextView)rootView.findViewById(R.id.unfilled_order_count);
		shippedCount = (TextView)rootView.findViewById(R.id.shipped_count);
		doneCount = (TextView)rootView.findViewById(R.id.done_count);
		refundCount = (TextView)rootView.findViewById(R.id.refund_count);
		kefu_dialog = (RelativeLayout)rootView.findViewById(R.id.kefu_dialog);
		layout01 = (LinearLayout)rootView.findViewById(R.id.layout01);
		layout02 = (LinearLayout)rootView.findViewById(R.id.layout02);
		myTaobao = (LinearLayout)rootView.findViewById(R.id.my_taobao);
		myCoupons = (LinearLayout)rootView.findViewById(R.id.my_coupons);
		myOrders = (LinearLayout)rootView.findViewById(R.id.my_orders);
		loginOut = (LinearLayout)rootView.findViewById(R.id.login_out);
		divider01 = (ImageView)rootView.findViewById(R.id.divider01);
		divider02 = (ImageView)rootView.findViewById(R.id.divider02);
		// Logged out: the counters, coupons and logout rows are hidden, and the myOrders row
		// appears as a way into login.
		if (MZApplictation.user == null) {
			notLogin.setVisibility(View.VISIBLE);
			layout01.setVisibility(View.GONE);
			layout02.setVisibility(View.GONE);
			myCoupons.setVisibility(View.GONE);
			loginOut.setVisibility(View.GONE);
			myOrders.setVisibility(View.VISIBLE);
			userName.setText("未登录");
			divider01.setVisibility(View.VISIBLE);
			divider02.setVisibility(View.GONE);
			userPic.setImageResource(R.drawable.default_user_icon);
		} else {
			notLogin.setVisibility(View.GONE);
			layout01.setVisibility(View.VISIBLE);
			layout02.setVisibility(View.VISIBLE);
			myCoupons.setVisibility(View.VISIBLE);
			loginOut.setVisibility(View.VISIBLE);
			myOrders.setVisibility(View.GONE);
			divider01.setVisibility(View.GONE);
			divider02.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only the listeners named in the chosen branch are replaced. Listeners attached during an
	 * earlier call in the other state stay on their views, which initViews hides.
	 */
	private void initEvents() {
		if (MZApplictation.user == null) {
			myOrders.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goLogin();
				}
			});
			
			userPhotoLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goLogin();
				}
			});
		} else {
			// Removes the logged-out login handler, so tapping the photo does nothing once a user
			// is present.
			userPhotoLayout.setOnClickListener(null);
		
			rootView.findViewById(R.id.shopping_cart).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), Browser02.class);
					intent.putExtra("param_name_url", Constant.cartUrl);
					intent.putExtra("param_name_title", "购物车");
					// Opened for a result with PERSONAL_ORDER_CODE, so coming back from the cart
					// reloads the counts.
					startActivityForResult(intent, PERSONAL_ORDER_CODE);
				}
			});
			
			rootView.findViewById(R.id.non_payment).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPersonOrder(OrderType.NON_PAYMENT);
				}
			});
			rootView.findViewById(R.id.unfilled_order).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPersonOrder(OrderType.UNFIILED_ORDER);
				}
			});
			rootView.findViewById(R.id.shipped).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPersonOrder(OrderType.SHIPPED);
				}
			});
			
			rootView.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPersonOrder(OrderType.DONE);
				}
			});
			rootView.findViewById(R.id.refund).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPersonOrder(OrderType.REFOUND);
				}
			});
			
			// View.findViewById returns the view itself when its own id matches, so this listener
			// goes on myCoupons.
			myCoupons.findViewById(R.id.my_coupons).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CouponsActivity.class);
					startActivity(intent);
				}
			});
			
			 loginOut.findViewById(R.id.login_out).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the positive button starts the logout request; the negative button just
					// closes the dialog.
					new AlertDialog.Builder(getActivity()).setTitle("确认退出?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginOut();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}
		
		settingButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), More.class));
			}
		});
		
		myTaobao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Browser.class);
				intent.putExtra("param_name_title", "淘宝订单");
				intent.putExtra("param_name_url", taobaoOrderUrl);
				startActivity(intent);
			}
		});
		
		rootView.findViewById(R.id.my_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyFav.class));
			}
		});
		
		rootView.findViewById(R.id.aituan_service).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service panel is an overlay inside the layout, shown and hidden through its
				// visibility. Each of the three buttons below hides it again.
				kefu_dialog.setVisibility(View.VISIBLE);
			}
		});
		
		rootView.findViewById(R.id.kefu_qq_but).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				kefu_dialog.setVisibility(View.GONE);
				
				// Created once and then kept in the static field. A new WPA object is still built
				// on every tap from the shared token.
				if(mTencent==null) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
				}
				mWPA = new WPA(getActivity(), mTencent.getQQToken());
			    int ret = mWPA.startWPAConversation(getActivity(), "10000", "");
			    // A non-zero return means the chat was not started, and the code is shown in a
			    // long toast.
			    if (ret != 0) {
			        Toast.makeText(getActivity(), "start WPA conversation failed. error:" + ret,
			            Toast.LENGTH_LONG).show();
			    }
			}
		});
		
		rootView.findViewById(R.id.kefu_tel_but).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri telUri = Uri.parse("tel:01000000000");
		        // ACTION_DIAL opens the dialer with the number filled in but places no call.
		        Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
		        startActivity(intent);
		        kefu_dialog.setVisibility(View.GONE);
			}
		});
		
		rootView.findViewById(R.id.kefu_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				kefu_dialog.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Each request gets a random UUID key, which the callback ignores. A successful parse replaces
	 * mPersonalCenter and redraws the screen. A JSONException leaves the previous object and the
	 * current views unchanged.
	 */
	private void loadData() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
            	Log.e(TAG, content);
            	try {
					mPersonalCenter = new PersonalCenter(new JSONObject(content));
					refreshView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }, PERSONAL_CENTER_URL, null, UUID.randomUUID().toString());
	}
	
	private void refreshView() {
		// The avatar loads in the background. A null bitmap falls back to login_user_icon, which
		// differs from the default_user_icon shown when logged out.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
            @Override
            public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
            	if(bitmap!=null) {
            		userPic.setImageBitmap(bitmap);
            	} else {
            		userPic.setImageResource(R.drawable.login_user_icon);
            	}
            }
        }, mPersonalCenter.getPicUrl(), UUID.randomUUID().toString());
		// The name is set at once, without waiting for the image callback.
		userName.setText(mPersonalCenter.getUsername());
		
		refreshCount();
		
	}
	
	/**
	 * Indexes read from getOrderCount: 0 cart, 1 unpaid, 2 unfilled, 3 shipped, 5 refund. The done
	 * badge gets a literal 0, so setCount hides it whatever the server returns.
	 */
	private void refreshCount() {
		setCount(shoppingCartCount, mPersonalCenter.getOrderCount()[0]);
		setCount(nonPaymentCount, mPersonalCenter.getOrderCount()[1]);
		setCount(unFilledOrderCount, mPersonalCenter.getOrderCount()[2]);
		setCount(shippedCount, mPersonalCenter.getOrderCount()[3]);
		setCount(doneCount, 0);
		setCount(refundCount, mPersonalCenter.getOrderCount()[5]);
	}
	
	/**
	 * A count of 3 shows the text "3". Zero or a negative count hides the badge without clearing
	 * its old text.
	 */
	private void setCount(TextView textView, int count) {
		if (count > 0) {
			textView.setText(count+"");
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: SHIPPED gives position 2, which is sent in the POSISTION extra. Every enum value
	 * has a case, so the starting 0 never survives unless the type is NON_PAYMENT.
	 */
	private void goPersonOrder(OrderType orderType) {
		Intent intent = new Intent(getActivity(), PersonalOrderActivity.class);
		int position = 0;
		switch(orderType) {
			case NON_PAYMENT: position = 0; break;
			case UNFIILED_ORDER: position = 1; break;
			case SHIPPED: position = 2; break;
			case DONE: position = 3; break;
			case REFOUND: position = 4; break;
		}
		intent.putExtra(POSISTION, position);
		startActivityForResult(intent, PERSONAL_ORDER_CODE);
	}
	
	private void goLogin() {
		Intent intent = new Intent(getActivity(), LoginFragmentActivity.class);
		startActivityForResult(intent, LOGIN_CODE);
	}
	
	/**
	 * The response content is not checked. Whatever arrives, the callback clears the user,
	 * rebuilds the screen in its logged-out form and clears cookies through CollectFragment.
	 * mPersonalCenter keeps its last value.
	 */
	private void loginOut() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
            	MZApplictation.user=null;
            	initViews();
            	initEvents();
            	CollectFragment.clearCookie(getActivity());
            }
        }, LOGIN_OUT_URL, null, UUID.randomUUID().toString());
	}
	
	private void goToBrower(String title, String url) {
		Intent intent = new Intent(getActivity(), Browser02.class);
		intent.putExtra("param_name_url", url);
		intent.putExtra("param_name_title", title);
		startActivity(intent);
	}
	
	/**
	 * Fetches only the counts and merges them into the existing mPersonalCenter through
	 * setOrderCount, so it needs a non-null profile; onActivityResult makes sure of that.
	 */
	private void getNewCount() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
            	Log.e(TAG, content);
            	try {
					JSONObject jsonObject = new JSONObject(content);
					mPersonalCenter.setOrderCount(jsonObject);
					// Only the badges are redrawn; the name and the avatar are left as they were.
					refreshCount();
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }, ORDER_COUNT_URL, null, UUID.randomUUID().toString());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("PersonalFragment——requestCode="+requestCode+"/"+resultCode, "intentData"+data);
		switch(requestCode) {
		case PERSONAL_ORDER_CODE:
			// Without a loaded profile (its load failed or is still on its way) the whole profile is loaded
			if (mPersonalCenter == null) {
				loadData();
			} else {
				getNewCount();
			}
			break;
		case LOGIN_CODE:
			// A cancelled or failed login returns a result other than RESULT_OK and leaves the
			// logged-out layout in place.
			if (resultCode == Activity.RESULT_OK) {
				// The user was set elsewhere during login, so initViews now takes the logged-in
				// branch.
				initViews();
				initEvents();
				loadData();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		// Runs on every resume while logged in, so the screen is rebuilt and the profile fetched
		// again. When coming back from a successful login, onActivityResult runs first and also
		// calls loadData, so two profile requests go out.
		if (MZApplictation.user != null) {
			initViews();
			initEvents();
			loadData();
		}
	}

}
