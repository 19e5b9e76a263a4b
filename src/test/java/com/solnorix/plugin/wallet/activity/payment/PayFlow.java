package com.solnorix.plugin.wallet.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.PluginBridgeActivity;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The host's run of the cashier for the payment tests of this package: the server replacement,
 * the host opening PluginBridgeActivity with an order, and what a user does on the way.
 */
final class PayFlow {

    /** 66.00; ways: IOU, quick-pay card, Alipay, Payeco, e-bank (FORM), POS, WeChat. */
    static final String ORDER = "{\"outOrderNo\":\"HO202403010003\",\"source\":\"HOST\"}";

    final WalletServer server;
    final HostRun host = new HostRun();
    private Activity bridge;

    private final Application.ActivityLifecycleCallbacks bridgeWatch = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle state) {
            if (activity instanceof PluginBridgeActivity) {
                bridge = activity;
            }
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    };

    PayFlow() throws Exception {
        server = WalletServer.start();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(bridgeWatch);
    }

    void close() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(bridgeWatch);
        host.close();
        server.stop();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
    }

    /** The host opens the cashier for order with the session of sid. */
    Activity cashier(String sid, String order) {
        return host.launch(PluginBridgeActivity.class, sid, "st-" + sid,
                "start_mode", "START_PAYMENT", "pay_params", order);
    }

    /** Taps the pay way row at position. */
    void choose(int position) {
        ListView list = (ListView) host.top().findViewById(R.id.lv_list);
        list.performItemClick(null, position, position);
        host.settle();
    }

    /** Types into the edit text of a TitleEditTextView / IdentifyCodeEditView / EditText. */
    void enter(int id, String text) {
        findEdit(host.top().findViewById(id)).setText(text);
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    /** Types digits on the password keypad of the shown dialog. */
    void password(String digits) throws Exception {
        PasswordKeyboard keyboard = null;
        for (Dialog dialog : HostRun.shownDialogs()) {
            if (dialog.findViewById(R.id.password_keyboard) != null) {
                keyboard = (PasswordKeyboard) dialog.findViewById(R.id.password_keyboard);
            }
        }
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        for (char digit : digits.toCharArray()) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(digit - '0', null);
        }
        // the dialog hands the password on 500 ms after it closes
        host.wait(600);
    }

    /** The last code the server wrote to its log for purpose ("code <purpose>: <code>"). */
    String code(String purpose) {
        List<String> lines = server.logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("code " + purpose)) {
                return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no code for " + purpose + " in " + lines);
    }

    boolean shows(String text) {
        return host.texts().contains(text);
    }

    JsonObject order(String outOrderNo) {
        for (JsonElement element : server.state().list("payOrders")) {
            if (outOrderNo.equals(element.getAsJsonObject().get("outOrderNo").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Every screen closed and the host got RESULT_OK with the way's channel. */
    void assertPaid(String channel) {
        assertNull("every screen closed", host.top());
        assertEquals(Activity.RESULT_OK, shadowOf(bridge).getResultCode());
        assertEquals(channel, shadowOf(bridge).getResultIntent().getStringExtra("channel"));
    }

    void assertOn(Class<? extends Activity> screen) {
        assertTrue("on " + host.top(), screen.isInstance(host.top()));
    }
}
