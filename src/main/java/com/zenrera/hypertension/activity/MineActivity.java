/*
 * Shows the signed-in user's avatar and WeChat name from stored preferences and offers logout and
 * account cancellation through one confirmation dialog. Confirming either action posts an empty
 * JSON body to the same exit endpoint. On success it dismisses the dialog, fetches the profile
 * again, saves it and finishes. If a request fails, the error is only logged and the dialog stays
 * open until the user cancels it.
 */
package com.zenrera.hypertension.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.utils.ApiManager;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.bumptech.glide.Glide;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MineActivity extends AppCompatActivity {

    private SharedPreferencesManager spm;
    private ImageView iv_back, iv_userimg;
    private TextView txt_username, txt_logoff;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        spm = new SharedPreferencesManager(this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Glide shows the placeholder while loading and uses the fallback when the avatar URL is
        // null, then crops the image to a circle.
        iv_userimg = findViewById(R.id.iv_userimg);
        // 使用Glide加载网络图片，并设置加载时的占位符和地址为空时的备用图片
        Glide.with(MineActivity.this)
                .load(spm.getUserInfo().getAvatar())
                .placeholder(R.drawable.ic_user_placeholder) // 添加占位符
                .fallback(R.drawable.ic_user_placeholder) // 图片地址为空时的备用图片
                .circleCrop() // 将图片裁剪为圆形
                .into(iv_userimg);

        txt_username = findViewById(R.id.txt_username);
        // The WeChat field from the stored profile is used as the displayed name.
        txt_username.setText(spm.getUserInfo().getWechat());

        txt_logoff = findViewById(R.id.txt_logoff);
        txt_logoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account cancellation and logout differ only in the dialog text. Both confirm
                // into doExitOrLogoff and call the same endpoint.
                showExitDialog("账号注销后，您在本平台的一切数据和信息都将被清除，同时为了您的账户信息安全，我们不会备份您的任何数据和信息，请您谨慎操作", "前往注销", "取消");
            }
        });

        exitButton = findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog("确定要退出登录吗？", "确认退出", "取消");
            }
        });

    }

    /**
     * Reuses the privacy-policy dialog layout. Its content view is hidden and the message goes
     * into txtContent, so callers supply only the message and button labels.
     */
    private void showExitDialog(String content, String agreeText, String cancelText) {

        // Initialize the AlertDialog builder with the custom style
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);

        // Set the custom layout
        builder.setView(dialogView);

        // Create the AlertDialog
        final AlertDialog dialog = builder.create();
        // The back key and taps outside cannot dismiss it, so the user has to pick one of the two
        // buttons.
        dialog.setCancelable(false);

        // Find views in the custom layout
        TextView title = dialogView.findViewById(R.id.title);
        title.setText("温馨提示");

        //内容
        TextView contentTextView = dialogView.findViewById(R.id.content);
        contentTextView.setVisibility(View.GONE);

        TextView txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setText(content);
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);

        agreeButton.setText(agreeText);

        cancelButton.setText(cancelText);

        // Handle the agree button click
        agreeButton.setOnClickListener(v -> {
            //让用户 退出或者注销
            doExitOrLogoff(dialog);
        });

        // Handle the cancel button click
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // Dismiss the dialog
            }
        });

        // Show the dialog
        dialog.show();


        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 设置 Dialog 的宽度
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Example: a 1080 px wide screen gives a dialog 918 px wide. The call comes after
            // show() so that the width applies.
            dialogWindow.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT); // 设置宽度为屏幕宽度的 85%
        }

    }

    private void doExitOrLogoff(final AlertDialog dialog) {
        JSONObject jsonObject = new JSONObject();

        // The body is an empty JSON object sent as application/json; the request needs nothing
        // more than the token.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                jsonObject.toString());

        ApiManager.makeApiCall(spm.getStringToken(), "/zshealth/mine/exit", "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // The dialog is closed first; loadMineData then finishes the activity only
                    // after the refreshed profile has been saved.
                    dialog.dismiss();
                    loadMineData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // 请求失败
                // 处理请求错误
                Log.e("API", "Error: " + t.getMessage());
            }
        });
    }

    private void loadMineData() {
        HashMap<String, Object> postData = new HashMap<>();

        // GET with an empty parameter map; the token alone identifies the user.
        ApiManager.makeApiCall(spm.getStringToken(), "/zshealth/mine/mine", "GET", postData, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    UserData userData = new UserData();

                    // If any expected key is missing or has the wrong type, the parse throws and
                    // the catch below swallows it, so nothing is saved and the activity stays
                    // open.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");

                    userData.setId(data.getString("userId"));
                    userData.setNickname(data.getString("nickname"));
                    userData.setAvatar(data.getString("avatar"));
                    userData.setMobile(data.getString("mobile"));
                    userData.setWechat(data.getString("wechat"));
                    userData.setVipDeadline(data.getString("vipDeadline"));
                    userData.setVip(data.getBoolean("isVip"));

                    // Saved before finish() so the next screen reads the refreshed profile.
                    spm.saveUserInfo(userData);

                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // 请求失败
                // 处理请求错误
                Log.e("API", "Error: " + t.getMessage());
            }
        });
    }

}
