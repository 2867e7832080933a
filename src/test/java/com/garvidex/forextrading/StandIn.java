package com.garvidex.forextrading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.WebService;

/**
 * Base of the tests: runs the web service's stand-in for each test class; helpers for Volley's
 * replies and for the screen a screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {
    private static HttpServer server;

    /** Starts the stand-in on a free port. */
    @BeforeClass
    public static void start() throws IOException {
        server = WebService.start(0, "stubs/data.txt");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Points WebserviceUtility's setting at a free port, where no server answers. */
    static void serverDown() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("webservice.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
    }

    /** Points WebserviceUtility's setting at the stand-in before each test. */
    @Before
    public void serverUp() {
        System.setProperty("webservice.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Runs the main looper, where Volley delivers its replies, until done holds (at most 10 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen that activity started last, from the intent it started it with. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
