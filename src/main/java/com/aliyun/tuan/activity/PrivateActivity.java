/*
 * Hosts the app's four-tab screen, which swaps fragments inside one container, and a first-run
 * chooser overlay that sends the picked identity to a server. onTabSelected is the only path for
 * tab changes: onResume, the "notice_change" receiver and the MyTabWidget listener all go through
 * it. It hides every fragment created so far, then adds or shows the chosen one, so mIndex and the
 * visible fragment stay in step. Lifecycle callbacks report to MobclickAgent and HersAgent, and
 * isActive and the static isStop decide whether a stop counts as going to the background. A back
 * press opens an exit dialog that finishes every activity in BaseActivity.activityMap.
 */
package com.aliyun.tuan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.aliyun.tuan.BaseActivity;
import com.aliyun.tuan.Daily;
import com.aliyun.tuan.Main;
import com.aliyun.tuan.PostsDetail;
import com.aliyun.tuan.R;
import com.aliyun.tuan.fragment.CategoryFragment;
import com.aliyun.tuan.fragment.CollectFragment;
import com.aliyun.tuan.fragment.DailyFragment;
import com.aliyun.tuan.fragment.LoginFragment;
import com.aliyun.tuan.fragment.PersonalCenterFragment;
import com.aliyun.tuan.view.MyTabWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PrivateActivity extends FragmentActivity implements MyTabWidget.OnTabSelectedListener,View.OnClickListener{
	 private static final String TAG = "PrivateActivity";
     private MyTabWidget mTabWidget;
     private DailyFragment mHomeFragment;
     private CategoryFragment mCategoryFragment;
     private CollectFragment mCollectFragment;
     private PersonalCenterFragment mPersonalCenterFragment;
     private LoginFragment loginfragment;
     private FragmentManager mFragmentManager;
     private int mIndex = 0;
     /**
      * Static reference assigned in onCreate; the receiver passes it to setTabsDisplay.
      */
     public static Activity activity;
     public BroadcastReceiver mBroadReceiver;
     /**
      * Set true only by the exit dialog's confirm button and reset to false in each onCreate;
      * while it is true, onStop skips the background report.
      */
     public static boolean isStop = false;
     private LinearLayout init_app;
     private ImageView confirm_but;
     private ImageView nvxing_01ax,muqing_01ax,nanxing_01ax,xuesheng_01ax;
     /**
      * Sent as the id query value when the chooser is confirmed; it keeps this default if no
      * choice was tapped, and onClick overwrites it.
      */
     private String sexValue = "tiaoguo";
     
     @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Log.e(TAG, "onCreate");
         setContentView(R.layout.activity_main);
         activity = this;
         isStop = false;
         init();
         // Needs mTabWidget, which init has just looked up, so the order of these two calls
         // matters.
         initEvents();
         IntentFilter mfilter = new IntentFilter();
         mfilter.addAction("notice_change");
         // On "notice_change" this returns to tab 0 and removes the personal-center fragment, so
         // the next selection of tab 3 builds a fresh instance through newInstance.
         mBroadReceiver = new BroadcastReceiver() {
 			
 			@Override
 			public void onReceive(Context arg0, Intent intent) {
 				if(intent.getAction().equals("notice_change")){
 					mIndex=0;
 					PrivateActivity.this.onTabSelected(mIndex);
 					mTabWidget.setTabsDisplay(activity, mIndex);
 					if(mPersonalCenterFragment!=null){
 						mFragmentManager.beginTransaction().remove(mPersonalCenterFragment).commitAllowingStateLoss();
 					}
 					mPersonalCenterFragment = null;
 				}
 			}
 		};
 		registerReceiver(mBroadReceiver, mfilter);
     }

     private void init() {
         mFragmentManager = getSupportFragmentManager();
         LinearLayout.LayoutParams params = null;
         LinearLayout widget_view = (LinearLayout)findViewById(R.id.widget_view);
         // Integer math sizes the tab bar from the screen width: at 1080px this gives 540, then
         // 540*100/640 = 84, which is over 50, so the bar is dpToPx(74) high; at 640px it gives
         // 320 and exactly 50, so the fixed 55dp branch is taken.
         int widget_new_height = UnitUtil.getScreenWidth(this)/2;
         int tab_w_width = widget_new_height*100/640;
         Log.e(widget_new_height+"-------", tab_w_width+"");
         
         if(tab_w_width<=50){
        	 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	 params.height = UnitUtil.dpToPx(this, 55);
        	 widget_view.setLayoutParams(params);
         }else{
        	 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	 params.height = UnitUtil.dpToPx(this, tab_w_width-10);
        	 widget_view.setLayoutParams(params);
         }
         mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
         init_app = (LinearLayout) findViewById(R.id.init_app);
         confirm_but = (ImageView) findViewById(R.id.confirm_but);
         nvxing_01ax = (ImageView) findViewById(R.id.nvxing_01ax);
         muqing_01ax = (ImageView) findViewById(R.id.muqing_01ax);
         nanxing_01ax = (ImageView) findViewById(R.id.nanxing_01ax);
         xuesheng_01ax = (ImageView) findViewById(R.id.xuesheng_01ax);
         nvxing_01ax.setOnClickListener(this);
         muqing_01ax.setOnClickListener(this);
         nanxing_01ax.setOnClickListener(this);
         xuesheng_01ax.setOnClickListener(this);
         // On confirm the overlay is hidden first, then a GET to the identity URL carries
         // sexValue; the callback only logs the reply, so nothing on screen waits for it. Each tap
         // passes a fresh random UUID string as the last argument.
         confirm_but.setOnClickListener(new View.OnClickListener() {  
				
			@Override
			public void onClick(View arg0) {
				init_app.setVisibility(View.GONE);
				String url = "http://www.shop.example/at/mobile_new/identity?id="+sexValue;
				JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String arg1) {
						Log.e("content--", content+"");
					}
				}, url, null, UUID.randomUUID().toString());
			}
		}); 
         // The overlay is made visible only when Main.isFirstRun is set; otherwise it keeps the
         // visibility the layout gives it.
         if(Main.isFirstRun){
        	 init_app.setVisibility(View.VISIBLE);
         }
     }

     private void initEvents() {
         mTabWidget.setOnTabSelectedListener(this);
     }

     @Override
    protected void onResume() {
         super.onResume();
         Log.e(TAG, "onResume--"+ mIndex);
         // Re-selecting mIndex here shows the tab restored by onRestoreInstanceState, which runs
         // before onResume, or the tab last chosen by the receiver or the listener.
         PrivateActivity.this.onTabSelected(mIndex);
         mTabWidget.setTabsDisplay(this, mIndex);
         // Pairs with MobclickAgent.onPause in onPause.
         MobclickAgent.onResume(this);  
         // isActive starts true, so the first resume sends no onFront; only a resume after onStop
         // cleared it reports the return to the front, and it does so once.
         if(!isActive){
 			isActive = true;
 			HersAgent.onFront(this, "2");
 		}
     }

     @Override
     public void onTabSelected(int index) {
         // One transaction per selection: hide all created fragments, then add the chosen one on
         // first use or show it after that. An index outside 0–3 leaves every fragment hidden but
         // is still stored in mIndex.
         FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
         hideFragments(fragmentTransaction);
         switch (index) {
             case 0:
                 if (mHomeFragment == null) {
                	 mHomeFragment = new DailyFragment();
                     fragmentTransaction.add(R.id.center_layout, mHomeFragment);
                 } else {
                     fragmentTransaction.show(mHomeFragment);
                 }
                 break;
             case 1:
                 if (mCategoryFragment == null) {
                	 mCategoryFragment = new CategoryFragment();
                     fragmentTransaction.add(R.id.center_layout, mCategoryFragment);
                 } else {
                     fragmentTransaction.show(mCategoryFragment);
                 }
                 break;
             case 2:
                 if (mCollectFragment == null) {
                     mCollectFragment = new CollectFragment();
                     fragmentTransaction.add(R.id.center_layout, mCollectFragment);
                 } else {
                     fragmentTransaction.show(mCollectFragment);
                 }
                 break;
             case 3:
                 if (mPersonalCenterFragment == null) {
                     mPersonalCenterFragment = PersonalCenterFragment.newInstance();
                     fragmentTransaction.add(R.id.center_layout, mPersonalCenterFragment);
                 } else {
                     fragmentTransaction.show(mPersonalCenterFragment);
                 }
                 break;
         }
         mIndex = index;
         // commitAllowingStateLoss lets this run from the receiver, or after state has been saved,
         // without throwing IllegalStateException.
         fragmentTransaction.commitAllowingStateLoss();
     }

     /**
      * 隐藏Fragment
      * @param fragmentTransaction
      */
     private void hideFragments(FragmentTransaction fragmentTransaction) {
         // Only fragments already created are hidden; a field that is still null has nothing in
         // the container.
         if (mHomeFragment != null) {
        	 fragmentTransaction.hide(mHomeFragment);
         }
         if (mCategoryFragment != null) {
        	 fragmentTransaction.hide(mCategoryFragment);
         }
         if (mCollectFragment != null) {
        	 fragmentTransaction.hide(mCollectFragment);
         }
         // loginfragment is hidden only when no personal-center fragment exists.
         if (mPersonalCenterFragment == null && loginfragment!=null) {
        	 fragmentTransaction.hide(loginfragment);
         }
         if (mPersonalCenterFragment != null) {
        	 fragmentTransaction.hide(mPersonalCenterFragment);
         }
     }

     @Override
     protected void onSaveInstanceState(Bundle outState) {
         // Only the tab index is saved; onRestoreInstanceState reads it back, and onResume then
         // selects that tab.
         outState.putInt("index", mIndex);
     }

     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) {
         mIndex = savedInstanceState.getInt("index");
     }
     
     /**
      * 判断当前应用程序处于前台还是后台
      */
      public boolean isAppOnForeground () {
          // Returns true only if a running process has this package's name and foreground
          // importance; a null process list counts as background.
          ActivityManager activityManager = (ActivityManager) getApplicationContext()
                  .getSystemService(Context.ACTIVITY_SERVICE);
          String packageName = getApplicationContext().getPackageName();
          List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                  .getRunningAppProcesses();
          if (appProcesses == null)
              return false;
          for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
              if (appProcess.processName.equals(packageName)
                      && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                  return true;
              }
          }
          return false;
      }
      
      @Override
      protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        MobclickAgent.onPause(this);  
      }
      
      @Override
      protected void onStop() {
      	super.onStop();
      	Log.e(TAG, "onStop");
      	// A stop that comes through the exit dialog (isStop true) skips this. Otherwise, if no
      	// process of the app is in the foreground, the app counts as sent to the back, and
      	// isActive is cleared so that onResume reports the return.
      	if(!isStop){
      		if(!isAppOnForeground()){
      			isActive = false;
      			HersAgent.onBack(this, "2");
      		}
      	}
      }
      
      @Override
      protected void onDestroy() {
      	super.onDestroy();
      	// Destroyed without the exit dialog (a rotation, the system): its receiver goes with it.
      	if(mBroadReceiver!=null){
      		unregisterReceiver(mBroadReceiver);
      		mBroadReceiver = null;
      	}
      }
      
      @Override  
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
      	Log.e(TAG, "onKeyDown");
  		//按下的如果是BACK
  	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {  
  	    	// The Daily launch runs only when the runtime class is PostsDetail. It starts Daily
  	    	// once per key while activityMap holds exactly one entry, so with a single entry Daily
  	    	// starts once.
  	    	if(this.getClass().getName().equals(PostsDetail.class.getName())){
  	        	Log.e("this.getClass().getName()", this.getClass().getName()+"");
  	        	for(String key : BaseActivity.activityMap.keySet()){
  	        		try { 
  		                Log.e("BaseActivity", BaseActivity.activityMap.get(key).getClass().getName());
  		              } catch (Exception e) { 
  		              } 
  	        		if(BaseActivity.activityMap.size()==1){
  	        			Intent intent = new Intent(this,Daily.class);
  	        			this.startActivity(intent);
  	        		}
  	        	}
  	        }
  	        // Returning false without calling super keeps the default back handling from finishing
  	        // the activity; the dialog decides instead.
  	        exit();  
  	        return false;  
  	    } else {  
  	 		return super.onKeyDown(keyCode, event);  
  	    }  
  	}
      
      /**
       * 退出警告框
       */
      protected void exit() {
      	// The confirm button closes all tracked activities and sets isStop before finish, so the
      	// following onStop sends no background report. It also tells HersAgent the app stopped.
      	new AlertDialog.Builder(this).setTitle("确认退出乐购?")
  		.setPositiveButton("确定",  
  			new DialogInterface.OnClickListener() {  
  		      	public void onClick(DialogInterface dialog, int whichButton) {  
  		      		close();
  		      		isStop = true;
  		      		HersAgent.onStop(PrivateActivity.this, "2");
  		      		// The receiver was registered in onCreate, and it is unregistered here
  		      		// before finishing, so onDestroy finds none left.
  		      		if(mBroadReceiver!=null){
  		      			unregisterReceiver(mBroadReceiver);
  		      			mBroadReceiver = null;
  	                }
  		      		PrivateActivity.this.finish();  
  		    	}  
  		    })  
  		    .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
  		    	public void onClick(DialogInterface dialog, int whichButton) {  
  		    		dialog.dismiss();  
  		    	}  
  		    }).show();  
      }  
      
      /**
       * 关闭所有页面
       */
      protected void close() {  
  		// Each finish is wrapped in a try, so a failing entry does not stop the rest; after the
  		// loop the map is replaced with a new empty one.
  		for (String key : BaseActivity.activityMap.keySet()) {  
  	        try { 
  	          BaseActivity.activityMap.get(key).finish(); 
  	        } catch (Exception e) { 
  	        } 
  	    }
  		BaseActivity.activityMap = new HashMap<>();
  	} 

	@Override
	public void onClick(View v) {
		// Each choice sets its own image to the selected variant, resets the other three to their
		// unselected images, switches confirm_but to quedingav and stores its value in sexValue.
		// Tapping the same choice again just repeats this.
		switch (v.getId()) {
		case R.id.nvxing_01ax:
			sexValue = "nvxing";
			nvxing_01ax.setImageResource(R.drawable.nvxing_01);
			muqing_01ax.setImageResource(R.drawable.muqing_01ax);
			nanxing_01ax.setImageResource(R.drawable.nanxing_01ax);
			xuesheng_01ax.setImageResource(R.drawable.xuesheng_01ax);
			confirm_but.setImageResource(R.drawable.quedingav);
			break;
		case R.id.muqing_01ax:
			muqing_01ax.setImageResource(R.drawable.muqing_01);
			nvxing_01ax.setImageResource(R.drawable.nvxing_01ax);
			nanxing_01ax.setImageResource(R.drawable.nanxing_01ax);
			xuesheng_01ax.setImageResource(R.drawable.xuesheng_01ax);
			confirm_but.setImageResource(R.drawable.quedingav);
			sexValue = "muqin";
			break;
		case R.id.nanxing_01ax:
			nanxing_01ax.setImageResource(R.drawable.nanxing_01);
			muqing_01ax.setImageResource(R.drawable.muqing_01ax);
			nvxing_01ax.setImageResource(R.drawable.nvxing_01ax);
			xuesheng_01ax.setImageResource(R.drawable.xuesheng_01ax);
			confirm_but.setImageResource(R.drawable.quedingav);
			sexValue = "nanxing";
			break;
		case R.id.xuesheng_01ax:
			xuesheng_01ax.setImageResource(R.drawable.xuesheng_01);
			nanxing_01ax.setImageResource(R.drawable.nanxing_01ax);
			muqing_01ax.setImageResource(R.drawable.muqing_01ax);
			nvxing_01ax.setImageResource(R.drawable.nvxing_01ax);
			confirm_but.setImageResource(R.drawable.quedingav);
			sexValue = "xuesheng";
			break;
		}
	}
	
	/**
	 * Read in onResume and cleared in onStop; this pairs the HersAgent calls so that onFront is
	 * sent only after a matching onBack.
	 */
	public boolean isActive = true;

}
