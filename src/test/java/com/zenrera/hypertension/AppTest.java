package com.zenrera.hypertension;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Bugly's crash handler would end the test JVM on any uncaught exception. */
    @After
    public void dropCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
