/*
 * Runs phone-number sign-in: the user enters a phone number, requests a verification code over
 * HTTP through JsonDataAsyncTask, then logs in with that code, or with a password when the server
 * reports an existing account. A Timer posts message 1 to the handler every second, and the
 * handler counts recLen down on the resend button's label. When the count hits zero, the handler
 * stops the timer and shows the wondow_alert panel, whose buttons re-arm the resend button. The
 * fields timer, task, recLen and isold are shared by every listener; null checks on timer and task
 * keep a second countdown from being scheduled while one is live. A successful login stores the
 * User app-wide, notifies LoginFragment's listener and finishes the activity.
 */
package com.aliyun.tuan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import com.aliyun.tuan.BaseActivity;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.User;
import com.aliyun.tuan.fragment.LoginFragment;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class ZhuCeActivity extends BaseActivity {
	
	public static  boolean isLogin=false;
	public static final int THIRD_REQUEST_CODE = 1;
	public static final int THIRD_RESULT_CODE_SUCCESS = 1;
	public static final int THIRD_RESULT_CODE_FAIL = 2;
	/**
	 * Panel made visible once a code has been requested; view3 is the password panel opened for
	 * accounts the server marks with isold "0".
	 */
	private  LinearLayout view2;
	private  LinearLayout view3;
	// Counts the resend countdown down once per timer tick
	@SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {
            // Only what == 1 is acted on, and every message still reaches the superclass.
            switch (msg.what) {
                case 1:
                	// The decrement comes before the test, so with recLen 60 the first tick shows
                	// 59 and the sixtieth tick reaches 0.
                	recLen--;
					// At zero the label shows 0, the alert opens, and both alert buttons are wired
					// to the same resend behaviour.
					if(recLen==0){
						toTime(recLen);
						wondow_alert.setVisibility(View.VISIBLE);
						// Tapping this hides the alert and turns the resend button back into a
						// live button with no text.
						wait_but.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								wondow_alert.setVisibility(View.GONE);
								get_yanzheng_again.setText("");
								get_yanzheng_again.setBackgroundResource(R.drawable.take_yanzheng01);
								get_yanzheng_again.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										get_yanzheng_again.setText("60秒后重新获取");
										// The timer was cleared at zero, so a resend gets a fresh
										// daemon Timer and the count starts again at 60.
										if(timer==null){
											recLen=60;
											timer = new Timer(true);
										}
										if(task==null){
											// TimerTask runs on the timer's own thread, so it only
											// posts a Message; the handler then changes the views
											// on the thread it was created on.
											timer.schedule(task = new TimerTask() {  
									            @Override  
									            public void run() {  
									            	Message message = new Message();        
									                message.what = 1;       
									                handler.sendMessage(message); 
									            }  
									        }, 1000, 1000);
										}
										get_yanzheng_again.setBackgroundResource(R.drawable.get_yanzheng_timer);
										// The resend response is only logged; it does not change
										// isold.
										JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){

											@Override
											public void jsonDataAsyncTaskFinish(String content, String key) {
												try {
													Log.e("重新获取手机验证码 -content-", content + "");
													
												} catch (Exception e) {
													Toast.makeText(ZhuCeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
												}
											}
											
										}, "http://m.groupbuy.example/f/mobile/send_phone_verify?phonenum="+phone_number.getText().toString(), null, UUID.randomUUID().toString());
									}
								});
							}
						});
						// Behaves exactly like wait_but.
						queding_but.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								wondow_alert.setVisibility(View.GONE);
								get_yanzheng_again.setText("");
								get_yanzheng_again.setBackgroundResource(R.drawable.take_yanzheng01);
								get_yanzheng_again.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										get_yanzheng_again.setText("60秒后重新获取");
										if(timer==null){
											recLen=60;
											timer = new Timer(true);
										}
										if(task==null){
											timer.schedule(task = new TimerTask() {  
									            @Override  
									            public void run() {  
									            	Message message = new Message();        
									                message.what = 1;       
									                handler.sendMessage(message); 
									            }  
									        }, 1000, 1000);
										}
										get_yanzheng_again.setBackgroundResource(R.drawable.get_yanzheng_timer);
										JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){

											@Override
											public void jsonDataAsyncTaskFinish(String content, String key) {
												try {
													Log.e("重新获取手机验证码 -content-", content + "");
													
												} catch (Exception e) {
													Toast.makeText(ZhuCeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
												}
											}
											
										}, "http://m.groupbuy.example/f/mobile/send_phone_verify?phonenum="+phone_number.getText().toString(), null, UUID.randomUUID().toString());
									}
								});
							}
						});
						// Both are cancelled and nulled so the next start builds new ones; a
						// cancelled Timer cannot accept further schedule calls.
						if (timer != null) {
							timer.cancel();
							timer=null;
						}
						if(task!=null){
							task.cancel();
							task=null;
						}
					}else{
						// A count below zero leaves the label alone.
						if(recLen>0){
							toTime(recLen);
						}
					}
                    break;     
            }  
            super.handleMessage(msg);  
        }  
    };
	/**
	 * Server flag from the code request: "0" sends Next to the password panel, and any other value
	 * sends it to code login.
	 */
	private  String isold="1";
	/**
	 * Seconds left before a resend is allowed.
	 */
	private int recLen = 60;
	/**
	 * Stays null while no countdown is running.
	 */
	private TimerTask task = null;
	private Timer timer = null;
	private  Button get_yanzheng_again=null;
	private  Button set_pass_complete_but=null;
	private  EditText set_password=null;
	private  Button next=null;
	private  Button get_auth_number=null;
	private  EditText phone_number=null;
	private  EditText yanzhengma=null;
	private  EditText set_username=null;
	private  TextView number_text_show=null;
	private  LinearLayout wondow_alert;
	private  Button wait_but;
	private  Button queding_but;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuce);
        // login_back closes at once, login_back2 asks for confirmation through exit(), and
        // login_back3 only hides the password panel.
        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        view2=(LinearLayout)findViewById(R.id.view2);
        findViewById(R.id.login_back2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
        // The empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the views beneath.
        view2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
			}
		});
        view3=(LinearLayout)findViewById(R.id.view3);
        findViewById(R.id.login_back3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view3.setVisibility(View.GONE);
			}
		});
        view3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
			}
		});
        get_yanzheng_again=(Button) findViewById(R.id.get_yanzheng_again);
        // Shows the full 60 before any countdown has run.
        get_yanzheng_again.setText(recLen + "秒后重新获取");
        wondow_alert=(LinearLayout) findViewById(R.id.wondow_alert);
        wait_but=(Button) findViewById(R.id.wait_but);
        queding_but=(Button) findViewById(R.id.queding_but);
        next=(Button) findViewById(R.id.next);
        get_auth_number=(Button) findViewById(R.id.get_auth_number);
        phone_number=(EditText) findViewById(R.id.phone_number);
        yanzhengma=(EditText) findViewById(R.id.yanzhengma);
        number_text_show=(TextView) findViewById(R.id.number_text_show);
        set_pass_complete_but=(Button) findViewById(R.id.set_pass_complete_but);
        set_password=(EditText) findViewById(R.id.set_password);
        set_username=(EditText) findViewById(R.id.set_username);
        // Every edit replaces the button's listener, so the code button stays inert until the
        // phone field is first changed; after that even an emptied field leaves it active.
        phone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				get_auth_number.setBackgroundResource(R.drawable.phone_num_sub01);
				get_auth_number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The request goes out at once. The overlay and countdown below start
						// without waiting for the reply, which only sets isold.
						JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){
							
							@Override
							public void jsonDataAsyncTaskFinish(String content, String key) {
								try {
									Log.e("发送手机验证码-content-", content + "");
									JSONObject jsonObject = new JSONObject(content);
									// optString yields an empty string when the key is absent;
									// isold is then neither "0" nor "1", and Next takes the
									// code-login path.
									isold=jsonObject.optString("isold");
									if("0".equals(isold)){
										//密码
									}else if("1".equals(isold)){
										//验证码
									}
								} catch (Exception e) {
									Toast.makeText(ZhuCeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
								}
							}
							
						}, "http://m.groupbuy.example/f/mobile/send_phone_verify?phonenum="+phone_number.getText().toString(), null, UUID.randomUUID().toString());
						// The number shown is read again at click time, so it matches the number
						// just sent.
						number_text_show.setText("验证码已发往"+phone_number.getText().toString()+",请等候");
						view2.setVisibility(View.VISIBLE);
						// While a countdown is running, another tap leaves recLen and the schedule
						// untouched.
						if(timer==null){
							get_yanzheng_again.setBackgroundResource(R.drawable.get_yanzheng_timer);
							recLen=60;
							timer = new Timer(true);	
						}
						if(task==null){
							timer.schedule(task = new TimerTask() {  
					            @Override  
					            public void run() {  
					            	Message message = new Message();        
					                message.what = 1;       
					                handler.sendMessage(message); 
					            }  
					        }, 1000, 1000);
						}
					}
				});
				
			}
		});
        yanzhengma.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Like the phone field, the Next button only becomes active after the code field
				// is edited.
				next.setBackgroundResource(R.drawable.yanzheng_next01);
				next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the resend countdown before moving on, so the handler cannot
						// reopen the alert behind the next step.
						if (timer != null) {
							timer.cancel();
							timer=null;
						}
						if(task!=null){
							task.cancel();
							task=null;
						}
						// For isold "0", the username field is filled with the phone number and
						// the password panel opens; no request is sent yet.
						if(isold.equals("0")){
							set_username.setText(phone_number.getText().toString());
							view3.setVisibility(View.VISIBLE);
						}
						else{
							// The password parameter is also sent here, empty unless the password
							// field was filled in.
							JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){
								
								@Override
								public void jsonDataAsyncTaskFinish(String content, String key) {
									try {
										Log.e("手机号+验证码登录-content-", content + "");
										JSONObject jsonObject = new JSONObject(content);
										// Status "0" means success: a User is built from the whole
										// reply and the listener is told before finish(). Any
										// other status toasts the server's error text, and an
										// unparsable reply toasts the generic failure.
										if("0".equals(jsonObject.optString("status"))){
									    	 MZApplictation.user=new User(jsonObject);
							                   if(null!=LoginFragment.onLoginCompleteListener){
							                	   Log.e("Login.onLoginCompleteListener", "+++");
							                	   LoginFragment.onLoginCompleteListener.onComplete();
							                   }
							                   finish();
									     }else{
									    	Toast.makeText(ZhuCeActivity.this,""+jsonObject.optString("error"),Toast.LENGTH_SHORT).show();
									     }
									} catch (Exception e) {
										Toast.makeText(ZhuCeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
									}
								}
								
							}, "http://m.groupbuy.example/f/mobile/phonelogin?phonenum="+Uri.encode(phone_number.getText().toString())+"&verifycode="+Uri.encode(yanzhengma.getText().toString())+"&password="+Uri.encode(set_password.getText().toString()), null, UUID.randomUUID().toString());
						}
						
					}
				});
			}
		});
        // The password panel's button sends the same phonelogin request, this time carrying the
        // typed password along with the phone number and code.
        set_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				set_pass_complete_but.setBackgroundResource(R.drawable.set_pass_01);
				set_pass_complete_but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){
							
							@Override
							public void jsonDataAsyncTaskFinish(String content, String key) {
								try {
									Log.e("手机号+验证码登录-content-", content + "");
									JSONObject jsonObject = new JSONObject(content);
									if("0".equals(jsonObject.optString("status"))){
								    	 MZApplictation.user=new User(jsonObject);
						                   if(null!=LoginFragment.onLoginCompleteListener){
						                	   Log.e("Login.onLoginCompleteListener", "+++");
						                	   LoginFragment.onLoginCompleteListener.onComplete();
						                   }
						                   finish();
								     }else{
								    	Toast.makeText(ZhuCeActivity.this,""+jsonObject.optString("error"),Toast.LENGTH_SHORT).show();
								     }
								} catch (Exception e) {
									Toast.makeText(ZhuCeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
								}
							}
							
						}, "http://m.groupbuy.example/f/mobile/phonelogin?phonenum="+Uri.encode(phone_number.getText().toString())+"&verifycode="+Uri.encode(yanzhengma.getText().toString())+"&password="+Uri.encode(set_password.getText().toString()), null, UUID.randomUUID().toString());
					}
				});
			}
		});
    }
	
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	@Override
	protected void onDestroy() {
		// Cancelling the Timer also stops its scheduled task, so no more ticks reach the handler
		// after the screen is gone.
		super.onDestroy();
		// The countdown stops with the screen
		if (timer != null) {
			timer.cancel();
			timer=null;
		}
	}

	/**
	 * Called with the seconds remaining, including 0 at the end of the countdown.
	 */
	public void toTime(int time){
		get_yanzheng_again.setText(time + "s后重新获得");
	}



	
	
	@Override
	protected void exit(){
		new AlertDialog.Builder(this)
	        .setTitle("确认退出?")
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
	        {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
	        }).setNegativeButton("取消",new DialogInterface.OnClickListener()
	        {
	        	public void onClick(DialogInterface dialog, int which)
	        	{
	        		dialog.dismiss();
	        	}
	        }).show();
	}
	
}
