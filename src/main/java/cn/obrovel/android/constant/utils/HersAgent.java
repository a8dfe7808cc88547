/*
 * Reports app lifecycle and custom events to a remote collector over HTTP GET. Each lifecycle
 * method stores the device id and its arguments in static fields, then starts an AsyncTask whose
 * worker thread builds a parameter map, adds an md5 value computed from uid plus HersAgent_CODE,
 * and calls HttpUtil.get on a path for that event. The static fields are shared by all calls, and
 * each task reads them when it runs, not when it is queued, so a later call can change what a
 * pending request sends. Only onInitial and onRun set source and version.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HersAgent {
	
 /**
  * Every request's md5 parameter is the digest of uid followed by this string.
  */
 public static String HersAgent_CODE = "record_app_hers";
 /**
  * Last device id from getUid; every lifecycle method overwrites it, but onEvent takes its own uid
  * and leaves this unchanged.
  */
 public static String uid ;
 public static String app_type ;
 public static String source ;
 public static String version ;
 public static String eventName ;

 /**
  * Random value generated once when the class is loaded, so it differs on each process start.
  */
 public static String key = UUID.randomUUID().toString();

public static String TAG ="HersAgent";
 private static TelephonyManager telephonyManager = null;   
 public HersAgent(Context context){

 }
 
 /**
  * Returns the telephony device id, or keeps the fixed default when the device reports no phone
  * type or a null id; reading the id needs the phone-state permission.
  */
 public static String getUid(Context context){
		String uid = "11223344";
	      telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
	       int  num = telephonyManager.getPhoneType();   
	        // PHONE_TYPE_NONE means the device has no phone radio, so the default id is kept and
	        // only a log line is written.
	        if(num==TelephonyManager.PHONE_TYPE_NONE){   
	            Log.e("telephonyManager", "is Tablet!");   
	        }else{   
	            if(telephonyManager!=null && telephonyManager.getDeviceId()!=null){   
	            	uid = telephonyManager.getDeviceId();
	            }   
	            Log.e(TAG+"--imei",uid);   
	   	         Log.e("-telephonyManager--", "is phone!");   
	        }   
	      return uid;
 }
 //初始化
 public static void onInitial(Context context,String app_type,String source,String version){
		   // The static fields are assigned before the task starts, so doInBackground sees these
		   // values when it later runs on a worker thread.
		   uid =getUid( context);
			   HersAgent.app_type = app_type;
			   HersAgent.source = source;
			   HersAgent.version = version;
			   
			   // The Drawable result type is not used: doInBackground returns null and there is no
			   // onPostExecute, so the response is only logged.
			   new AsyncTask<Void, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... params) {
					Map<String,String> parameter = new HashMap<String, String>();
				       parameter.put("app", "android");
				       parameter.put("type", HersAgent.app_type);
				       parameter.put("source", HersAgent.source);
				       parameter.put("uid", uid);
				       parameter.put("version", HersAgent.version);
				       // For example, uid "abc" is hashed as the string "abcrecord_app_hers".
				       String md5 = EncryptUtil.md5(uid+HersAgent_CODE);
				       parameter.put("md5", md5);
				       Log.e("-------md5------", md5);
				       String path = "http://collector.example/record/initial";
				       // The request runs off the UI thread; an exception here is not caught,
				       // unlike in onFront and onEvent.
				       String content = HttpUtil.get(path, parameter, null);
				       Log.e("----onInitial---content", content);
				       return null;
				}
			}.execute();             
 }
//启动
public static void onRun(Context context,String app_type,String source,String version){
	   // Same flow as onInitial; only the request path differs.
	   uid =getUid( context);
		   HersAgent.app_type = app_type;
		   HersAgent.source = source;
		   HersAgent.version = version;
		   
		   new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				Map<String,String> parameter = new HashMap<String, String>();
			       parameter.put("app", "android");
			       parameter.put("type", HersAgent.app_type);
			       parameter.put("source", HersAgent.source);
			       parameter.put("uid", uid);
			       parameter.put("version", HersAgent.version);
			       String md5 = EncryptUtil.md5(uid+HersAgent_CODE);
			       parameter.put("md5", md5);
			       Log.e("-------md5------", md5);
			       String path = "http://collector.example/record/run";
			       String content = HttpUtil.get(path, parameter, null);
			       Log.e("---onRun----content", content);
			       return null;
			}
		}.execute();
}
//停止
public static void onStop(Context context,String app_type){
	   // Stop, back and front requests send only app, type, uid and md5, so source and version
	   // from earlier calls are not included.
	   uid =getUid( context);
			   HersAgent.app_type = app_type;
			   new AsyncTask<Void, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... params) {
					Map<String,String> parameter = new HashMap<String, String>();
					 parameter.put("app", "android");
				       parameter.put("type", HersAgent.app_type);
				       parameter.put("uid", uid);
				       String md5 =EncryptUtil.md5(uid+HersAgent_CODE);
				       parameter.put("md5", md5);
				       Log.e("-------md5------", md5);
				       String path = "http://collector.example/record/stop";
				       String content = HttpUtil.get(path, parameter, null);
				       Log.e("---onStop----content", content);
				       return null;
				}
			}.execute();
}
//进入后台
public static void onBack(Context context,String app_type){
		   uid =getUid( context);
			   HersAgent.app_type = app_type;
			   new AsyncTask<Void, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... params) {
					Map<String,String> parameter = new HashMap<String, String>();
					 parameter.put("app", "android");
				       parameter.put("type", HersAgent.app_type);
				       parameter.put("uid", uid);
				       String md5 = EncryptUtil.md5(uid+HersAgent_CODE);
				       parameter.put("md5", md5);
				       Log.e("-------md5------", md5);
				       String path = "http://collector.example/record/back";
				       String content = HttpUtil.get(path, parameter, null);
				       Log.e("---onBack----content", content);
				       return null;
				}
			}.execute();
}
//切换到前台
public static void onFront(Context context,String app_type){

	   uid =getUid( context);
			   HersAgent.app_type = app_type;
			   new AsyncTask<Void, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... params) {
					Map<String,String> parameter = new HashMap<String, String>();
					 parameter.put("app", "android");
				       parameter.put("type", HersAgent.app_type);
				    
				       parameter.put("uid", uid);
				       String md5 = EncryptUtil.md5(uid+HersAgent_CODE);
				       parameter.put("md5", md5);
				       Log.e("-------md5------", md5);
				       String path = "http://collector.example/record/front";
				       // Among the lifecycle calls, only this one catches failures from the
				       // request and logs them instead of ending the task with an exception.
				       try{
				       String content = HttpUtil.get(path, parameter, null);
				       Log.e("---onFront----content", content);
				       }catch(Exception e){
				    	   Log.e("---Exception--", e.toString());
				       }
				       return null;
				}
			}.execute();
}

//自定义事件输入
public static void onEvent(String uid,String type,String  eName){
			   // Uses its arguments directly rather than the static fields, so it does not depend
			   // on onInitial having run and does not change uid or app_type.
			   new AsyncTask<Void, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... params) {
					Map<String,String> parameter = new HashMap<String, String>();
					 parameter.put("app", "android");
				       parameter.put("type", type);
				       parameter.put("uid", uid);
				       parameter.put("event", eName);
				       String md5 = EncryptUtil.md5(uid+HersAgent_CODE);
				       parameter.put("md5", md5);
				       Log.e("-------md5------", md5);
				       String path = "http://collector.example/record/event";
				       try{
				       String content = HttpUtil.get(path, parameter, null);
				       // The tag gets a fresh random UUID on each call, and the content is
				       // concatenated to a string, so a null response is logged as "null".
				       Log.e(eName + ":"+UUID.randomUUID().toString(), ""+content);
				       }catch(Exception e){
				    	   e.printStackTrace();
				    	   Log.e(eName+"---Exception--", e.toString());
				       }
				       return null;
				}
			}.execute();
}

}
