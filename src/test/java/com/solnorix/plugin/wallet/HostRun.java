package com.solnorix.plugin.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvonix.wallet.http.HttpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The host's part in Robolectric, shared by HostStart and the job tests: it launches a plug-in
 * screen with the host's extras and then does what Android does: it starts each screen that a
 * screen starts (on top, the one beneath paused), and when the top screen finishes it closes it,
 * hands its result to the screen beneath when that one asked for it, and resumes that one.
 * {@link #settle()} runs the main thread, with its clock kept in step with real time, until no
 * request is running and nothing has changed for a while.
 */
public final class HostRun {

    private static final long QUIET_MS = 300;
    private static final long MAX_MS = 20000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();

    /**
     * Starts {@code type} as the host does, with the session extras sid and st and any more
     * extras given as name, value pairs (a null value is left out); returns the screen reached
     * once things settle.
     */
    public Activity launch(Class<? extends Activity> type, String sid, String st, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("sid", sid).putExtra("st", st);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] != null) {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        push(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Clicks the view with this id in the shown dialog that has it, else in the top screen, then
     * settles.
     */
    public void click(int id) {
        View view = null;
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
     * Lets the main thread's clock run on as real time passes, e.g. so that a click-guard
     * interval ends.
     */
    public void wait(int millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        settle();
    }

    public void settle() {
        long end = System.currentTimeMillis() + MAX_MS;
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
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        boolean changed = follow();
        while (!looper.isIdle()) {
            looper.runOneTask();
            follow();
            changed = true;
        }
        try {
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
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (!inPlugin(started.intent)) {
                // another app's screen (e.g. a POS app): the test answers it with answer()
                outside.add(started);
                continue;
            }
            stack.get(stack.size() - 1).pause();
            push(started.intent, started.requestCode);
            changed = true;
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            ShadowActivity result = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
                }
                stack.get(stack.size() - 1).resume();
            }
            changed = true;
        }
        return changed;
    }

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
        try {
            Field field = HttpManager.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(HttpManager.getInstance());
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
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
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        for (Dialog dialog : shownDialogs()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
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
     * Writes the screens, bottom to top (a translucent one shows those beneath), with any shown
     * dialog over them, as a PNG (needs native graphics).
     */
    public void png(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (ActivityController<? extends Activity> screen : stack) {
            screen.get().getWindow().getDecorView().draw(canvas);
        }
        for (Dialog dialog : shownDialogs()) {
            canvas.drawColor(0x99000000);
            dialog.getWindow().getDecorView().draw(canvas);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Closes every screen, top first.
     */
    public void close() {
        boolean top = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            if (top) {
                controller.pause();
                top = false;
            }
            controller.stop().destroy();
        }
        requestCodes.clear();
    }
}
