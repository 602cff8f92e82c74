/*
 * Collects a feedback text and a contact number, checks that both are non-empty, and posts them as
 * a JSON body to the feedback endpoint through ApiManager with the stored token. The back icon
 * only closes the screen, and the commit button runs requestFeedback. On success the inputs are
 * cleared, the server's data string is shown as a centred tip and the screen closes. On failure
 * the error is only logged.
 */
package com.zenrera.hypertension.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.utils.ApiManager;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    private LinearLayout ll_feedback;
    private ImageView iv_back;
    private EditText et_content;
    private EditText et_phonenum;
    private Button bt_commit;
    private SharedPreferencesManager spm;
    /**
     * These hold the last submitted text and number. They are overwritten on each valid submit and
     * are not read anywhere else in this class.
     */
    private String content;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        spm = new SharedPreferencesManager(this);

        ll_feedback = findViewById(R.id.ll_feedback);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_content = findViewById(R.id.et_content);
        et_phonenum = findViewById(R.id.et_phonenum);

        bt_commit = findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFeedback();
            }
        });
    }

    private void requestFeedback() {
        // Content is checked before the phone number, so with both fields empty only the content
        // tip appears. TextUtils.isEmpty rejects only zero-length text, so whitespace-only input
        // passes.
        if (TextUtils.isEmpty(et_content.getText())) {
            ToolUtils.showTipInCenter(this, "反馈内容不能为空！", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(et_phonenum.getText())) {
            ToolUtils.showTipInCenter(this, "联系方式不能为空！", Toast.LENGTH_LONG);
            return;
        }
        content = et_content.getText().toString();
        mobile = et_phonenum.getText().toString();

        // A JSONException from put is only printed, so the body would lack that key rather than
        // stop the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 创建请求体
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("application/json"),
                jsonObject.toString()
        );
        // Sends the JSON body as a POST with null in the extra-parameter slot, authorised by the
        // token kept in SharedPreferencesManager.
        ApiManager.makeApiCall(spm.getStringToken(),
                "/zshealth/mine/feedback",
                "POST",
                null,
                requestBody, new ApiManager.ApiCallback() {
                    @Override
                    public void onSuccess(String responseData) {
                        try {
                            // The inputs are cleared before the response is parsed. A response
                            // without a string data field therefore still leaves them empty, while
                            // the screen stays open.
                            et_content.setText("");
                            et_phonenum.setText("");
                            JSONObject jsonObject = new JSONObject(responseData);
                            String data = jsonObject.getString("data");

                            ToolUtils.showTipInCenter(FeedbackActivity.this, data, Toast.LENGTH_LONG);
                            // finish() is reached only after the tip is shown, so any parse error
                            // keeps the activity open.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The user gets no tip here; only the log shows the message.
                        Log.e("API", "Error: " + throwable.getMessage());
                    }
                });
    }

}
