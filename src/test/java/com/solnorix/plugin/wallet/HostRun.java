/*
 * Keeps a stack of Robolectric activity controllers with a parallel list of request codes; push
 * adds to both and follow pops both. step runs main looper tasks and calls follow after each one,
 * and settle repeats step until it has been quiet for long enough. Intents for classes outside the
 * test classpath go to the outside list, and answer later delivers their results. Screens built
 * with open or next go on a separate opened list that the stack logic never touches; close
 * destroys both kinds, and end also stops the server and clears static state.
 */
package com.solnorix.plugin.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnorix.host.account.HostAccount;
import com.solnorix.host.web.HostWebPage;
import com.solnorix.plugin.wallet.activity.EnterpriseCenterActivity;
import com.solnorix.plugin.wallet.activity.LoginOtherDeviceActivity;
import com.solnorix.plugin.wallet.activity.LoginTimeOutActivity;
import com.solnorix.plugin.wallet.activity.WalletMainActivity;
import com.solnorix.plugin.wallet.data.AreaRepository;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.ToastView;
import com.zalvonix.wallet.http.HttpManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * The host's part in Robolectric, shared by HostStart and the job tests: it launches a plug-in
 * screen with the host's extras and then does what Android does: it starts each screen that a
 * screen starts (on top, the one beneath paused), and when the top screen finishes it closes it,
 * hands its result to the screen beneath when that one asked for it, and resumes that one.
 * {@link #settle()} runs the main thread, with its clock kept in step with real time, until no
 * request is running and nothing has changed for a while. A test may instead build screens itself
 * ({@link #open}, {@link #next}) and run the main thread with the static helpers.
 * <p>
 * As a rule ({@code @Rule public final HostRun host = HostRun.serving();}, or {@code new HostRun()}
 * without the server) it clears the static state before each test ({@link #reset()}) and closes
 * the screens and the server replacement after it ({@link #end()}).
 */
public final class HostRun extends ExternalResource {

    /**
     * settle returns once this many ms pass with no task, screen change or running request.
     */
    private static final long QUIET_MS = 300;
    /**
     * settle gives up and throws after this long.
     */
    private static final long MAX_MS = 20000;

    /**
     * Bottom screen first; the last entry is the top screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One entry per stack entry: the code the screen was started with, -1 for launch, so nothing
     * is delivered when it closes.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Intents for other apps, kept until the test answers them.
     */
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The screen pushed by the latest launch; results are read from it even after it is destroyed.
     */
    private Activity launched;
    private WalletServer server;
    private boolean serveFirst;

    /**
     * A rule that also starts the server replacement on the default data before each test.
     */
    public static HostRun serving() {
        HostRun run = new HostRun();
        run.serveFirst = true;
        return run;
    }

    @Override
    protected void before() throws IOException {
        // Static state is cleared before the server starts, so the test sees only what this setup
        // creates.
        reset();
        if (serveFirst) {
            serve();
        }
    }

    @Override
    protected void after() {
        end();
    }

    /**
     * Robolectric keeps static fields from one test to the next: drops the wallet's singletons,
     * the session screens' flags, the host stand-ins' records and the settings wallet.server and
     * wallet.host.session, so that a test starts as a fresh process would.
     */
    public static void reset() {
        for (Class<?> type : new Class<?>[]{SessionManager.class, UserSession.class, PaymentSession.class,
                AreaRepository.class, SelderixPosDb.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        LoginTimeOutActivity.isActive = false;
        LoginTimeOutActivity.loginSuccess = false;
        LoginOtherDeviceActivity.isShowing = false;
        HostAccount.getCalls().clear();
        HostWebPage.getOpened().clear();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
        System.clearProperty("wallet.host.session");
    }

    /**
     * Starts the wallet server replacement on the default data; {@link #end()} stops it.
     */
    public WalletServer serve() throws IOException {
        return serve(Paths.get(WalletServer.DEFAULT_DATA_FILE));
    }

    public WalletServer serve(Path data) throws IOException {
        server = WalletServer.start(data);
        return server;
    }

    public WalletServer server() {
        return server;
    }

    /**
     * Starts {@code type} as the host does, with the session extras sid and st and any more
     * extras given as name, value pairs (a null value is left out); returns the screen reached
     * once things settle.
     */
    public Activity launch(Class<? extends Activity> type, String sid, String st, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("sid", sid).putExtra("st", st);
        // Names and values are read in pairs; a trailing name with no value is ignored. For
        // example, {"a", "1", "b"} adds only a.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] != null) {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        // The launched screen is the bottom of a new stack entry with code -1, so no screen gets
        // its result.
        push(intent, -1);
        // Recorded before settling, because settling may finish and pop it.
        launched = top();
        settle();
        return top();
    }

    /**
     * The host opens the cashier through PluginBridgeActivity for payParams, with the session of
     * sid.
     */
    public Activity cashier(String sid, String payParams) {
        return launch(PluginBridgeActivity.class, sid, "st-" + sid,
                "start_mode", "START_PAYMENT", "pay_params", payParams);
    }

    public Activity top() {
        // Null when every screen has closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void assertOn(Class<? extends Activity> screen) {
        assertTrue("on " + top(), screen.isInstance(top()));
    }

    /**
     * Every screen closed and the host got RESULT_OK with the pay way's channel.
     */
    public void assertPaid(String channel) {
        assertNull("every screen closed", top());
        // The result code is read from the launched screen's shadow, which keeps it after the
        // screen is destroyed.
        assertEquals(Activity.RESULT_OK, shadowOf(launched).getResultCode());
        assertEquals(channel, result().getStringExtra("channel"));
    }

    /**
     * The result intent of the screen the host launched last.
     */
    public Intent result() {
        return shadowOf(launched).getResultIntent();
    }

    public int resultCode() {
        return shadowOf(launched).getResultCode();
    }

    /**
     * Clicks the view with this id in the shown dialog that has it, else in the top screen, then
     * settles.
     */
    public void click(int id) {
        View view = null;
        // Every shown dialog is checked, and the last one in the list that has the id wins.
        for (Dialog dialog : shownDialogs()) {
            if (dialog.findViewById(id) != null) {
                view = dialog.findViewById(id);
            }
        }
        if (view == null) {
            view = top().findViewById(id);
        }
        view.performClick();
        settle();
    }

    /**
     * Taps the row at position of the top screen's list lv_list (e.g. the cashier's pay ways),
     * then settles.
     */
    public void choose(int position) {
        ListView list = (ListView) top().findViewById(R.id.lv_list);
        // No row view is passed, so the listener receives a null view; position is the list
        // position.
        list.performItemClick(null, position, position);
        settle();
    }

    /**
     * Types into the edit text of the top screen's view id (an EditText, TitleEditTextView or
     * IdentifyCodeEditView).
     */
    public void enter(int id, String text) {
        enter(top().findViewById(id), text);
    }

    /**
     * Types digits on the password keypad of the shown dialog, or of the top screen.
     */
    public void password(String digits) {
        KeyboardView keyboard = null;
        for (Dialog dialog : shownDialogs()) {
            if (dialog.findViewById(R.id.password_keyboard) != null) {
                keyboard = (KeyboardView) dialog.findViewById(R.id.password_keyboard);
            }
        }
        if (keyboard == null) {
            keyboard = (KeyboardView) top().findViewById(R.id.password_keyboard);
        }
        keyIn(keyboard, digits);
        // dialogs hand the password on 500 ms after they close
        runFor(600);
    }

    public boolean shows(String text) {
        return texts().contains(text);
    }

    /**
     * Lets the main thread's clock run on as real time passes, e.g. so that a click-guard
     * interval ends.
     */
    public void runFor(int millis) {
        // Each step sleeps and moves the clock 10 ms, so the main clock moves on by about millis;
        // for example, 600 takes roughly 60 steps before the final settle.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        settle();
    }

    public void settle() {
        long end = System.currentTimeMillis() + MAX_MS;
        // The quiet period restarts whenever a step runs something or a request is in flight. For
        // example, a 2 s request keeps the loop going until it ends, and it exits 300 ms later.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (step() || runningCalls() > 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
        }
        throw new IllegalStateException("the plug-in did not settle within " + MAX_MS + " ms");
    }

    /**
     * Runs what is due on the main thread, one task at a time, following screen changes after
     * each; when nothing is due, moves the clock on by the real time that passed. True if
     * something ran or changed.
     */
    private boolean step() {
        // The cast assumes Robolectric's paused looper mode, where tasks run only when the test
        // runs them.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Catches screens started or finished outside a step, for example by a click, before tasks
        // run.
        boolean changed = follow();
        while (!looper.isIdle()) {
            looper.runOneTask();
            // Called after each task, so a screen a task started is set up, or a finished one is
            // closed, before the next task runs.
            follow();
            changed = true;
        }
        try {
            // Sleeping lets request threads make progress; moving the clock by the same 10 ms
            // keeps delayed posts due at about real time.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowSystemClock.advanceBy(10, TimeUnit.MILLISECONDS);
        return changed;
    }

    /**
     * Starts the screens asked for and closes the finished top screens. True if anything changed.
     */
    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // After a push the top is the new screen, so its own start requests are read next.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            // An intent for a class not on the test classpath is recorded, and the current top
            // stays resumed.
            if (!inPlugin(started.intent)) {
                // another app's screen (e.g. a POS app): the test answers it with answer()
                outside.add(started);
                continue;
            }
            // The covered screen is paused but not stopped.
            stack.get(stack.size() - 1).pause();
            push(started.intent, started.requestCode);
            changed = true;
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            // The shadow is kept before destroying, so the result can still be read and passed on.
            ShadowActivity result = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                // A screen started with plain startActivity has code -1 and gets no result, as on
                // Android.
                if (requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
                }
                // The screen beneath returns to the front after it has received any result.
                stack.get(stack.size() - 1).resume();
            }
            changed = true;
        }
        return changed;
    }

    /**
     * True when the intent names a component whose class loads here; implicit intents have no
     * component and count as outside.
     */
    private static boolean inPlugin(Intent intent) {
        try {
            return intent.getComponent() != null && Class.forName(intent.getComponent().getClassName()) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The intents for other apps' screens (e.g. a POS app) that the plug-in started, oldest first.
     */
    public List<ShadowActivity.IntentForResult> outside() {
        return outside;
    }

    /**
     * Answers the last of them, as that app would, to the top screen (which started it), then
     * settles.
     */
    public void answer(int resultCode, Intent data) {
        // The newest outside intent is answered, and its result goes to whatever screen is now on
        // top.
        ShadowActivity.IntentForResult started = outside.remove(outside.size() - 1);
        if (started.requestCode >= 0) {
            shadowOf(top()).callOnActivityResult(started.requestCode, resultCode, data);
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
    }

    /**
     * Requests that OkHttp is running or has queued.
     */
    private static int runningCalls() {
        // Reads the private client field of the HttpManager instance; if there is no client yet,
        // nothing is running.
        try {
            Field field = HttpManager.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(HttpManager.getInstance());
            // Queued calls count too, so a call that has not started yet still keeps settle
            // waiting.
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the screen with intent as the system would, outside the host's stack; close()
     * destroys it.
     */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // Kept in opened so close destroys it; it never joins the stack and follow ignores it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * Builds the screen as the host starts it, with the session extras of sid (st "st-" + sid).
     */
    public <T extends Activity> T open(Class<T> type, String sid) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("sid", sid).putExtra("st", "st-" + sid));
    }

    /**
     * Builds the screen that from started last, as the system would, and lets it settle.
     */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails the test unless from's next started intent names exactly type.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = open(type, intent);
        // Runs 100 ms of looper time so the new screen's posted work runs.
        idleFor(100);
        return screen;
    }

    /**
     * Brings a built screen back to the front, as when the screen above it finishes.
     */
    public void resume(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                // Paused first so the resume runs the usual pause-to-resume path.
                controller.pause().resume();
            }
        }
        idleFor(100);
    }

    /**
     * The wallet home, built with the session extras of sid, once its LoginTask has shown the
     * balance.
     */
    public WalletMainActivity home(String sid) {
        WalletMainActivity home = open(WalletMainActivity.class, sid);
        TextView balance = (TextView) home.findViewById(R.id.tv_balance);
        // "--" is the balance text before the login answer arrives; waiting for it to change means
        // the balance has been shown.
        await(() -> !"--".contentEquals(balance.getText()));
        return home;
    }

    /**
     * The enterprise centre, opened with the home's title icon.
     */
    public EnterpriseCenterActivity centre(WalletMainActivity home) {
        ViewGroup titleIcons = home.findViewById(R.id.ll_right_container);
        // The enterprise centre icon is taken to be the last child of the right title container.
        titleIcons.getChildAt(titleIcons.getChildCount() - 1).performClick();
        return next(home, EnterpriseCenterActivity.class);
    }

    /**
     * The last code the server wrote to its log for purpose ("code <purpose>: <code>").
     */
    public String code(String purpose) {
        List<String> lines = server.logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("code " + purpose)) {
                // The code is the text after the last space: "code login: 123456" gives "123456".
                return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no code for " + purpose + " in " + lines);
    }

    /**
     * The server's pay order outOrderNo, or null.
     */
    public JsonObject order(String outOrderNo) {
        for (JsonElement element : server.state().list("payOrders")) {
            // A linear search over the server's payOrders list by outOrderNo; the first match is
            // returned.
            if (outOrderNo.equals(element.getAsJsonObject().get("outOrderNo").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Runs the main looper until done holds, while the request threads answer (10 s at most).
     */
    public static void await(BooleanSupplier done) {
        // Waits on wall-clock time, so request threads can answer while the looper drains between
        // checks.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last drain and check, so a timeout fails with an assertion rather than returning
        // quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("screen reached the awaited state", done.getAsBoolean());
    }

    public static void idleFor(long millis) {
        // Moves only the looper clock, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks view and runs the main looper for 600 ms (dialogs post their callbacks 500 ms on).
     */
    public static void tap(View view) {
        view.performClick();
        idleFor(600);
    }

    /**
     * OnSafeClickListener drops a second tap on the same view within a second of wall-clock time.
     */
    public static void pastDoubleTap() throws InterruptedException {
        // Waits just over a second of real time, so the next tap on the same view is not dropped.
        Thread.sleep(1010);
    }

    /**
     * Types text into view, or into the first EditText within it.
     */
    public static void enter(View view, String text) {
        // If view is itself an EditText, it is used directly.
        find(view, EditText.class).setText(text);
    }

    /**
     * Types digits on a password keypad as the keys would.
     */
    public static void keyIn(KeyboardView keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character is turned into the key code of its digit, for example '7' to 7, and
            // passed to the keypad's listener with no key codes array.
            keys(keyboard).onKey(digit - '0', null);
        }
    }

    public static KeyboardView.OnKeyboardActionListener keys(KeyboardView keyboard) {
        // The listener getter is called by reflection rather than directly.
        return ReflectionHelpers.callInstanceMethod(KeyboardView.class, keyboard, "getOnKeyboardActionListener");
    }

    /**
     * A finger drag over view from fromY to toY.
     */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The first move covers a tenth of the distance and the second reaches the end; for
        // example, 0 to 500 gives 0, 50 and 500.
        float[] ys = {fromY, fromY + (toY - fromY) / 10, toY};
        // Every event uses x 100 and no modifier state; the four events are 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    public static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        // Robolectric's list also holds dialogs shown earlier, so only those still showing are
        // kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /**
     * The texts the user sees: the top screen's, then each shown dialog's.
     */
    public List<String> texts() {
        // A new list starting with the top screen's texts, with each dialog's texts added after
        // it.
        List<String> texts = texts(top());
        for (Dialog dialog : shownDialogs()) {
            texts.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    /**
     * The text of the TextView id on screen (or under a view).
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /**
     * The texts of the shown TextViews under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The texts of the dialog shown last, or an empty list when it is gone.
     */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A fresh list is returned in both cases, so callers may change it.
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /**
     * The message the screen's ToastView shows, or null when it shows none.
     */
    public static String toast(Activity screen) {
        ToastView toast = find(screen.getWindow().getDecorView(), ToastView.class);
        // The message is taken as the ToastView's first child, a TextView.
        return toast == null || toast.getVisibility() != View.VISIBLE ? null
                : ((TextView) toast.getChildAt(0)).getText().toString();
    }

    /**
     * view, or the first view within it, that is a type.
     */
    public static <T> T find(View view, Class<T> type) {
        // Searches depth first in child order and returns the first match, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes the screens, bottom to top (a translucent one shows those beneath), with any shown
     * dialog over them, as a PNG (needs native graphics).
     */
    public void png(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        // The image is the size of the top screen's window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Every stack screen is drawn bottom to top onto the same canvas, so later screens paint
        // over earlier ones.
        for (ActivityController<? extends Activity> screen : stack) {
            screen.get().getWindow().getDecorView().draw(canvas);
        }
        for (Dialog dialog : shownDialogs()) {
            // Each dialog gets a translucent black scrim drawn before it.
            canvas.drawColor(0x99000000);
            dialog.getWindow().getDecorView().draw(canvas);
        }
        // Creates the missing folders so the write does not fail.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Closes every screen, top first, then the built ones, last first.
     */
    public void close() {
        // Only the top screen is still resumed; the ones beneath were paused when they were
        // covered, so only the top is paused here before all are stopped and destroyed.
        boolean top = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            if (top) {
                controller.pause();
                top = false;
            }
            controller.stop().destroy();
        }
        // Cleared with the stack, so the two lists stay the same length.
        requestCodes.clear();
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // Destroyed newest first; one that was already destroyed throws, and the error is
                // ignored.
                opened.get(i).destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        opened.clear();
    }

    /**
     * Closes the screens, stops the server replacement and clears the static state.
     */
    public void end() {
        // The screens close before the server stops; the static state is cleared last, after the
        // screens have torn down.
        close();
        if (server != null) {
            server.stop();
            server = null;
        }
        reset();
    }
}
