/*
 * Checks the shared dialogs on a bare Robolectric activity: the six-digit password dialog and its
 * key layout, the bank card picker, and the message and tips dialogs. Each test records callbacks
 * into a list, drives the dialog through its views or its keyboard listener, then idles the main
 * looper 1000 ms with idleFor so the closing animation can end. Only after that does it check that
 * the dialog is gone and what the callbacks received, in order.
 */
package com.solnorix.plugin.wallet.dialog;

import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static com.solnorix.plugin.wallet.HostRun.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.entity.BankCard;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {

    /**
     * A plain Activity rather than a wallet screen, rebuilt before every test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BaseActivity sets the image loader up; these dialogs are shown on a plain activity
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        }
    }

    @Test
    public void passwordDialogTakesSixDigitsOnceOrReportsACancel() throws Exception {
        // Collects the password and cancel callbacks in the order they arrive.
        final List<String> results = new ArrayList<>();
        PasswordDialog dialog = new PasswordDialog(activity, new PasswordDialog.PasswordCallback() {
            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onPasswordEntered(String password) {
                results.add(password);
            }
        });
        dialog.show();
        PasswordKeyboard keyboard = (PasswordKeyboard) dialog.findViewById(R.id.password_keyboard);

        // pay_pwd_keyboard: digits carry their value, KEYCODE_CANCEL is the blank key and
        // KEYCODE_DELETE deletes
        List<Integer> codes = new ArrayList<>();
        // Only the first code of each key is kept, giving the keys in layout order.
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            codes.add(key.codes[0]);
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, Keyboard.KEYCODE_CANCEL, 0,
                Keyboard.KEYCODE_DELETE), codes);

        KeyboardView.OnKeyboardActionListener listener = keys(keyboard);
        // Traced: 1, 2, 3 give 123; the blank key adds nothing; 9 gives 1239 and delete takes it
        // back to 123; 4, 5, 6 complete 123456, and the trailing 7 must not produce a second
        // result.
        for (int code : new int[]{1, 2, 3, Keyboard.KEYCODE_CANCEL, 9, Keyboard.KEYCODE_DELETE, 4, 5, 6, 7}) {
            listener.onKey(code, null);
        }
        // the hide animation ends the dialog, then the password is reported
        idleFor(1000);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("123456"), results);

        // The same dialog instance is shown again after reporting; its cancel button ends it with
        // onCancel, appended after the earlier password.
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        idleFor(1000);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("123456", "cancel"), results);
    }

    @Test
    public void bankCardDialogChecksTheSelectedCardAndReportsThePickedOne() {
        Gson gson = new Gson();
        // Gson's fromJson reads leniently, so the unquoted names and single quotes parse.
        BankCard first = gson.fromJson("{cardId:'1',cardNo:'6222000011112222',bankName:'ICBC',cardType:'DC'}", BankCard.class);
        BankCard second = gson.fromJson("{cardId:'2',cardNo:'6222000033334444',bankName:'ABC',cardType:'DC'}", BankCard.class);
        final List<BankCard> picked = new ArrayList<>();
        // first is passed as the currently selected card, so its row starts checked.
        BankCardSelectDialog dialog = new BankCardSelectDialog(activity, Arrays.asList(first, second), first,
                new BankCardSelectDialog.BankCardSelectListener() {
                    @Override
                    public void onCardSelected(BankCard bankCard) {
                        picked.add(bankCard);
                    }
                });
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.lv_list);
        // A ListView only creates its row views during layout, so it is measured and laid out at
        // 480 by 800 before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_selected)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_selected)).isChecked());

        // Clicking row 1 picks the second card; the dialog closes and the listener receives that
        // card alone, never the preselected one.
        list.performItemClick(list.getChildAt(1), 1, 0);
        idleFor(1000);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(second), picked);
    }

    @Test
    public void messageAndTipsDialogsShowAndRunTheButtonAfterClosing() {
        final List<String> clicks = new ArrayList<>();
        MessageDialog message = new MessageDialog(activity);
        // With an icon set, iv_icon is visible; the tips dialog below sets none and its icon is
        // GONE.
        message.setIconRes(R.drawable.img_warning);
        message.setMessage("msg");
        // The left button gets a null listener and is never pressed here.
        message.setLeftButton(R.string.cancel, null);
        message.setRightButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                clicks.add("right");
            }
        });
        message.show();
        assertEquals(View.VISIBLE, message.findViewById(R.id.iv_icon).getVisibility());
        // Pressing the right button closes the dialog, and after the idle its listener has run.
        message.findViewById(R.id.btn_right).performClick();
        idleFor(1000);
        assertFalse(message.isShowing());

        TipsDialog tips = new TipsDialog(activity);
        tips.setMessageRes(R.string.confirm);
        tips.setConfirmButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                clicks.add("tips");
            }
        });
        tips.show();
        assertEquals(View.GONE, tips.findViewById(R.id.iv_icon).getVisibility());
        tips.findViewById(R.id.btn_confirm).performClick();
        idleFor(1000);
        assertFalse(tips.isShowing());
        // Each button's listener ran exactly once, the message dialog's first.
        assertEquals(Arrays.asList("right", "tips"), clicks);
    }
}
