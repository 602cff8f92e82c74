/*
 * Renders the settings and profile screen and runs the WeChat login flow. On each resume,
 * loadMineData fetches the profile and stores it in SharedPreferencesManager, and refreshContent
 * redraws the VIP card, avatar and name from that stored copy. Tapping the profile row with no
 * WeChat account bound opens a bottom sheet; agreeing to the terms there, or in the follow-up
 * notice, sends a WeChat auth request through api. The result comes back as a local broadcast to
 * wxLoginReceiver. On success the returned code goes to doLoginSuccess, which merges the server's
 * answer into the stored profile and redraws.
 */
package com.zenrera.hypertension.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.activity.FeedbackActivity;
import com.zenrera.hypertension.activity.MembershipActivity;
import com.zenrera.hypertension.activity.MineActivity;
import com.zenrera.hypertension.activity.ServiceActivity;
import com.zenrera.hypertension.activity.WebViewActivity;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.utils.ApiManager;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.SharedViewModel;
import com.zenrera.hypertension.utils.ToolUtils;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
    private LinearLayout ll_feedback;
    private LinearLayout ll_privacy_policy;
    private LinearLayout ll_user_agreement;
    private LinearLayout ll_customer_service;
    private LinearLayout ll_login;
    private RelativeLayout rl_info;

    private TextView txt_userid;

    private SharedPreferencesManager spm;
    private UserData userData;
    private ImageView iv_user_img;
    private TextView txt_login;
    private RelativeLayout rl_vip_lay;
    private TextView txt_vip_pro;
    private TextView txt_desc2;
    private TextView txt_desc1;
    private TextView txt_open;

    /**
     * WeChat SDK handle, created and registered in onViewCreated; loginWithWeChat depends on it,
     * so login can only start once the view exists.
     */
    private IWXAPI api;

    /**
     * Activity-scoped model whose selected-item value 10000 makes this fragment reload the
     * profile.
     */
    private SharedViewModel viewModel;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every request token, stored profile read and save in this fragment goes through this
        // manager, so it must be built before any listener, observer or onResume call can use it.
        spm = new SharedPreferencesManager(getContext());

        // The same app id is passed to createWXAPI and registerApp, and sendReq in loginWithWeChat
        // goes through this registered instance.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");


        ll_feedback = view.findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),FeedbackActivity.class);
                startActivity(intent);
            }
        });
        // Both policy rows open WebViewActivity with a title and url extra, the same pair the
        // login sheet's links and the notice's clickable spans send.
        ll_privacy_policy = view.findViewById(R.id.ll_privacy_policy);
        ll_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","https://legal.example/privacy.html");
                startActivity(intent);
            }
        });

        ll_user_agreement = view.findViewById(R.id.ll_user_agreement);
        ll_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","https://legal.example/user_agreement.html");
                startActivity(intent);
            }
        });
        ll_customer_service = view.findViewById(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),ServiceActivity.class);
                startActivity(intent);
            }
        });
        rl_info = view.findViewById(R.id.rl_info);
        rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A WeChat account counts as unbound when the stored value is null, empty or the
                // literal string "null", which is what org.json's getString returns for a JSON
                // null. Unbound users get the login sheet; bound users go to MineActivity.
                if(spm.getUserInfo().getWechat() == null || spm.getUserInfo().getWechat().isEmpty() ||spm.getUserInfo().getWechat().equals("null")){
                    showCustomDialog();
                }else{
                    Intent intent = new Intent(getContext(),MineActivity.class);
                    startActivity(intent);
                }
            }
        });
        ll_login = view.findViewById(R.id.ll_login);
        txt_login = view.findViewById(R.id.txt_login);
        txt_userid = view.findViewById(R.id.txt_userid);
        // Set once from the stored profile when the view is built; refreshContent never updates
        // this label.
        txt_userid.setText("ID "+spm.getUserInfo().getId());

        iv_user_img = view.findViewById(R.id.iv_user_img);
        rl_vip_lay = view.findViewById(R.id.rl_vip_lay);
        // Setting a click listener makes the view clickable, and refreshContent later turns that
        // off for VIP users, so the card opens MembershipActivity only for non-members.
        rl_vip_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MembershipActivity.class);
                startActivity(intent);
            }
        });
        txt_vip_pro = view.findViewById(R.id.txt_vip_pro);
        txt_desc1 = view.findViewById(R.id.txt_desc1);
        txt_desc2 = view.findViewById(R.id.txt_desc2);
        txt_open = view.findViewById(R.id.txt_open);

        // The ViewModel is scoped to the activity, so this fragment shares the selected item with
        // other fragments of the same activity; the observer lives as long as this view.
        viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        viewModel.getSelectedItem().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Only the value 10000 triggers a reload; the Integer is unboxed for the
                // comparison, and any other value is ignored.
                if(integer == 10000){
                    System.out.println("loadMineData loadMineData loadMineData");
                    loadMineData();
                }

            }
        });
        // 创建IntentFilter并添加action

        IntentFilter filter = new IntentFilter();
        // These five actions are exactly the ones wxLoginReceiver branches on. The receiver is
        // registered not exported, so only broadcasts from this app reach it, and onDestroyView
        // unregisters it to pair with this registration.
        filter.addAction("com.zenrera.hypertension.WX_LOGIN_SUCCESS");
        filter.addAction("com.zenrera.hypertension.WX_LOGIN_CANCEL");
        filter.addAction("com.zenrera.hypertension.WX_LOGIN_DENIED");
        filter.addAction("com.zenrera.hypertension.WX_LOGIN_ERROR");
        filter.addAction("com.zenrera.hypertension.WX_LOGIN_EXIT");

        // 注册广播接收者
        requireActivity().registerReceiver(wxLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Asks the WeChat app for a user-info authorization; the answer does not return here but
     * arrives later as one of the broadcasts filtered in onViewCreated.
     */
    private void loginWithWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string is sent with the request; nothing in this fragment reads it back.
        req.state = "wechat_login";
        api.sendReq(req);
    }


    /**
     * Exchanges the WeChat auth code for account data, sending it as {"code": ...} with the
     * current token. If putting the code fails, the exception is printed and an empty JSON object
     * is sent instead.
     */
    private void doLoginSuccess(String code){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(spm.getStringToken(), "/zshealth/mine/login/wx", "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Updates the already stored profile rather than building a new one, so id,
                    // nickname and mobile survive; only the WeChat name, avatar, VIP flag and
                    // deadline are overwritten.
                    UserData userData = spm.getUserInfo();
                    JSONObject source = new JSONObject(response);
                    JSONObject sourceData = source.getJSONObject("data");
                    userData.setWechat(sourceData.getString("Wechat"));
                    userData.setAvatar(sourceData.getString("avatar"));
                    // This endpoint reports VIP status as an integer: 0 means not a member and any
                    // other value, e.g. 1 or 2, means member.
                    if(sourceData.getInt("isvip") == 0){
                        userData.setVip(false);
                    }else{
                        userData.setVip(true);
                    }
                    userData.setVipDeadline(sourceData.getString("vipDeadline") );
                    // Saving must come before refreshContent, because refreshContent reads from
                    // the preferences, not from this local object. A missing key or bad JSON
                    // throws before the save, leaving the stored profile untouched.
                    spm.saveUserInfo(userData);
                    refreshContent();
                    // 处理成功的情况
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure nothing is saved or redrawn, so the screen keeps showing the previous
                // profile.
                Log.e("API", "Error: " + t.getMessage());
                // 处理失败的情况
            }
        });
    }

    /**
     * Fetches the full profile with a GET and an empty query map and replaces the stored one. It
     * is called from onResume, from the shared model's 10000 value and from the WeChat logout
     * broadcast.
     */
    private void loadMineData() {
        try {
            HashMap<String, Object> queryParams = new HashMap<>();
            ApiManager.makeApiCall(spm.getStringToken(), "/zshealth/mine/mine", "GET", queryParams, null, new ApiManager.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A fresh UserData replaces the whole stored profile, so any field this
                        // response lacks makes getString or getBoolean throw, and then nothing is
                        // saved at all.
                        UserData userData = new UserData();
                        JSONObject source = new JSONObject(response);
                        JSONObject sourceData = source.getJSONObject("data");

                        userData.setId(sourceData.getString("userId"));
                        userData.setNickname(sourceData.getString("nickname"));
                        userData.setAvatar(sourceData.getString("avatar"));
                        userData.setMobile(sourceData.getString("mobile"));
                        userData.setWechat(sourceData.getString("wechat") );
                        userData.setVipDeadline(sourceData.getString("vipDeadline") );
                        userData.setVip(sourceData.getBoolean("isVip") );
                        spm.saveUserInfo(userData);
                        // Redrawing after the save lets the VIP card and name reflect the server's
                        // data.
                        refreshContent();
                        // 处理成功的情况
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("API", "Error: " + t.getMessage());
                    // Even when the request fails, the screen is redrawn from whatever profile was
                    // stored before.
                    refreshContent();
                    // 处理失败的情况
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            refreshContent();
        }

    }
    /**
     * Redraws the VIP card, avatar and display name from the stored profile, and keeps the loaded
     * copy in the userData field. When no profile is stored, nothing on screen changes.
     */
    @SuppressLint("SetTextI18n")
    public void refreshContent(){
        System.out.println("refreshContent");
        userData = spm.getUserInfo();
        if(userData!=null){
            // A VIP member gets the member card; anyone else gets the offer card, which opens
            // MembershipActivity.
            if(userData.isVip()){
                rl_vip_lay.setClickable(false);
                txt_vip_pro.setText("尊享会员");
                txt_desc1.setText("会员有效期");
                txt_open.setText("已开通");

                // The deadline is stored as a numeric string of a long time value. Long.parseLong
                // throws NumberFormatException on anything else, including the string "null".
                String timeString = ToolUtils.convertLongToTime(Long.parseLong(userData.getVipDeadline()));
                int deadLine = ToolUtils.getYearDifference(Long.parseLong(userData.getVipDeadline()));
                // When ToolUtils reports a year difference of 10 or more, e.g. 12, the card shows
                // the permanent-member label; a difference of 3 shows the formatted deadline
                // instead.
                if(deadLine >= 10){
                    txt_desc2.setText("永久会员");
                }else{
                    txt_desc2.setText(timeString);
                }
            }else{
                // Re-enabling clicks matters when a profile refresh moves a user from VIP back to
                // non-member while the view is alive.
                rl_vip_lay.setClickable(true);
                txt_vip_pro.setText("开通会员");
                txt_desc1.setText("解锁全部功能");
                txt_desc2.setText("免除广告");
                txt_open.setText("立即开通");
            }
            // The same null, empty and "null" test as for the WeChat name. A usable URL is loaded
            // by Glide as a circle; otherwise the placeholder is set directly.
            if (userData.getAvatar() != null && !userData.getAvatar().isEmpty()&&!userData.getAvatar().equals("null")) {
                Glide.with(getContext())
                        .load(userData.getAvatar())
                        .placeholder(R.drawable.ic_user_placeholder) // 占位图
                        .fallback(R.drawable.ic_user_placeholder) // 地址为空时显示的图片
                        .circleCrop() // 将图片裁剪为圆形
                        .into(iv_user_img);
            }else{
                iv_user_img.setImageResource(R.drawable.ic_user_placeholder);
            }
            // The bound WeChat name takes priority; without one the nickname is shown.
            if(userData.getWechat() == null || userData.getWechat().isEmpty()||userData.getWechat().equals("null")){
                txt_login.setText(userData.getNickname());
            }else{
                txt_login.setText(userData.getWechat());
            }
        }
    }

    /**
     * Builds the bottom-sheet login dialog. The WeChat button starts login only when the agreement
     * box is ticked; otherwise it opens the consent notice, which can log in for the user.
     */
    private void showCustomDialog() {
        // 创建 AlertDialog 的构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_wxlogin, null);

        builder.setView(view);

        // 获取对话框的视图组件
        ImageView closeButton = view.findViewById(R.id.iv_close);
        LinearLayout wechatLoginButton = view.findViewById(R.id.wechat_login_button);
        CheckBox cbAgree = view.findViewById(R.id.cbAgree);
        TextView tvUserAgreement = view.findViewById(R.id.tvUserAgreement);
        TextView tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy);

        // 创建对话框
        final AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();
        // The window exists only after show, so gravity and width are applied afterwards to pin a
        // full-width sheet to the bottom of the screen.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置对话框在底部显示
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度占满
            window.setAttributes(params);
        }
        // 微信登录操作
        wechatLoginButton.setOnClickListener(v -> {
            // Ticked: the auth request is sent before the sheet is dismissed, so the sheet closes
            // while WeChat opens.
            if(cbAgree.isChecked()){
                loginWithWeChat();
                dialog.dismiss();
            }else{
                // The sheet is passed along so the notice can dismiss it whichever button the user
                // picks.
                showPrivacyPolicyDialog(dialog);
            }
        });

        // 关闭对话框
        closeButton.setOnClickListener(v -> dialog.dismiss());


        // Both links open the same pages as the settings rows.
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","https://legal.example/user_agreement.html");
                startActivity(intent);
            }
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","https://legal.example/privacy.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the consent notice over the login sheet. The layout's generic content view is hidden
     * and replaced by a text whose two document names become tappable links.
     */
    private void showPrivacyPolicyDialog(AlertDialog parentDialog) {
        // Create the builder for the privacy policy dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_privacy_policy, null);

        builder.setView(view);

        // Create the privacy policy dialog
        final AlertDialog privacyDialog = builder.create();
        // Back presses and outside taps are ignored, so the dialog closes only through its two
        // buttons, and each of them also closes the parent sheet.
        privacyDialog.setCancelable(false);

        // Initialize the components
        TextView title = view.findViewById(R.id.title);
        title.setText("温馨提示");

        TextView content = view.findViewById(R.id.content);
        content.setVisibility(View.GONE);

        Button agreeButton = view.findViewById(R.id.agreeButton);
        agreeButton.setText("同意并登录");
        TextView cancelButton = view.findViewById(R.id.cancelButton);


        TextView txtContent = view.findViewById(R.id.txtContent);
        // initializeClickableSpans finds the two document names by searching this text, so the
        // wording must keep them exactly as written.
        txtContent.setText("为了更好的保障您的合法权益，请您阅读并同意《用户协议》及《隐私政策》，我们将严格保护您的个人信息安全。");

        // Set up the clickable spans with link color
        initializeClickableSpans(txtContent);


        // Button actions
        agreeButton.setOnClickListener(v -> {
            // Agreeing here counts as consent: the WeChat request goes out and both dialogs close,
            // without ticking the sheet's checkbox.
            loginWithWeChat();
            privacyDialog.dismiss();
            parentDialog.dismiss();
        });

        // Cancel closes both dialogs and sends nothing.
        cancelButton.setOnClickListener(v -> {
            privacyDialog.dismiss();
            parentDialog.dismiss();
        });





        // Show the dialog
        privacyDialog.show();

        // Adjust the width of the dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Width is 85% of the display width: on a 1080-pixel screen the cast gives 918 pixels,
        // with height wrapping the content.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Window window = privacyDialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
    /**
     * Rebuilds the view's current text as a SpannableString, links both document names, then
     * installs LinkMovementMethod, without which ClickableSpan taps are never delivered. The
     * transparent highlight hides the tap background.
     */
    private void initializeClickableSpans(TextView txtContent) {
        String txt = txtContent.getText().toString();
        SpannableString spannableString = new SpannableString(txt);
        String USER_AGREEMENT = "用户协议";
        String PRIVACY_POLICY = "隐私政策";
        int linkColor = Color.parseColor("#357ABD");

        makeTextClickable(spannableString, USER_AGREEMENT, linkColor);
        makeTextClickable(spannableString, PRIVACY_POLICY, linkColor);

        txtContent.setText(spannableString);
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        txtContent.setHighlightColor(Color.TRANSPARENT);

    }

    private void makeTextClickable(SpannableString spannableString, String clickableText, int color) {
        // Only the first occurrence is linked. In the notice text, the user-agreement name starts
        // at index 22 and ends at 26 (exclusive), and the privacy-policy name covers 29 to 33.
        int startIndex = spannableString.toString().indexOf(clickableText);
        int endIndex = startIndex + clickableText.length();

        // A name missing from the text is skipped, so no span is set with a negative index.
        if (startIndex == -1) {
            return; // 没找到文本，跳过
        }

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 根据点击的文本执行相应操作
                if (clickableText.equals("用户协议")) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://legal.example/user_agreement.html");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://legal.example/privacy.html");

                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The default paint is applied first, then the colour is replaced and the
                // underline removed, so links show in blue without an underline.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false); // 去掉文本下划线
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Turns the WeChat result broadcasts into UI feedback. Success forwards the auth code to the
     * server, logout reloads the profile, and cancel, denial and error only show a toast. Other
     * actions do nothing.
     */
    private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The code extra is passed on as is; a broadcast without it sends a null code in the
            // login request.
            if ("com.zenrera.hypertension.WX_LOGIN_SUCCESS".equals(action)) {
                // 微信登录成功
               String retrievedCode = intent.getStringExtra("code");
               doLoginSuccess(retrievedCode);
                // The toast shows as soon as the request is started, before the server has
                // answered.
                ToolUtils.showTipInCenter(getContext(),"微信登录成功", Toast.LENGTH_LONG);

            } else if ("com.zenrera.hypertension.WX_LOGIN_CANCEL".equals(action)) {
                // 微信登录取消
                ToolUtils.showTipInCenter(getContext(),"微信登录取消", Toast.LENGTH_LONG);
            } else if ("com.zenrera.hypertension.WX_LOGIN_DENIED".equals(action)) {
                // 微信登录被拒绝
                ToolUtils.showTipInCenter(getContext(),"微信登录被拒绝", Toast.LENGTH_LONG);
            } else if ("com.zenrera.hypertension.WX_LOGIN_ERROR".equals(action)) {
                // 微信登录错误
                ToolUtils.showTipInCenter(getContext(),"微信登录错误", Toast.LENGTH_LONG);
            }else if ("com.zenrera.hypertension.WX_LOGIN_EXIT".equals(action)) {
                // 微信用户退出登录
                loadMineData();
            }
        }
    };
    /**
     * Reloading on every resume picks up profile changes made in MineActivity, MembershipActivity
     * or elsewhere while this screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMineData();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onViewCreated, so each view lifetime adds
        // and removes exactly one receiver registration.
        getActivity().unregisterReceiver(wxLoginReceiver);
    }
}
