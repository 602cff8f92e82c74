/*
 * Runs a membership purchase screen. It fetches the membership plans from the server, lets the
 * user pick a plan and a payment channel, asks the server for an order, and hands that order to
 * WeChat Pay or Alipay. The chosen plan is held in mshipData and the channel in pay_type ("0"
 * WeChat, "1" Alipay), and getPayorder reads both when it builds the order request. WeChat payment
 * and login outcomes arrive as broadcasts caught by wxPayReceiver, while Alipay runs on a worker
 * thread and reports back through mHandler. After a successful payment the user profile is
 * reloaded, saved to preferences, and the screen closes.
 */
package com.zenrera.hypertension.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adapter.MembershipAdapter;
import com.zenrera.hypertension.entity.MembershipData;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.utils.ApiManager;
import com.zenrera.hypertension.utils.PayResult;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.SharedViewModel;
import com.zenrera.hypertension.utils.ToolUtils;
import com.zenrera.hypertension.view.CustomRadioButton;
import com.zenrera.hypertension.wxapi.WeChatPayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a receiver in onCreate and removes it in onDestroy, so each instance depends on both
 * lifecycle calls running.
 */
public class MembershipActivity extends AppCompatActivity {

    private RecyclerView vip_recyclerView;
    /**
     * Plans parsed from the config query. The list is rebuilt on each successful load and handed
     * to the adapter, and it stays null until the first response arrives.
     */
    private List<MembershipData> listMship;
    private LinearLayout ms_lay;

    private RadioGroup paymentMethodGroup;
    private CustomRadioButton wechatOption, alipayOption;
    private Button purchaseButton;
    private MembershipAdapter membershipAdapter;
    /**
     * Currently chosen plan. It is also compared against a tapped plan, so a second tap on the
     * same plan starts payment. It stays null until the plan list has loaded, which paymentMethod
     * checks before ordering.
     */
    private MembershipData mshipData=null;
    /**
     * Channel code sent as the order "type". "0" selects WeChat, the default that matches the
     * initially checked option, and "1" selects Alipay. getPayorder parses it with
     * Integer.parseInt, so it must stay numeric text.
     */
    private String pay_type = "0";
    private SharedPreferencesManager spm;
    private TextView txt_membership;
    private ImageView backButton;
    private ImageView closeButton;
    private String activity_id = "";

    /**
     * Intent extra "type". Only the value "vip" has an effect: it shows a tip on opening saying
     * the feature is for paid members.
     */
    private String type = "";

    private SharedViewModel viewModel;

    /**
     * Taken from WeChatPayManager so the pay request and the manager use the same app id.
     */
    private static final String APP_ID = WeChatPayManager.APP_ID;
    /**
     * Broadcast actions for payment and login outcomes. Each must match what the sender uses, and
     * all eight are added to the filter in onCreate.
     */
    private static final String WECHAT_PAY_SUCCESS = "com.zenrera.hypertension.WX_PAY_SUCCESS";
    private static final String WECHAT_PAY_CANCEL = "com.zenrera.hypertension.WX_PAY_CANCEL";
    private static final String WECHAT_PAY_FAILED = "com.zenrera.hypertension.WX_PAY_FAILED";
    private static final String WECHAT_LOGIN_SUCCESS = "com.zenrera.hypertension.WX_LOGIN_SUCCESS";
    private static final String WECHAT_LOGIN_CANCEL = "com.zenrera.hypertension.WX_LOGIN_CANCEL";
    private static final String WECHAT_LOGIN_DENIED = "com.zenrera.hypertension.WX_LOGIN_DENIED";
    private static final String WECHAT_LOGIN_ERROR = "com.zenrera.hypertension.WX_LOGIN_ERROR";
    private static final String WECHAT_LOGIN_EXIT = "com.zenrera.hypertension.WX_LOGIN_EXIT";
    /**
     * Used both for starting payment and for WeChat login from the dialogs.
     */
    private WeChatPayManager weChatPayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        // getStringExtra returns null when the extra is absent, hence the null check before
        // equals.
        type = getIntent().getStringExtra("type");
        if (type != null && type.equals("vip")) {
            ToolUtils.showTipInCenter(this,"此功能为付费会员专属");
        }

        weChatPayManager = new WeChatPayManager(this,APP_ID);
        spm = new SharedPreferencesManager(this);
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);

        paymentMethodGroup = findViewById(R.id.paymentMethodGroup);
        wechatOption = findViewById(R.id.wechatOption);
        alipayOption = findViewById(R.id.alipayOption);
        purchaseButton = findViewById(R.id.purchaseButton);
        ms_lay = findViewById(R.id.ms_lay);
        txt_membership = findViewById(R.id.txt_membership);
        backButton = findViewById(R.id.backButton);
        closeButton = findViewById(R.id.closeButton);
        backButton.setOnClickListener(v -> finish());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the paid membership service agreement in the in-app web view.
        txt_membership.setOnClickListener(v -> {
            Intent intent = new Intent(MembershipActivity.this, WebViewActivity.class);
            intent.putExtra("title", "用户付费及VIP会员服务协议");
            intent.putExtra("url", "https://app.example/prod/zshealth/vip_agreement.html");
            startActivity(intent);
        });

        vip_recyclerView = findViewById(R.id.vip_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        vip_recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rebinding a row when the selection changes plays no default
        // change animation.
        vip_recyclerView.setItemAnimator(null);
        // The plan list is not available when this returns; the adapter is attached later from the
        // network callback.
        loadMembershipData();
        handleSystemInsets();
        setupPaymentMethods();
        setupPurchaseButton();
        // Pulses the purchase button between 100% and 102% of its size around its centre. REVERSE
        // with INFINITE makes each 1000 ms pass grow or shrink in turn, continuously.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f,1.02f,
                1.0f,1.02f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        purchaseButton.startAnimation(scaleAnimation);

        // Listens for both payment and login outcomes. Because the receiver is registered as not
        // exported, other apps cannot send to it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WECHAT_PAY_SUCCESS);
        intentFilter.addAction(WECHAT_PAY_CANCEL);
        intentFilter.addAction(WECHAT_PAY_FAILED);
        intentFilter.addAction(WECHAT_LOGIN_SUCCESS);
        intentFilter.addAction(WECHAT_LOGIN_CANCEL);
        intentFilter.addAction(WECHAT_LOGIN_DENIED);
        intentFilter.addAction(WECHAT_LOGIN_ERROR);
        intentFilter.addAction(WECHAT_LOGIN_EXIT);
        registerReceiver(wxPayReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
    }

    private void loadMembershipData(){
        // Resets the channel buttons to WeChat before the plans arrive; showMembershipData may
        // then change them based on the first selected plan.
        wechatOption.setChecked(true);
        alipayOption.setChecked(false);
        Map<String, Object> params = new HashMap<>();
        params.put("payId", 1001);
        // The request carries no user token, so the plan list does not depend on being logged in.
        ApiManager.makeApiCall(null,"/zshealth/payConfig/query", "GET",params,null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A fresh list is built for every response. Any missing field makes getString
                    // throw JSONException, which the catch below logs, and then no plans are
                    // shown.
                    listMship = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i=0;i<dataArray.length();i++){
                        JSONObject item = dataArray.getJSONObject(i);
                        MembershipData data = new MembershipData();
                        data.setId(item.getString("id"));
                        data.setDescribe(item.getString("describe"));
                        data.setPay_id(item.getString("payId"));
                        data.setVip_type(item.getString("vipType"));
                        data.setMark(item.getString("mark"));
                        data.setO_price(item.getString("originalPrice"));
                        data.setPrice(item.getString("price"));
                        data.setIsShowAli(item.getString("isShowAli"));
                        data.setIsShowWx(item.getString("isShowWx"));
                        listMship.add(data);
                    }
                    showMembershipData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failures are only logged; listMship stays as it was and no adapter is attached.
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    /**
     * Builds the adapter over the fresh list and adopts the adapter's preselected plan as
     * mshipData. It then hides whichever payment option that plan disables.
     */
    private void showMembershipData() {
        membershipAdapter = new MembershipAdapter(this, listMship);
        mshipData = membershipAdapter.getSelectedItem();
        // An isShowWx value of "1" hides the WeChat option and checks Alipay; an isShowAli value
        // of "1" hides Alipay and checks WeChat. The Alipay check runs second, so it decides the
        // checked option when both flags are "1".
        if (mshipData.getIsShowWx().equals("1")){
            wechatOption.setVisibility(View.GONE);
            alipayOption.setChecked(true);
            wechatOption.setChecked(false);
        }
        if (mshipData.getIsShowAli().equals("1")){
            alipayOption.setVisibility(View.GONE);
            wechatOption.setChecked(true);
            alipayOption.setChecked(false);
        }
        // Tapping the plan that is already selected starts payment, as the purchase button does;
        // tapping any other plan only selects it. The comparison is by reference, so it relies on
        // the adapter passing back the same objects held in listMship.
        membershipAdapter.setOnItemClickListener(new MembershipAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MembershipData data) {
                if (mshipData!=null && mshipData==data){
                    paymentMethod();
                }else {
                    mshipData = data;
                }
                // Applies the same flag handling as in showMembershipData to the plan now
                // selected.
                if (mshipData.getIsShowWx().equals("1")){
                    wechatOption.setVisibility(View.GONE);
                    alipayOption.setChecked(true);
                    wechatOption.setChecked(false);
                }
                if (mshipData.getIsShowAli().equals("1")){
                    alipayOption.setVisibility(View.GONE);
                    wechatOption.setChecked(true);
                    alipayOption.setChecked(false);
                }
            }
        });
        vip_recyclerView.setAdapter(membershipAdapter);
    }

    /**
     * pay_type is written only here, so checked states set elsewhere change the order channel only
     * if they reach this listener.
     */
    private void setupPaymentMethods() {
        paymentMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.alipayOption) {
                    pay_type = "1";
                    alipayOption.setChecked(true);
                    wechatOption.setChecked(false);
                } else if (checkedId == R.id.wechatOption) {
                    pay_type = "0";
                    alipayOption.setChecked(false);
                    wechatOption.setChecked(true);
                }
            }
        });
    }

    /**
     * Shared entry point for the purchase button and for a repeated tap on a plan. With no plan
     * chosen it asks the user to choose a plan and payment method. Otherwise it orders directly,
     * except on one channel where a bound WeChat account is required first.
     */
    private void paymentMethod() {
        if (null == mshipData) {
            ToolUtils.showTipInCenter(MembershipActivity.this,"请选择会员类型和支付方式");
        } else {
            if (pay_type.equals("0")){

            } else if (pay_type.equals("1")){

            }
            // On the channel string matched here, the saved profile's wechat value must be
            // non-null, non-empty and not the literal text "null", which org.json's getString
            // yields for a JSON null. Otherwise the user is told to log in and the WeChat login
            // sheet is shown.
            if (ToolUtils.getChannel(this).equals("vivo")) {
                if (spm.getUserInfo().getWechat() != null && !spm.getUserInfo().getWechat().isEmpty() && !spm.getUserInfo().getWechat().equals("null")) {
                    getPayorder();
                } else {
                    ToolUtils.showTipInCenter(this, "请登录后购买会员");
                    showCustomDialog();
                }
            } else {
                getPayorder();
            }
        }
    }

    private void setupPurchaseButton() {
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethod();
            }
        });
    }

    /**
     * Posts the chosen plan id and channel as integers with the user's token, then starts the
     * matching payment with the data in the response.
     */
    private void getPayorder(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The plan id must be numeric text: Integer.parseInt throws NumberFormatException
            // otherwise, and only JSONException is caught here.
            jsonObject.put("id", Integer.parseInt(mshipData.getId()));
            jsonObject.put("type", Integer.parseInt(pay_type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(spm.getStringToken(),"/zshealth/payConfig/Home/PayOrder", "POST", null, jsonBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // The branch decides which response fields are read. Alipay needs only the
                    // signed order string "prepay"; WeChat needs the prepay id, partner id, nonce,
                    // timestamp and signature.
                    if (pay_type.equals("1")) {
                        String prepayid = dataObject.getString("prepay");
                        aliPayV2(prepayid);
                    } else if (pay_type.equals("0")) {
                        String prepayid = dataObject.getString("prepayid");
                        String partnerid = dataObject.getString("partnerid");
                        String noncestr = dataObject.getString("noncestr");
                        String timestamp = dataObject.getString("timestamp");
                        String sign = dataObject.getString("sign");
                        wxPay(prepayid, partnerid, noncestr, timestamp, sign);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    /**
     * Combines the server-signed fields with the app id and the fixed package value "Sign=WXPay"
     * used by WeChat app payment, then hands them to the manager. Outcomes are handled in
     * wxPayReceiver.
     */
    private void wxPay(String prepayid, String partnerid, String noncestr, String timestamp, String sign){
        WeChatPayManager.WeChatPayParams params = new WeChatPayManager.WeChatPayParams(
                APP_ID, partnerid, prepayid, "Sign=WXPay", noncestr, timestamp, sign);
        weChatPayManager.startWeChatPay(params);
    }

    /**
     * Routes each recognised action. Pay success reloads the profile, which closes the screen.
     * Login success sends the "code" extra to the server. The exit action also reloads the
     * profile. The cancel, failure, denial and error actions only show a tip.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WECHAT_PAY_SUCCESS.equals(action)) {
                // goToSettingFragment sleeps for one second on the receiver's thread before
                // requesting the reload, so this tip appears only after that pause.
                goToSettingFragment();
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信支付成功", 1);
            } else if (WECHAT_PAY_CANCEL.equals(action)) {
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信支付取消", 1);
            } else if (WECHAT_PAY_FAILED.equals(action)) {
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信支付失败", 1);
            } else if (WECHAT_LOGIN_SUCCESS.equals(action)) {
                String code = intent.getStringExtra("code");
                doLoginSuccess(code);
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信登录成功", 1);
            } else if (WECHAT_LOGIN_CANCEL.equals(action)) {
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信登录取消", 1);
            } else if (WECHAT_LOGIN_DENIED.equals(action)) {
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信登录被拒绝", 1);
            } else if (WECHAT_LOGIN_ERROR.equals(action)) {
                ToolUtils.showTipInCenter(MembershipActivity.this, "微信登录错误", 1);
            } else if (WECHAT_LOGIN_EXIT.equals(action)) {
                loadMineData();
            }
        }
    };

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to mHandler as message 1 to get back to the thread that owns the views.
     */
    private void aliPayV2(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MembershipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * The no-argument Handler constructor binds it to the looper of the thread constructing the
     * activity, the main thread, so handleMessage can show tips and reload data.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status "9000" counts as success; any other value shows a generic
                    // payment-failed tip.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        goToSettingFragment();
                        ToolUtils.showTipInCenter(MembershipActivity.this, "支付宝支付成功", 1);
                    } else {
                        ToolUtils.showTipInCenter(MembershipActivity.this, "支付失败", 1);
                    }
                     break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Waits one second on the caller's thread, the main thread for both callers here, then reloads
     * the profile. The reload saves the profile and closes the screen.
     */
    private void goToSettingFragment(){
        try {
            Thread.sleep(1000);
        } catch (Exception e){
            e.printStackTrace();
        }
        loadMineData();
    }

    private void handleSystemInsets() {
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the bottom padding follows the system bar inset; the sides are a fixed 32 raw
            // pixels and the top is 0. For example, a 48 px bar gives 48 px of bottom padding.
            ms_lay.setPadding(32, 0, 32, systemBars.bottom);
            // The insets are returned unconsumed, so other views still receive them.
            return insets;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is assigned at construction and never cleared, so this removes the receiver
        // registered in onCreate.
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }
    }

    /**
     * Fetches the current user's profile with the saved token, replaces the stored UserData with
     * it, and then closes the activity. The screen closes only after a full parse; on failure or a
     * missing field it stays open.
     */
    private void loadMineData(){
        HashMap<String, Object> params = new HashMap<>();
        ApiManager.makeApiCall(spm.getStringToken(),"/zshealth/mine/mine", "GET", params,null,new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    UserData userData = new UserData();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");

                    userData.setId(data.getString("userId"));
                    userData.setNickname(data.getString("nickname"));
                    userData.setAvatar(data.getString("avatar"));
                    userData.setMobile(data.getString("mobile"));
                    userData.setWechat(data.getString("wechat"));
                    userData.setVipDeadline(data.getString("vipDeadline"));
                    // Here isVip is read as a boolean, while the WeChat login response gives an
                    // integer "isvip"; the two endpoints differ in shape.
                    userData.setVip(data.getBoolean("isVip"));
                    spm.saveUserInfo(userData);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    /**
     * Shows the WeChat login sheet pinned to the bottom at full width. Login starts at once if the
     * agreement box is ticked. Otherwise a consent dialog opens over the sheet and handles login
     * itself.
     */
    private void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);
        View customView = getLayoutInflater().inflate(R.layout.dialog_wxlogin, null);
        builder.setView(customView);
        ImageView iv_close = customView.findViewById(R.id.iv_close);
        LinearLayout wechatLoginButton = customView.findViewById(R.id.wechat_login_button);
        CheckBox cbAgree = customView.findViewById(R.id.cbAgree);
        TextView userAgreementText = customView.findViewById(R.id.tvUserAgreement);
        TextView privacyPolicyText = customView.findViewById(R.id.tvPrivacyPolicy);

        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAgree.isChecked()) {
                    weChatPayManager.loginWithWeChat();
                    // The sheet closes once login starts; the outcome arrives later through
                    // wxPayReceiver.
                    dialog.dismiss();
                } else {
                    showPrivacyPolicyDialog(dialog);
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MembershipActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://app.example/prod/zshealth/user_agreement.html");
                startActivity(intent);
            }
        });
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MembershipActivity.this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://app.example/prod/zshealth/privacy.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a consent dialog from the privacy-policy layout. It replaces the title, hides the
     * default content, and shows a text with clickable agreement and policy links. Agreeing starts
     * WeChat login, and either button also closes the parent login sheet, returning the user to
     * the membership screen.
     */
    private void showPrivacyPolicyDialog(AlertDialog parentDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        View customView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(customView);

        AlertDialog privacyDialog = builder.create();
        // Back presses and outside taps do nothing, so only the two buttons can close the dialog.
        privacyDialog.setCancelable(false);
        TextView title = customView.findViewById(R.id.title);
        title.setText("温馨提示");
        TextView content = customView.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        Button agreeButton = customView.findViewById(R.id.agreeButton);
        agreeButton.setText("同意并登录");
        TextView cancelButton = customView.findViewById(R.id.cancelButton);
        TextView txt_content = customView.findViewById(R.id.txtContent);
        String contentText = "为了更好的保障您的合法权益，请您阅读并同意《用户协议》及《隐私政策》，我们将严格保护您的个人信息安全。";
        txt_content.setText(contentText);
        initializeClickableSpans(txt_content);

        agreeButton.setOnClickListener(v -> {
            weChatPayManager.loginWithWeChat();
            privacyDialog.dismiss();
            parentDialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            privacyDialog.dismiss();
            parentDialog.dismiss();
        });
        privacyDialog.show();
        // After show(), the width is set to 85% of the screen width with the height wrapping the
        // content. For example, a 1080 px wide screen gives (int)(1080 * 0.85) = 918 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        Window window = privacyDialog.getWindow();
        if (window != null) {
            int desiredWidth = (int) (screenWidth * 0.85);
            window.setLayout(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Turns both bracketed names in the consent text into blue, non-underlined links.
     * LinkMovementMethod is needed for ClickableSpan to receive taps, and the transparent
     * highlight stops a tapped link from flashing a selection colour.
     */
    private void initializeClickableSpans(TextView textView) {
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(text);
        makeTextClickable(spannable, "用户协议", Color.parseColor("#357ABD"));
        makeTextClickable(spannable, "隐私政策", Color.parseColor("#357ABD"));
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Links only the first occurrence of clickableText and does nothing when the text is absent.
     * For the consent text, "用户协议" first appears right after 《, at index 22, so the span covers 22
     * to 26.
     */
    private void makeTextClickable(SpannableString spannable, final String clickableText, final int color) {
        String fullText = spannable.toString();
        int start = fullText.indexOf(clickableText);
        int end = start + clickableText.length();

        if (start == -1) return;

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Any link text other than the user agreement opens the privacy policy, so a new
                // link text would need its own branch here.
                if (clickableText.equals("用户协议")) {
                    Intent intent = new Intent(MembershipActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://app.example/prod/zshealth/user_agreement.html");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MembershipActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://app.example/prod/zshealth/privacy.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link colour and underline, and both are then
                // overridden.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sends the WeChat login code with the current token and merges the reply into the stored
     * profile: wechat id, avatar, VIP flag and deadline. Unlike loadMineData, it does not close
     * the screen, so the user can then tap purchase again.
     */
    private void doLoginSuccess(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(spm.getStringToken(),"/zshealth/mine/login/wx", "POST", null, jsonBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Starts from the saved profile, so fields missing from this reply keep their
                    // stored values.
                    UserData userData = spm.getUserInfo();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Key names differ from the profile endpoint: this reply uses "Wechat" with a
                    // capital W and an integer "isvip", where any non-zero value means VIP.
                    userData.setWechat(dataObject.getString("Wechat"));
                    userData.setAvatar(dataObject.getString("avatar"));
                    if (dataObject.getInt("isvip") == 0) {
                        userData.setVip(false);
                    } else {
                        userData.setVip(true);
                    }
                    userData.setVipDeadline(dataObject.getString("vipDeadline"));
                    spm.saveUserInfo(userData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the screen even if super handled the back press in some other way.
        finish();
    }

}
