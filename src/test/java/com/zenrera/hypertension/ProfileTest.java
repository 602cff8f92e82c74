/*
 * Tests the profile tab of MainActivity2 and the membership, account, feedback, customer-service
 * and web pages it opens, each against a fresh tourist user. Before every test, setUp calls
 * signIn, which registers a random device with BackendServer and saves the token and user id
 * through SharedPreferencesManager, so any activity built afterwards sees a signed-in user.
 * openMineTab then builds MainActivity2, taps its third tab and waits until the server's profile
 * is on screen. Most tests go on from there by clicking views, then check both the screen and the
 * server's record of the user.
 */
package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.zenrera.hypertension.activity.FeedbackActivity;
import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.activity.MembershipActivity;
import com.zenrera.hypertension.activity.MineActivity;
import com.zenrera.hypertension.activity.ServiceActivity;
import com.zenrera.hypertension.activity.WebViewActivity;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.fragment.SettingFragment;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.SharedViewModel;
import com.zenrera.hypertension.utils.ToolUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The 我的 tab and the account, feedback and customer-service screens it opens. */
public class ProfileTest extends AppTest {
    /**
     * Content type for the JSON bodies that the tests post to the server directly, without going
     * through the app.
     */
    private static final MediaType JSON = MediaType.parse("application/json");
    private BackendServer.User user;

    static String url(String path) throws Exception {
        return "http://127.0.0.1:" + server().port() + "/" + path;
    }

    /** What the startup chain leaves behind: a tourist user's token and its cached id. */
    static BackendServer.User signIn() throws Exception {
        // A random UUID as androidId makes each call a new device, so each test gets its own
        // tourist and not the one an earlier test created.
        String body = "{\"androidId\":\"" + UUID.randomUUID() + "\"}";
        String reply = new OkHttpClient().newCall(new Request.Builder()
                .url(url("zshealth/mine/login/tourist"))
                .post(RequestBody.create(JSON, body)).build()).execute().body().string();
        // Pulls the token out of the JSON reply with a regex. The greedy leading .* means the last
        // "token" field wins. If nothing matches, replaceAll returns the reply unchanged, so the
        // whole reply would be saved as the token.
        String token = reply.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        SharedPreferencesManager spm = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        spm.saveStringToken(token);
        // Only the id is set on the cached UserData; it comes from the server's record for the
        // token just saved.
        UserData cached = new UserData();
        cached.setId(server().userOfToken(token).id);
        spm.saveUserInfo(cached);
        return server().userOfToken(token);
    }

    /** MainActivity2 with the 我的 tab tapped, once the server's profile is shown. */
    static ActivityController<MainActivity2> openMineTab(BackendServer.User user) throws Exception {
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        // Index 2 is the third tab. Clicking its view goes through TabLayout's own selection, as a
        // user tap does.
        tabs.getTabAt(2).view.performClick();
        TextView name = main.get().findViewById(R.id.txt_login);
        // The name row shows the wechat value when it is non-empty and the nickname otherwise. For
        // example, with wechat "" the nickname must appear before this returns, which shows the
        // profile reply has been rendered.
        waitFor("the profile", () -> name.getText().toString().equals(user.wechat.isEmpty() ? user.nickname : user.wechat));
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        user = signIn();
    }

    @Test
    public void tabShowsServerProfile() throws Exception {
        MainActivity2 main = openMineTab(user).get();
        assertEquals("ID " + user.id, text(main, R.id.txt_userid));
        assertEquals("游客" + user.id, text(main, R.id.txt_login));
        assertEquals("开通会员", text(main, R.id.txt_vip_pro));
        // A fresh tourist has not paid, so the card is the offer. Clicking it must start
        // MembershipActivity.
        main.findViewById(R.id.rl_vip_lay).performClick();
        assertEquals("com.zenrera.hypertension.activity.MembershipActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidUserSeesVipCardWithDateUntilItEnds() throws Exception {
        // The L suffix keeps the product in long: 400 × 24 × 3600 × 1000 = 34,560,000,000 ms. That
        // is far past the int maximum of 2,147,483,647.
        long deadline = System.currentTimeMillis() + 400L * 24 * 3600 * 1000;
        markPaid(user, deadline);
        ActivityController<MainActivity2> controller = openMineTab(user);
        MainActivity2 main = controller.get();
        // Seeing the name in openMineTab does not prove the membership fields are drawn, so the
        // test waits for the paid label too.
        waitFor("the VIP card", () -> text(main, R.id.txt_vip_pro).equals("尊享会员"));
        assertEquals(ToolUtils.convertLongToTime(deadline), text(main, R.id.txt_desc2));
        assertEquals("已开通", text(main, R.id.txt_open));
        assertFalse(main.findViewById(R.id.rl_vip_lay).isClickable());

        markPaid(user, System.currentTimeMillis() - 1000);   // the membership has ended
        // After the server-side deadline moves one second into the past, the test relies on a
        // pause and resume to make the tab reload. The waitFor below then expects the offer card
        // back.
        controller.pause().resume();
        waitFor("the offer card", () -> text(main, R.id.txt_vip_pro).equals("开通会员"));
        assertEquals("立即开通", text(main, R.id.txt_open));
        main.findViewById(R.id.rl_vip_lay).performClick();
        assertEquals(MembershipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsObserverGoesWithItsView() throws Exception {
        MainActivity2 main = openMineTab(user).get();
        Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFragment).findFirst().get();
        // commitNow detaches at once, which destroys the fragment's view before the check. An
        // observer tied to that view's lifecycle is removed at that point, so the activity-scoped
        // SharedViewModel must report no observers.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        assertFalse(new ViewModelProvider(main).get(SharedViewModel.class).getSelectedItem().hasObservers());
    }

    @Test
    public void lifetimeVipSeesPermanentCard() throws Exception {
        // 11 × 366 days = 4026 days = 347,846,400,000 ms, over eleven years ahead. A deadline that
        // far out must show the permanent text instead of a date.
        markPaid(user, System.currentTimeMillis() + 11L * 366 * 24 * 3600 * 1000);
        MainActivity2 main = openMineTab(user).get();
        waitFor("the lifetime card", () -> text(main, R.id.txt_desc2).equals("永久会员"));
    }

    @Test
    public void logOutClearsWeChatOnServerAndTab() throws Exception {
        // Posts a login code with the tourist's token so the server gives the user a wechat value
        // before the tab opens. The reply is only closed.
        new OkHttpClient().newCall(new Request.Builder()
                .url(url("zshealth/mine/login/wx")).header("token", user.token)
                .post(RequestBody.create(JSON, "{\"code\":\"c1\"}")).build()).execute().close();
        ActivityController<MainActivity2> main = openMineTab(user);
        main.get().findViewById(R.id.rl_info).performClick();
        Intent account = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), account.getComponent().getClassName());

        // The main activity is paused and stopped while MineActivity is in front. The later
        // start().resume() then replays a return to the tab.
        main.pause().stop();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, account).setup().get();
        assertEquals(user.wechat, text(mine, R.id.txt_username));
        mine.findViewById(R.id.exitButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        dialog.findViewById(R.id.agreeButton).performClick();
        // The account page finishing marks the end of logout. After it, the server's wechat for
        // this token must be empty and the dialog gone.
        waitFor("the account page to close", mine::isFinishing);
        assertEquals("", server().userOfToken(user.token).wechat);
        assertFalse(dialog.isShowing());

        main.start().resume();
        waitFor("the logged-out tab", () -> text(main.get(), R.id.txt_login).equals(user.nickname));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_phonenum)).setText("13800000000");
        feedback.findViewById(R.id.bt_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        // A request that never arrives cannot be waited for. Sleeping 300 ms gives any request
        // that was sent time to reach the server before the test checks that none came from this
        // user.
        Thread.sleep(300);
        assertTrue(server().feedback().stream().noneMatch(f -> f.userId.equals(user.id)));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void filledFeedbackReachesServer() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("图表太小");
        ((EditText) feedback.findViewById(R.id.et_phonenum)).setText("13800000000");
        feedback.findViewById(R.id.bt_commit).performClick();
        // The page finishes only after a successful submit, so waiting for isFinishing also waits
        // for the server round trip.
        waitFor("the feedback to be sent", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(server().feedback().stream().anyMatch(f ->
                f.userId.equals(user.id) && f.content.equals("图表太小") && f.mobile.equals("13800000000")));
    }

    @Test
    public void copyPutsIdOnClipboard() {
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals("您的用户唯一编号：" + user.id, text(service, R.id.txt_id));
        service.findViewById(R.id.txt_copy).performClick();
        // Idling the main looper runs work posted by the click before the clipboard and toast are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callButtonDialsLayoutNumber() {
        // A phone has a dialer; the test registers one.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        // The filter needs CATEGORY_DEFAULT as well as the tel scheme, because implicit intents
        // given to startActivity only match filters that carry that category.
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);

        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        service.findViewById(R.id.bt_call).performClick();
        // The call button first shows a permission explanation dialog. Only its agree button leads
        // to the dial intent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话权限使用说明", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.agreeButton).performClick();
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The dialed number must match the layout's text. The next line also fixes that text to
        // one value.
        assertEquals("tel:" + text(service, R.id.txt_phonenum), intent.getDataString());
        assertEquals("tel:4000000000", intent.getDataString());
    }

    @Test
    public void agreementRowsOpenWebPages() throws Exception {
        MainActivity2 main = openMineTab(user).get();
        main.findViewById(R.id.ll_user_agreement).performClick();
        // getNextStartedActivity removes the intent it returns, so reading right after each click
        // pairs each intent with its row.
        Intent agreement = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.ll_privacy_policy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals("https://legal.example/user_agreement.html", agreement.getStringExtra("url"));
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals("https://legal.example/privacy.html", privacy.getStringExtra("url"));
        // Building the page from the privacy intent checks that the title extra reaches its
        // header.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("隐私政策", text(page, R.id.txt_title));
    }
}
