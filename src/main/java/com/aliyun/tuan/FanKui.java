/*
 * Collects a feedback message and a phone number and posts them, with the device id and an MD5
 * signature, to a feedback endpoint. onCreate reads the device id into the static uid before the
 * submit button is wired, so SubmitClick sends the value read at creation. While a post is in
 * flight, the submit button's listener is swapped for one that only shows a toast. SubmitClick is
 * put back when the reply is not a success or cannot be parsed. On success the activity finishes
 * and the sent text is left in the static ac field, which onCreate resets to null.
 */
package com.aliyun.tuan;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FanKui extends BaseActivity {
    public final static String HersAgent_CODE = "YOUR_AGENT_CODE";
    public static String uid;
    public static String TAG = "FanKui";

    private static TelephonyManager telephonyManager = null;

    /**
     * Returns the telephony device id, or an empty string when the service or the id is
     * unavailable. It also stores the service in the static telephonyManager field and logs the
     * id.
     */
    public static String getUid(Context context) {
        String uid = "";
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
            uid = telephonyManager.getDeviceId();
        }
        Log.e(TAG + "--imei", uid);
        return uid;
    }

    /**
     * Holds the last successfully submitted text. It is null when nothing has been submitted since
     * this screen was last created.
     */
    public static String ac = null;

    private ImageView submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ac = null;
        setContentView(R.layout.fankui);
        uid = getUid(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        submit = (ImageView) findViewById(R.id.fankui_submit);
        
        back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FanKui.this.finish();
            }
        });

        submit.setOnClickListener(new SubmitClick());

        ((EditText) findViewById(R.id.ask_content)).requestFocus();
    }

    private class SubmitClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            final String askContent = ((EditText) findViewById(R.id.ask_content)).getText().toString();
            final String ask_number = ((EditText) findViewById(R.id.ask_number)).getText().toString();
            // Both fields are checked after trimming, so input made only of whitespace counts as
            // empty. When both fields are empty, both toasts are shown and nothing is sent.
            if (askContent == null || "".equals(askContent.trim()) || ask_number == null || "".equals(ask_number.trim())) {
                if (askContent == null || "".equals(askContent.trim())) {
                    Toast.makeText(FanKui.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                }
                if (ask_number == null || "".equals(ask_number.trim())) {
                    Toast.makeText(FanKui.this, "请填写手机号", Toast.LENGTH_SHORT).show();
                }

            } else {

                // The form is sent as the fields uid, app, content, type, phone and md5, with type
                // fixed at "3" and app at "android".
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("app", "android");
                params.put("content", askContent);
                params.put("type", "3");
                params.put("phone", ask_number);
                // The signature is the MD5 of uid followed by HersAgent_CODE, computed by
                // EncryptUtil.
                String md5 = EncryptUtil.md5(uid + HersAgent_CODE);
                params.put("md5", md5);

                // 提交期间再次点击只提示，不重复提交
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(FanKui.this, "正在提交", Toast.LENGTH_SHORT).show();
                    }
                });
                JsonDataAsyncTaskCallback callback = new JsonDataAsyncTaskCallback() {
                    @Override
                    public void jsonDataAsyncTaskFinish(String content, String key) {
                        String info = "提交失败";
                        Log.e("--ReleaseAsk--", content + "--");
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String status = jsonObject.optString("status");
                            // Only a status of "0" counts as success. Any other or missing status
                            // restores SubmitClick so the user can try again.
                            if ("0".equals(status)) {
                                info = "提交成功";
                                FanKui.this.finish();
                                ac = askContent;
                            } else {
                                submit.setOnClickListener(new SubmitClick());
                            }

                            Toast.makeText(FanKui.this, info, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            submit.setOnClickListener(new SubmitClick());
                            Toast.makeText(FanKui.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // Each post uses a fresh random UUID as its key.
                JsonDataAsyncTask.getInstance().post(callback, "http://push.feedback.example/record/advice", params, UUID.randomUUID().toString());
            }

        }

    }

}
