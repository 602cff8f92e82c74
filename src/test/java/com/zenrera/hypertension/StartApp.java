/*
 * Drives the app end to end under Robolectric with real network calls. The server starts first and
 * its address is published as a system property. SplashActivity and then MainActivity2 are
 * advanced by running the main looper in small steps of both looper time and wall time. show and
 * printTexts turn each screen reached into console text and a PNG, and the server is stopped in
 * finally whatever happens.
 */
package com.zenrera.hypertension;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (not a test): starts the backend stand-in on 127.0.0.1:8080 (a free port if
 * that one is taken), launches SplashActivity as on a first launch, prints and saves the consent
 * dialog, taps agree, and prints and saves the main screen the startup chain reaches, into
 * target/screens/. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server;
        try {
            server = BackendServer.start(8080);
        } catch (BindException e) {
            // Port 0 lets the operating system pick a free port; the real one is read back through
            // port().
            server = BackendServer.start(0);
        }
        // Set before any activity is built, so code that reads this property sees the port
        // actually bound.
        System.setProperty("hypertension.server", "http://127.0.0.1:" + server.port() + "/");
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            run(1000);
            Dialog consent = ShadowDialog.getLatestDialog();
            show(splash, consent, false, "consent");

            consent.findViewById(R.id.agreeButton).performClick();
            Intent main = null;
            // Polls for up to 500 steps of 20 ms, about 10 s, until the startup chain starts its
            // next activity.
            for (int i = 0; i < 500 && main == null; i++) {
                run(20);
                main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (main == null) {
                throw new AssertionError("the startup chain did not reach the main screen");
            }
            Activity home = Robolectric.buildActivity(MainActivity2.class, main).setup().get();
            run(1500);
            Dialog over = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing is painted over the main screen.
            show(home, over != null && over.isShowing() ? over : null, true, "main");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            server.stop();
        }
    }

    /** Runs the main looper (and its clock) for ms milliseconds while replies arrive. */
    private static void run(long ms) throws InterruptedException {
        // Each step advances the looper clock 20 ms and sleeps 20 ms, so network threads can
        // deliver replies for the looper to handle. ms is used in whole steps: 30 gives two steps,
        // 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Prints the activity and the visible texts of it and of its dialog, and saves the screen with
     * the dialog over it (whole) or the dialog alone.
     */
    private static void show(Activity activity, Dialog dialog, boolean whole, String name) throws IOException {
        System.out.println("== Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        View top = dialog != null ? dialog.getWindow().getDecorView() : null;
        if (top != null) {
            System.out.println("  -- dialog over it:");
            printTexts(top);
        }
        // With whole false, only the dialog's window is drawn, so a dialog must be passed.
        View bottom = whole ? activity.getWindow().getDecorView() : top;
        Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bottom.draw(canvas);
        if (whole && top != null) {
            // Dims the screen with black at alpha 0x99, which is 153 of 255 or about 60%.
            canvas.drawColor(0x99000000);
            // Centres the dialog. For a decor view 720 px wide and a dialog 600 px wide, the shift
            // is (720 − 600) / 2 = 60 px.
            canvas.translate((bottom.getWidth() - top.getWidth()) / 2f, (bottom.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its children too, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Prints only non-empty texts with some visible area, with newlines turned into spaces so
        // each text stays on one console line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
