package com.alroto.jcb.jcbpart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alroto.jcb.jcbpart.activity.LoginActivity;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jcb.genuineparts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the tests that run the app against the shop's server stand-in: a fresh server per test, the app's
 * singletons reset to a fresh start, and helpers that let Volley's replies arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ShopServer server;
    private final AtomicInteger inFlight = new AtomicInteger();

    @Before
    public void startServerAndApp() throws Exception {
        server = new ShopServer().start();
        System.setProperty("api.server", server.url());
        resetStatics();
        RuntimeEnvironment.getApplication().onCreate();
        ApiClient.getInstance().requestQueue.addRequestEventListener((Request<?> request, int event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
    }

    @After
    public void stopServer() {
        ApiClient.getInstance().requestQueue.stop();
        server.stop();
        System.clearProperty("api.server");
    }

    /** Clears the app's static singletons and caches, which outlive one test's application. */
    private static void resetStatics() throws Exception {
        File root = new File("target/classes/com/alroto/jcb/jcbpart");
        for (File file : com.google.common.io.Files.fileTraverser().breadthFirst(root)) {
            String path = file.getPath();
            if (!path.endsWith(".class")) continue;
            String name = path.substring("target/classes/".length(), path.length() - 6).replace('/', '.');
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> type = field.getType();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || type.isPrimitive()
                        || type.isArray() || type == String.class || type.isEnum() || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof RequestQueue) ((RequestQueue) value).stop();
                if (value instanceof ApiClient) ((ApiClient) value).requestQueue.stop();
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the list down as far as it goes, as a user reaching the end does, and waits for the page it asks for. */
    protected void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        waitUntil(() -> !list.isLayoutRequested());
        waitForServer();
    }

    /**
     * Runs the main looper until every request sent so far has been answered and handled, and those its last run
     * sent too (a screen committed there sends its own from onCreateView).
     */
    protected void waitForServer() {
        do {
            waitUntil(() -> inFlight.get() == 0);
        } while (inFlight.get() > 0);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in through the login screen with the catalogue's user and opens the main screen it starts, with its
     * start-up requests answered.
     */
    protected MainActivity loginAsDemo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(R.id.rb_registered_user)).setChecked(true);
        type(login, R.id.et_user_name, "demo");
        type(login, R.id.et_password, "Demo@1234");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForServer();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new AssertionError("login did not open the main screen");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForServer();
        return main;
    }
}
