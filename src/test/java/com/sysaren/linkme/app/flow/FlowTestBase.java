package com.sysaren.linkme.app.flow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.manage.AppInfoManager;
import com.sysaren.linkme.stubs.server.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server on a free port of 127.0.0.1, signed in as the
 * sample account s-1001 unless the test signs in another one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FlowTestBase {
    protected FlowServer server;

    @Before
    public void startServer() throws Exception {
        // AppInfoManager is a process singleton: each test starts with a fresh one, as a new process would.
        Field instance = AppInfoManager.class.getDeclaredField("instance");
        // The field is set through reflection, so it has to be made accessible first.
        instance.setAccessible(true);
        // Clearing it before the server starts means the next getInstance() call in this test
        // builds the manager again.
        instance.set(null, null);
        // Port 0 lets the system pick a free port, so a port left over from another test cannot
        // clash with this one.
        server = FlowServer.start(0);
        // Later requests follow whatever this property holds; HostEventsTest changes it mid-test
        // to reach a closed port.
        System.setProperty("linkme.server", server.baseUrl());
        signIn("s-1001");
    }

    @After
    public void stopServer() {
        // The properties are cleared as well, so the next test starts with neither this server's
        // address nor this sign-in.
        server.stop();
        System.clearProperty("linkme.server");
        System.clearProperty("linkme.user");
    }

    /** Signs in the stand-in user with this session id ("" = signed out). */
    protected static void signIn(String sessionId) {
        System.setProperty("linkme.user", sessionId);
    }

    /** Runs the main looper until the condition holds (background requests finish meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all. The deadline is checked after the condition, so a condition met on
        // the last pass still counts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs only tasks due now and does not move the looper clock; delayed posts
            // need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The sleep gives background threads time to deliver their results before the next
            // pass.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for this long, letting background work finish. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs what was posted during the last sleep; settle(0) therefore still
        // idles once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under this view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        // A view that is GONE or INVISIBLE hides its whole subtree, just as on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out, so only texts a user could read are listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
