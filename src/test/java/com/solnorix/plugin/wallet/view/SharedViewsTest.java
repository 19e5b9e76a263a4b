/*
 * Runs the wallet's shared widgets in a Robolectric activity and checks the behaviour the screens
 * rely on: AmountEditText's two-decimal limit, AmountKeyboard's callbacks, ToastView's timed hide
 * and close, and which drag direction of PullToRefreshListView reaches which listener. Each test
 * builds its widget on the activity from setUp. The toast and pull tests also make it the content
 * view, then wait through HostRun.idleFor before checking timed effects.
 */
package com.solnorix.plugin.wallet.view;

import static com.solnorix.plugin.wallet.HostRun.drag;
import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity, so content views set by one test never reach the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void amountEditTextKeepsTwoDecimalsAndReadsNoNumberAsZero() {
        AmountEditText edit = new AmountEditText(activity);
        // Empty text reads as 0.
        assertEquals(0, edit.getAmount(), 0);
        // Typed one character at a time: 1, 2, '.', 3 and 4 are kept, while the third decimal 5
        // and the second '.' are refused, which leaves 12.34.
        for (char c : "12.345.".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        assertEquals("12.34", edit.getText().toString());

        // "withdraw all" appends the balance as Java prints a double
        edit.setText("");
        edit.append(String.valueOf(100.0));
        // String.valueOf(100.0) is "100.0", with only one decimal, so it passes the limit and
        // reads back as 100.
        assertEquals(100.0, edit.getAmount(), 0);

        edit.setText(".");
        // A lone dot holds no number, so getAmount gives 0.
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
        // The trace of the shown text runs as follows. The first 0 gives "0", and the second 0
        // stays "0". The 5 replaces the zero, giving "5", then the dot gives "5." and 1 and 2 give
        // "5.12". The 3 and the second dot are refused but still report "5.12". Backspace gives
        // "5.1". Confirm submits 5.1 without a new onAmountChanged, so ten keys yield nine
        // entries.
        assertEquals(Arrays.asList("0", "0", "5", "5.", "5.1", "5.12", "5.12", "5.12", "5.1"), shown);
        assertEquals(Arrays.asList(5.1), submitted);
        assertEquals(5.1, keyboard.getInputAmount(), 0);

        keyboard.clear();
        // clear() reports "0.00" as the shown text, unlike the "0" that typing starts from, and
        // the amount returns to 0.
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
        // After show() alone, the toast is gone once 3000 ms have passed, but onClose is not
        // called; only showAndClose() calls it when the toast times out.
        idleFor(3000);
        assertEquals(View.GONE, toast.getVisibility());
        assertEquals(0, closes[0]);

        toast.showAndClose();
        idleFor(3000);
        assertEquals(1, closes[0]);

        // hide() (onPause) drops a pending close
        toast.showAndClose();
        toast.hide();
        idleFor(3000);
        assertEquals(1, closes[0]);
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
        // Lets the first layout pass before any drag.
        idleFor(100);

        // the list carries one header, so adapter item 0 is list position 1
        assertEquals(1, ptr.getRefreshableView().getHeaderViewsCount());

        // The drag from 50 to 450 reaches only onPullDownToRefresh in the default mode, and it
        // leaves the view refreshing until onRefreshComplete.
        drag(ptr, 50, 450);
        assertEquals(Arrays.asList("down"), calls);
        assertTrue(ptr.isRefreshing());
        ptr.onRefreshComplete();
        // The 500 ms wait lets the completed refresh finish before the next drag.
        idleFor(500);

        drag(ptr, 450, 50);
        // The reverse drag calls nothing in the default mode.
        assertEquals(Arrays.asList("down"), calls);

        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        // Once the mode is BOTH, the same reverse drag reaches onPullUpToRefresh.
        drag(ptr, 450, 50);
        assertEquals(Arrays.asList("down", "up"), calls);
    }
}
