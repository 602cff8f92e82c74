/*
 * Shows a support screen offering three ways to get help: a phone dial button, an online
 * customer-service chat sent through the WeChat open SDK, and a copyable user ID. The user ID is
 * read once in onCreate and shared by the ID label and the copy listener. The call button goes
 * straight to openDialer only when the stored call-consent flag is true. Otherwise
 * showPrivacyPolicyDialog asks first, and agreeing saves the flag so that later taps skip the
 * dialog.
 */
package com.zenrera.hypertension.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//服务界面
public class ServiceActivity extends AppCompatActivity {
    private LinearLayout ll_service;
    private TextView txt_phonenum;
    private ImageView iv_back;
    private Button bt_call,bt_online;
    private IWXAPI api;
    private TextView txt_id,txt_copy;
    /**
     * Read once in onCreate and never refreshed, so the label and the copied text both show the ID
     * as it was when the screen opened.
     */
    private String userId;
    private SharedPreferencesManager spm;
    /**
     * Passed to startActivityForResult in openDialer; onActivityResult only calls super, so no
     * code branches on it.
     */
    private static final int REQUEST_DIAL = 1; // 定义请求码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        spm = new SharedPreferencesManager(this);
        // getUserInfo() is dereferenced directly, so a stored user must exist before this screen
        // opens, or the call throws here.
        userId = spm.getUserInfo().getId();

        // The same app ID is used to create the API object and to register it, and registration
        // runs before any click can reach sendReq below.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        ll_service= findViewById(R.id.ll_service);
        txt_phonenum = findViewById(R.id.txt_phonenum);

        iv_back = findViewById(R.id.iv_back);
        //设置点击监听器
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行关闭当前Activity的操作
                finish();
            }
        });

        //设置点击监听器
        bt_call = findViewById(R.id.bt_call);
        bt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is the consent saved by the dialog's agree button, so the dialog
                // appears only until the user has agreed once.
                if(spm.getBooleanCall()){
                    openDialer();
                }else{
                    // 显示隐私政策对话框
                    showPrivacyPolicyDialog();
                }
            }
        });
        //设置点击监听器
        bt_online = findViewById(R.id.bt_online);
        bt_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the installed WeChat reports an API level at least
                // as high as the customer-service chat level; otherwise the tap does nothing and
                // shows no message.
                if(api.getWXAppSupportAPI()>=Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT){
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "YOUR_CORP_ID"; // 企业ID
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; //客服URL
                    api.sendReq(req);
                }
            }
        });

        txt_id = findViewById(R.id.txt_id);
        txt_id.setText("您的用户唯一编号："+userId);

        txt_copy = findViewById(R.id.txt_copy);
        txt_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取剪贴板管理器
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 要复制的文本
                ClipData clip = ClipData.newPlainText("复制ID", userId);
                // 把文本数据设置到剪贴板
                clipboard.setPrimaryClip(clip);
                // 弹出吐司提示复制成功
                ToolUtils.showTipInCenter(ServiceActivity.this,"ID已复制", Toast.LENGTH_LONG);
            }
        });



    }

    /**
     * Dials whatever txt_phonenum currently shows, with "tel:" prepended. ACTION_DIAL opens the
     * dial screen with the number filled in and does not place the call. If no app can handle the
     * intent, the method returns without starting anything instead of throwing
     * ActivityNotFoundException.
     */
    private void openDialer() {
        // 获取电话号码
        String phoneNumber = txt_phonenum.getText().toString();

        // 创建Intent对象，使用ACTION_DIAL动作来打开拨号界面
        Intent intent = new Intent(Intent.ACTION_DIAL);

        // 设置Intent的数据部分，使用Uri解析电话号码
        intent.setData(Uri.parse("tel:" + phoneNumber));

        // 检查是否有应用能够处理这个Intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 如果有应用可以处理，启动它
            startActivityForResult(intent, REQUEST_DIAL);
        }
    }

    /**
     * Reuses the privacy-policy layout as a call-consent prompt by replacing the title, the text
     * and the agree label and hiding the second content view. Only the agree button saves consent
     * and dials; cancel just closes the dialog, so the next tap asks again.
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RoundedAlertDialog);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(view);
        // 创建AlertDialog
        AlertDialog dialog = builder.create();
        // Back presses and taps outside the dialog are ignored, so the dialog closes only through
        // its two buttons.
        dialog.setCancelable(false);

        TextView title = view.findViewById(R.id.title);
        title.setText("拨打电话权限使用说明");
        TextView txtContent = view.findViewById(R.id.txtContent);
        txtContent.setText("需要打开拨打电话权限，以便用户拨打客户电话咨询问题，是否允许？");
        TextView content = view.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        Button agreeButton = view.findViewById(R.id.agreeButton);
        agreeButton.setText("允许");
        TextView cancelButton = view.findViewById(R.id.cancelButton);

        // 设置同意按钮的点击事件
        agreeButton.setOnClickListener(v -> {
            // 保存用户同意的状态
            spm.saveBooleanCall(true);
            // The flag is saved before dialing, so consent persists even when no dialer app
            // resolves and nothing opens.
            openDialer();
            dialog.dismiss(); // 关闭对话框
        });

        // 设置取消按钮的点击事件
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss(); // 关闭对话框
        });

        // 显示对话框
        dialog.show();

        // 获取屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        // The width is read and applied after show(). For example, a screen 1080 px wide gives
        // (int)(1080 * 0.85) = 918 px for the dialog.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // 获取窗口并设置宽度为屏幕宽度的85%
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
