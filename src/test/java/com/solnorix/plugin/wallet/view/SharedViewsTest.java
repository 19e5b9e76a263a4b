package com.solnorix.plugin.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void amountEditTextKeepsTwoDecimalsAndReadsNoNumberAsZero() {
        AmountEditText edit = new AmountEditText(activity);
        assertEquals(0, edit.getAmount(), 0);
        for (char c : "12.345.".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        assertEquals("12.34", edit.getText().toString());

        // "withdraw all" appends the balance as Java prints a double
        edit.setText("");
        edit.append(String.valueOf(100.0));
        assertEquals(100.0, edit.getAmount(), 0);

        edit.setText(".");
        assertEquals(0, edit.getAmount(), 0);
    }

    @Test
    public void amountKeyboardBuildsAnAmountAndClearShowsTheEmptyAmount() {
        AmountKeyboard keyboard = new AmountKeyboard(activity);
        final List<String> shown = new ArrayList<>();
        final List<Double> submitted = new ArrayList<>();
        keyboard.setCallback(new AmountKeyboard.AmountInputCallback() {
            @Override
            public void onAmountChanged(double amount, String amountString) {
                shown.add(amountString);
            }

            @Override
            public void onAmountSubmit(double amount) {
                submitted.add(amount);
            }
        });

        int[] keys = {R.id.btn_keyboard_0, R.id.btn_keyboard_0, R.id.btn_keyboard_5, R.id.btn_keyboard_dot,
                R.id.btn_keyboard_1, R.id.btn_keyboard_2, R.id.btn_keyboard_3, R.id.btn_keyboard_dot,
                R.id.btn_keyboard_back_space, R.id.btn_keyboard_confirm};
        for (int key : keys) {
            keyboard.findViewById(key).performClick();
        }
        assertEquals(Arrays.asList("0", "0", "5", "5.", "5.1", "5.12", "5.12", "5.12", "5.1"), shown);
        assertEquals(Arrays.asList(5.1), submitted);
        assertEquals(5.1, keyboard.getInputAmount(), 0);

        keyboard.clear();
        assertEquals("0.00", shown.get(shown.size() - 1));
        assertEquals(0, keyboard.getInputAmount(), 0);
    }

    @Test
    public void toastClosesThePageOnlyAfterShowAndClose() {
        ToastView toast = new ToastView(activity);
        activity.setContentView(toast);
        final int[] closes = {0};
        toast.setCallback(new ToastView.ToastCallback() {
            @Override
            public void onClose() {
                closes[0]++;
            }
        });

        toast.setMessage("tip");
        toast.show();
        assertEquals(View.VISIBLE, toast.getVisibility());
        idle(3000);
        assertEquals(View.GONE, toast.getVisibility());
        assertEquals(0, closes[0]);

        toast.showAndClose();
        idle(3000);
        assertEquals(1, closes[0]);

        // hide() (onPause) drops a pending close
        toast.showAndClose();
        toast.hide();
        idle(3000);
        assertEquals(1, closes[0]);
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, fromY + (toY - fromY) / 10, toY};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void pullDownReloadsByDefaultAndPullUpLoadsMoreOnlyInBothMode() {
        PullToRefreshListView ptr = new PullToRefreshListView(activity);
        final List<String> calls = new ArrayList<>();
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        ptr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        activity.setContentView(ptr);
        idle(100);

        // the list carries one header, so adapter item 0 is list position 1
        assertEquals(1, ptr.getRefreshableView().getHeaderViewsCount());

        drag(ptr, 50, 450);
        assertEquals(Arrays.asList("down"), calls);
        assertTrue(ptr.isRefreshing());
        ptr.onRefreshComplete();
        idle(500);

        drag(ptr, 450, 50);
        assertEquals(Arrays.asList("down"), calls);

        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        drag(ptr, 450, 50);
        assertEquals(Arrays.asList("down", "up"), calls);
    }
}
