/*
 * Base class for Robolectric tests. Before each test it starts an AppServer and points the
 * pptruan.server system property at its URL, and after each test it stops that server. The static
 * helpers do the rest of the setup and checking. They seed or read the login kept in the "ppt"
 * preferences, swap in a server that answers every request with code "1", and pump the main looper
 * until a condition holds. They also fetch the next started activity, collect the visible texts of
 * a view tree, and simulate a vertical finger drag.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * Every test runs the app against a fresh stand-in server that the server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // This runs after start because the URL, including its port, is only known once the server
        // is up.
        System.setProperty("pptruan.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a server that refuses every request, naming the request in its msg. */
    protected static HttpServer refuseAll() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the property is set
        // below.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            // The raw request body becomes the msg, so a test can tell which request was refused
            // by the text the app shows, for example "search=&cat_id=1&p=2&per=6".
            byte[] body = ("{\"code\":\"1\",\"msg\":\"" + new String(ex.getRequestBody().readAllBytes())
                    + "\"}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        // This replaces the property set in startServer. The caller must stop the returned server
        // and set the property back itself, because stopServer only stops the AppServer.
        System.setProperty("pptruan.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
        return refusing;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void login(String token) {
        // commit writes synchronously, so the login is stored before the next activity is built.
        // isshow "is" marks the first-launch popup as already agreed.
        context().getSharedPreferences("ppt", Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("token", token).putString("isshow", "is").commit();
    }

    protected static String token() {
        // Gives "" when no token is stored, which is what the logged-out assertions compare
        // against.
        return context().getSharedPreferences("ppt", Context.MODE_PRIVATE).getString("token", "");
    }

    /** Runs the main looper until the condition holds, while replies come in on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time, measured with System time rather than the Robolectric clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Replies arrive on background threads and post their callbacks to the main looper,
            // and only idle runs those callbacks here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop other than
                // the condition holding.
                fail("timed out");
            }
            SystemClock.sleep(0);
            try {
                // A real sleep gives the network threads time to deliver before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the shown TextViews under root. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. The rest are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A finger drag of dy pixels (positive: down) in the middle of the view. */
    protected static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each, 10 ms apart. For dy = -300 the finger goes from the centre y to
        // y-30, y-60 and so on down to y-300, and then lifts at 120 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
