package com.zenrera.hypertension;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM, started once on a free port
 * before any app class reads the server setting, and the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static BackendServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server();
    }

    protected static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = BackendServer.start(port);
            port = server.port();
            System.setProperty("hypertension.server", "http://127.0.0.1:" + port + "/");
        }
        return server;
    }

    /** Takes the backend down; the next server() call brings it back on the same port, empty. */
    protected static synchronized void serverDown() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Test-only paid switch (the server's billing stand-in never pays): VIP until deadlineMillis, orders paid. */
    protected static void markPaid(BackendServer.User user, long deadlineMillis) throws Exception {
        BackendServer srv = server();
        synchronized (srv) {
            user.vip = true;
            user.vipDeadline = String.valueOf(deadlineMillis);
            for (BackendServer.Order o : srv.orders()) if (o.userId.equals(user.id)) o.paid = true;
        }
    }

    protected Application app;
    protected SharedPreferencesManager spm;

    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        spm = new SharedPreferencesManager(app);
        GlobalConstants.EXAMINE_STATUS = false;
    }

    /** Bugly's crash handler would end the test JVM on any uncaught exception. */
    @After
    public void dropCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** Drags the wheel as a finger does: up by the given number of rows (down when negative). */
    protected static void drag(WheelPicker wheel, int rows) {
        assertTrue("wheel laid out", wheel.getHeight() > 0);
        float rowHeight = wheel.getHeight() / 5f;
        float from = wheel.getHeight() / 2f;
        float to = from - (rows + Math.signum(rows) * 0.5f) * rowHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
