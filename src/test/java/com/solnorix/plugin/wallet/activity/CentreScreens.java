package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.ToastView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise centre's screens for their job tests: the server replacement, the wallet home of
 * a session, and the screens opened from there.
 */
final class CentreScreens {

    final WalletServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    CentreScreens() throws IOException {
        server = WalletServer.start();
    }

    /**
     * The wallet home, started with the host's session extras sid and st, once its LoginTask has
     * shown the balance.
     */
    WalletMainActivity home(String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletMainActivity.class)
                .putExtra("sid", sid).putExtra("st", "st-" + sid);
        WalletMainActivity home = track(Robolectric.buildActivity(WalletMainActivity.class, intent).setup());
        try {
            Screens.await(() -> ((TextView) home.findViewById(R.id.tv_balance)).getText().length() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return home;
    }

    /**
     * The enterprise centre, opened with the home's title icon.
     */
    EnterpriseCenterActivity centre(WalletMainActivity home) {
        ViewGroup titleIcons = home.findViewById(R.id.ll_right_container);
        titleIcons.getChildAt(titleIcons.getChildCount() - 1).performClick();
        return next(home, EnterpriseCenterActivity.class);
    }

    /**
     * Builds the screen that from started last, as the system would, and lets it settle.
     */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = track(Robolectric.buildActivity(type, intent).setup());
        Screens.idleFor(100);
        return screen;
    }

    /**
     * Brings screen back to the front, as when the screen above it finishes.
     */
    void resume(Activity screen) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
        Screens.idleFor(100);
    }

    private <T extends Activity> T track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens, last first, so the next test's first screen sets the wallet up again.
     */
    void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        server.stop();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
    }

    /**
     * Clicks view and runs the main looper for 600 ms (dialogs post their callbacks 500 ms on).
     */
    static void click(View view) {
        view.performClick();
        Screens.idleFor(600);
    }

    /**
     * The message the screen's ToastView shows, or null when it shows none.
     */
    static String toast(Activity screen) {
        ToastView toast = find(screen.getWindow().getDecorView());
        return toast == null || toast.getVisibility() != View.VISIBLE ? null
                : ((TextView) toast.getChildAt(0)).getText().toString();
    }

    private static ToastView find(View view) {
        if (view instanceof ToastView) {
            return (ToastView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ToastView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * OnSafeClickListener drops a second tap on the same view within a second of wall-clock time.
     */
    static void pastDoubleTap() throws InterruptedException {
        Thread.sleep(1010);
    }
}
