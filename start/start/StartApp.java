package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import shopserver.ShopServer;

/**
 * Starts the app: the shop's server stand-in on a loopback port, then the app under Robolectric (which plays the
 * phone) from the launcher activity of its manifest, with api.server pointing at the stand-in. Each screen the app
 * opens is opened as the phone would; when the app waits for nothing more, the screen it reached is printed with its
 * visible text and drawn to a PNG (target/start-screen.png, or -Dpicture=FILE).
 * -Dlanguage=CODE (e.g. en) starts with that language saved, as after a first start where it was picked.
 * Run by the README: mvn -q -B test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ShopServer server = new ShopServer().start();
        System.setProperty("api.server", server.url());
        System.out.println("Shop API stand-in listening on " + server.url());
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Plays the phone: opens the launcher activity and every activity the app starts after it. */
    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String language = System.getProperty("language", "");
        if (!language.isEmpty()) {
            PrefsManager.getInstance().putString(PrefsManager.PrefKey.SELECTED_LANG, language);
        }
        AtomicInteger inFlight = new AtomicInteger();
        ApiClient.getInstance().requestQueue.addRequestEventListener((Request<?> request, int event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });

        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ActivityController<? extends Activity> screen = null;
        while (intent != null) {
            if (intent.getComponent() == null) {
                System.out.println("The app asks the phone to open " + intent.getData());
                break;
            }
            if (screen != null) {
                screen.pause().stop();
                if (screen.get().isFinishing()) screen.destroy();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Opens " + type.getName());
            screen = Robolectric.buildActivity(type, intent).setup();
            settle(inFlight);
            intent = shadowOf(application).getNextStartedActivity();
        }

        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.isShown()) windows.add(root);
        }
        System.out.println("Screen: " + screen.get().getClass().getName()
                + (screen.get().isFinishing() ? " (closed)" : ""));
        for (View window : windows) {
            printText(window, windows.indexOf(window) > 0 ? "  [window] " : "  ");
        }
        File picture = new File(System.getProperty("picture", "target/start-screen.png"));
        draw(windows, picture);
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    /** Runs the main looper until every request sent has been answered and handled and nothing is left to run. */
    private static void settle(AtomicInteger inFlight) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while ((inFlight.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printText(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            TextView field = (TextView) view;
            System.out.println(indent + "[" + (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** The first window fills the picture; the ones above it (dialogs) are drawn centred over a dimmed screen. */
    private static void draw(List<View> windows, File file) throws Exception {
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
