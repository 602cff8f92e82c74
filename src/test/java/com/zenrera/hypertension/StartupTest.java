/*
 * Drives SplashActivity from a first launch through the consent dialog and into the startup chain.
 * It then checks what the chain leaves behind: the token, the cached user id, the ad settings, the
 * privacy flag and the MainActivity2 intent. Other tests cover refusing consent, a second launch
 * on the same device, a stopped backend, a failed tourist login, and a splash ad with nothing to
 * show. The rest cover the consent dialog's link and how ApiManager handles a reply with no body.
 */
package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.activity.SplashActivity;
import com.zenrera.hypertension.activity.WebViewActivity;
import com.zenrera.hypertension.adconfig.TTAdManagerHolder;
import com.zenrera.hypertension.utils.ApiManager;
import com.zenrera.hypertension.utils.ToolUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import backend.BackendServer;

/** First launch, consent, the startup chain against the backend stand-in, and the consent links. */
public class StartupTest extends AppTest {
    private Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private AlertDialog consent() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent mainIntent() {
        // peek leaves the intent queued, so repeated polls do not consume it. A started activity
        // other than MainActivity2 counts as none.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && MainActivity2.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    @Test
    public void agreeRunsTheChainToTheMainScreen() throws Exception {
        Activity splash = launch();
        AlertDialog dialog = consent();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agreeButton).performClick();
        // The ad settings are part of the chain's result, so the test waits for them as well as
        // for the main intent.
        waitFor("main screen and ad settings", () -> mainIntent() != null && !spm.getAdConfigDataList().isEmpty());

        BackendServer.User user = server().userOfToken(spm.getStringToken());
        assertNotNull(user);
        assertEquals(user.id, spm.getUserInfo().getId());
        assertFalse(ToolUtils.getAdConfigForType(spm, "Splash").getEventId().isEmpty());
        assertEquals(30, spm.getAdPop().getTotal_time());
        assertTrue(app.getSharedPreferences("app_prefs", 0).getBoolean("privacy_shown", false));
        assertTrue(splash.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refuseFinishesWithNothingStarted() throws Exception {
        Activity splash = launch();
        consent().findViewById(R.id.cancelButton).performClick();
        // Idle, wait 300 ms, then idle again. Posted work runs, background calls get time to
        // finish and their callbacks run, all before the test checks that nothing was started or
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", spm.getStringToken());
        assertFalse(app.getSharedPreferences("app_prefs", 0).getBoolean("privacy_shown", false));
    }

    @Test
    public void secondLaunchGoesStraightThrough() throws Exception {
        // A fixed ANDROID_ID lets the server recognise the same device on the second launch.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        launch();
        consent().findViewById(R.id.agreeButton).performClick();
        waitFor("first start", () -> mainIntent() != null);
        String firstUser = spm.getUserInfo().getId();
        // Clearing the started queue and counting dialogs first means the second launch is checked
        // only against what it produced.
        shadowOf(app).clearNextStartedActivities();
        int dialogs = ShadowDialog.getShownDialogs().size();

        Activity splash = launch();
        waitFor("main screen", () -> mainIntent() != null);
        assertEquals("no consent dialog", dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(splash.isFinishing());
        // the same device gets the same user back
        assertEquals(firstUser, server().userOfToken(spm.getStringToken()).id);
        assertEquals(firstUser, server().userOfDevice("device-2").id);
    }

    @Test
    public void backendDownShowsToastAndSplashStays() throws Exception {
        serverDown();
        try {
            // Setting privacy_shown skips the consent dialog, so the launch goes straight to the
            // network calls against the stopped server.
            app.getSharedPreferences("app_prefs", 0).edit().putBoolean("privacy_shown", true).commit();
            Activity splash = launch();
            waitFor("toast", () -> ShadowToast.shownToastCount() > 0);

            assertEquals("数据加载失败，请检查是否连接网络！", ShadowToast.getTextOfLatestToast());
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server();
        }
    }

    @Test
    public void failedTouristLoginOrSplashAdLoadDoesNotLeaveTheSplashSilent() throws Exception {
        SplashActivity splash = (SplashActivity) launch(); // the consent dialog shows; nothing is sent yet
        serverDown();
        try {
            // The consent dialog is still waiting and nothing has been sent, so registerTourist is
            // called directly while the server is down.
            splash.registerTourist();
            waitFor("toast", () -> ShadowToast.shownToastCount() > 0);
            assertEquals("数据加载失败，请检查是否连接网络！", ShadowToast.getTextOfLatestToast());
        } finally {
            server();
        }
        // as with an ad SDK that is ready but has no ad to give
        ReflectionHelpers.setField(splash, "adNativeLoader", TTAdManagerHolder.get().createAdNative(splash));
        // With a loader that yields no ad, loadAd must still move on to the main screen. idle runs
        // its callbacks first.
        splash.loadAd(0);
        idle();
        assertNotNull(mainIntent());
    }

    @Test
    public void consentLinkOpensWebPageWithItsTitle() {
        launch();
        TextView content = consent().findViewById(R.id.txtContent);
        Spanned text = (Spanned) content.getText();
        // Takes the clickable span on the first character of the privacy-policy link and calls its
        // onClick, as a tap would.
        int at = text.toString().indexOf("隐私政策");
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        spans[0].onClick(content);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void replyWithNoContentReachesOnSuccess() throws Exception {
        HttpServer noContent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Status 204 with length -1 sends headers and no body at all.
        noContent.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        noContent.start();
        try {
            String url = "http://127.0.0.1:" + noContent.getAddress().getPort() + "/any";
            List<String> replies = new ArrayList<>();
            ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
                @Override public void onSuccess(String response) { replies.add("ok:" + response); }
                @Override public void onFailure(Throwable t) { replies.add("failed"); }
            };
            // Both helpers must treat an empty 204 reply as success with an empty string, which
            // gives "[ok:, ok:]". Any failure would add "failed" instead.
            ApiManager.makeApiCall("", url, "GET", new HashMap<>(), null, callback);
            ApiManager.makeApiCall2("", url, "POST", null, RequestBody.create(null, ""), callback);
            waitFor("both replies", () -> replies.size() == 2);
            assertEquals("[ok:, ok:]", replies.toString());
        } finally {
            noContent.stop(0);
        }
    }
}
