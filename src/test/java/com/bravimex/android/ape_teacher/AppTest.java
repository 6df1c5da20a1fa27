package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.LoginActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.userdb.MyUser;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.SchoolServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs on apeUrl's port for each test, and the
 * helpers wait for the app's worker threads by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SchoolServer server;
    /** What ended an app thread during the test: on a device, the app would have died of it. */
    private final List<Throwable> crashes = new ArrayList<>();

    /**
     * EventBus.getDefault() lives as long as the test JVM, but the main looper is cleared after each test: a
     * MAIN-mode post still queued then would leave its main-thread poster busy for good, and the subscribers
     * of earlier tests' screens stay registered. Each test gets a new default bus, as a new process would.
     */
    @Before
    public void startServer() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = SchoolServer.start(8080);
    }

    /** The app's worker threads of this test end before its server does, so none reaches the next test's. */
    @After
    public void stopServer() throws Exception {
        awaitWorkers();
        server.stop();
        for (Throwable crash : crashes) throw new AssertionError("app thread crashed", crash);
    }

    /** Waits (10 s at most) until no worker thread that the app started with new Thread is alive. */
    private static void awaitWorkers() throws Exception {
        for (int i = 0; i < 400; i++) {
            if (!workersAlive()) return;
            Thread.sleep(25);
        }
        fail("worker threads still running");
    }

    private static boolean workersAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && thread != Thread.currentThread() && thread.getName().matches("Thread-\\d+")) return true;
        return false;
    }

    /**
     * Until unanswer(path), the server answers each request under the path (the longest path given wins) with
     * 200 and this body, "" for none; returns how many it answered.
     */
    protected AtomicInteger answer(String path, String body) throws Exception {
        AtomicInteger count = new AtomicInteger();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http().createContext(path, exchange -> {
            count.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return count;
    }

    protected void unanswer(String path) throws Exception {
        http().removeContext(path);
    }

    private HttpServer http() throws Exception {
        Field http = SchoolServer.class.getDeclaredField("http");
        http.setAccessible(true);
        return (HttpServer) http.get(server);
    }

    /** Lets the worker threads end and runs what they posted, until that starts no more of them. */
    public static void settle() throws Exception {
        do {
            awaitWorkers();
            shadowOf(Looper.getMainLooper()).idle();
        } while (workersAlive());
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (RuntimeException ignored) {
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * Logs in as the seeded teacher through the login screen, once the calls in flight (a session DELETE of a
     * closed home screen among them) have ended; returns the home Intent (the started ones are taken). The
     * screen finishes on success only.
     */
    protected Intent login() throws Exception {
        awaitWorkers();
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, "13800000001");
        type(login, R.id.login_password, "12345678");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        while (shadowOf(login).getNextStartedActivity() != null) ;
        assertNotNull(DataSupport.findFirst(MyUser.class));
        return new Intent(login, com.bravimex.android.ape_teacher.Activity.MainActivity.class);
    }

    /**
     * Starts the home screen after login() and waits for its profile refresh, which rebuilds the tabs (the
     * message tab's view is made again, and its poll chain starts over): the server is held while the screen
     * starts and one second passes on the clock before the refresh goes through, so the first poll comes six
     * seconds after that second.
     */
    protected ActivityController<MainActivity> startHome(Intent intent) throws Exception {
        ActivityController<MainActivity> home;
        final PagerAdapter first;
        synchronized (server) {
            home = Robolectric.buildActivity(MainActivity.class, intent).setup();
            first = MainActivity.viewPager.getAdapter();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor(() -> MainActivity.viewPager.getAdapter() != first);
        return home;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Every text shown under the view, joined by new lines. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            builder.append(((TextView) view).length() > 0 || ((TextView) view).getHint() == null
                    ? ((TextView) view).getText() : "[" + ((TextView) view).getHint() + "]").append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
        return builder.toString();
    }

    /** The row at that position of a list (EasyRecyclerView or RecyclerView), after laying it out; null when it has no such row. */
    public static View row(View list, int position) {
        RecyclerView recyclerView = recyclerView(list);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Waits until the list holds count rows; returns each row's texts in list order. */
    public static List<String> rows(Activity activity, int listId, int count) throws Exception {
        waitFor(() -> recyclerView(activity.findViewById(listId)).getAdapter().getItemCount() == count
                && (count == 0 || row(activity.findViewById(listId), count - 1) != null));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(texts(row(activity.findViewById(listId), i)));
        return rows;
    }

    /** The RecyclerView of a list, itself or the one inside an EasyRecyclerView. */
    public static RecyclerView recyclerView(View list) {
        return list instanceof EasyRecyclerView ? ((EasyRecyclerView) list).getRecyclerView() : (RecyclerView) list;
    }

    /** The next started activity of that class; the ones started before it are skipped. */
    public static Intent nextStartedActivity(Class<?> type) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Writes the bytes to the file, making its folder; returns the file. */
    public static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
