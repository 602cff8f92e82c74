/*
 * Drives the app's WeChat login and VIP purchase under Robolectric, faking the WeChat app's reply
 * through the real WeChat SDK and then checking the backend server's records and the user info
 * kept in shared preferences. setUp signs a user in and keeps the server, so each test can look up
 * that user's WeChat name, VIP flag and orders by token or id. weChatReplies turns a BaseResp into
 * the intent WeChat would send and starts the given entry activity with it. openPlans and row open
 * the membership screen and bring a plan row into view. The payment tests expect a cancelled or
 * failed payment to leave the user non-VIP on both the server and the device.
 */
package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.activity.MembershipActivity;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.view.CustomRadioButton;
import com.zenrera.hypertension.wxapi.WXEntryActivity;
import com.zenrera.hypertension.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** WeChat login and buying VIP; the test plays the WeChat app with the real SDK. */
public class WeChatVipTest extends AppTest {
    /**
     * Backend behind the app, queried for the signed-in user's WeChat binding, VIP flag and
     * orders.
     */
    private BackendServer srv;
    private BackendServer.User user;

    /** WeChat answering the app: the SDK's own intent to the entry activity, which is then started. */
    static void weChatReplies(BaseResp resp, Class<? extends android.app.Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK takes the sender from this context, so reporting WeChat's package name makes the
        // intent look as if the WeChat app sent it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Under Robolectric a started activity is only recorded, not run, so the test takes the
        // recorded intent and creates the entry activity itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(entry, intent).create();
    }

    static MembershipActivity openPlans() throws Exception {
        MembershipActivity shop = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        RecyclerView plans = shop.findViewById(R.id.vip_recyclerView);
        // A set adapter is taken as the sign that the plans have loaded.
        waitFor("the plans", () -> plans.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the rows out
        // Three plans: position 0 is the yearly plan and position 2 the monthly one, whose order
        // carries plan id 3.
        assertEquals(3, plans.getAdapter().getItemCount());
        return shop;
    }

    /** The plan's row, scrolled into view as a user would. */
    static View row(RecyclerView plans, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // scroll and a frame of idling come first.
        plans.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return plans.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean vipStored() {
        // The device-side half of each VIP check, read from the user info the app keeps in shared
        // preferences.
        return new SharedPreferencesManager(RuntimeEnvironment.getApplication()).getUserInfo().isVip();
    }

    @Before
    public void setUp() throws Exception {
        // Signing in first makes user.token valid for every server lookup below.
        user = ProfileTest.signIn();
        srv = server();
    }

    @Test
    public void loginSuccessBindsWeChatAndTabShowsName() throws Exception {
        MainActivity2 main = ProfileTest.openMineTab(user).get();
        main.findViewById(R.id.rl_info).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((CheckBox) sheet.findViewById(R.id.cbAgree)).setChecked(true);
        sheet.findViewById(R.id.wechat_login_button).performClick();
        // The sheet closes on the tap, before any WeChat reply arrives.
        assertFalse(sheet.isShowing());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        resp.state = "wechat_login";
        weChatReplies(resp, WXEntryActivity.class);

        // The bound name is not predicted; it is read from the server and then expected unchanged
        // on the Mine tab and in stored user info.
        waitFor("the WeChat binding", () -> !srv.userOfToken(user.token).wechat.isEmpty());
        String name = srv.userOfToken(user.token).wechat;
        waitFor("the WeChat name on the tab", () -> ProfileTest.text(main, R.id.txt_login).equals(name));
        UserData stored = new SharedPreferencesManager(main).getUserInfo();
        assertEquals(name, stored.getWechat());
        // Binding WeChat alone does not grant VIP.
        assertFalse(stored.isVip());
    }

    @Test
    public void loginCancelShowsItsToast() throws Exception {
        ProfileTest.openMineTab(user);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatReplies(resp, WXEntryActivity.class);
        waitFor("the cancel toast", () -> "微信登录取消".equals(ShadowToast.getTextOfLatestToast()));
        // After a cancelled login the server's WeChat field is an empty string, not null.
        assertEquals("", srv.userOfToken(user.token).wechat);
    }

    @Test
    public void weChatPayCancelLeavesUserUnpaid() throws Exception {
        MembershipActivity shop = openPlans();
        shop.findViewById(R.id.purchaseButton).performClick();
        // The pay request is detected through the SDK's own sendReq log line carrying the pay
        // command type.
        waitFor("PayReq sent", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq, req type = " + ConstantsAPI.COMMAND_PAY_BY_WX)));
        // Order type 0 is WeChat (Alipay orders are type 1), and plan 1 is the yearly plan the
        // screen picks when no row is tapped.
        assertTrue("the WeChat order", srv.orders().stream().anyMatch(o -> o.userId.equals(user.id) && o.type == 0 && o.planId == 1));

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatReplies(resp, WXPayEntryActivity.class);
        waitFor("the cancel toast", () -> "微信支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // The membership screen stays open after the cancel.
        assertFalse(shop.isFinishing());
        assertFalse(srv.userOfToken(user.token).vip);
        assertFalse(vipStored());
    }

    @Test
    public void plansShowAndFlagHidesAlipay() throws Exception {
        MembershipActivity shop = openPlans();
        RecyclerView plans = shop.findViewById(R.id.vip_recyclerView);
        View year = row(plans, 0);
        assertEquals("年度会员", ((TextView) year.findViewById(R.id.txt_type)).getText().toString());
        assertEquals("98元", ((TextView) year.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("原价198元", ((TextView) year.findViewById(R.id.txt_oprice)).getText().toString());
        assertEquals("推荐", ((TextView) year.findViewById(R.id.txt_tag)).getText().toString());
        CustomRadioButton alipay = shop.findViewById(R.id.alipayOption);
        assertEquals(View.VISIBLE, alipay.getVisibility());
        View month = row(plans, 2);
        assertEquals("月度会员", ((TextView) month.findViewById(R.id.txt_type)).getText().toString());
        assertEquals(View.GONE, month.findViewById(R.id.iv_pay_tag).getVisibility());

        // Choosing the monthly plan hides Alipay and switches to WeChat; this first tap only
        // selects the row, so no order exists yet.
        month.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, alipay.getVisibility());
        assertTrue(((CustomRadioButton) shop.findViewById(R.id.wechatOption)).isChecked());
        assertTrue(row(plans, 2).isSelected());
        assertTrue(srv.orders().stream().noneMatch(o -> o.userId.equals(user.id)));

        // A second tap on the already selected row places the order, here for plan 3 over WeChat.
        row(plans, 2).performClick();
        waitFor("the month order", () -> srv.orders().stream().anyMatch(o -> o.userId.equals(user.id) && o.planId == 3 && o.type == 0));
    }

    @Test
    public void alipayPurchaseFailsAndUserStaysUnpaid() throws Exception {
        MembershipActivity shop = openPlans();
        shop.findViewById(R.id.alipayOption).performClick();
        shop.findViewById(R.id.purchaseButton).performClick();
        // The Alipay order is recorded on the server before the payment itself fails.
        waitFor("the Alipay order", () -> srv.orders().stream().anyMatch(o -> o.userId.equals(user.id) && o.type == 1));
        waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shop.isFinishing());
        assertFalse(srv.userOfToken(user.token).vip);
        // No order of any user is marked paid.
        assertTrue(srv.orders().stream().noneMatch(o -> o.paid));
        assertFalse(vipStored());
    }
}
