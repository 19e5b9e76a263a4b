/*
 * Runs the real login and IOU tasks from a bare BaseActivity subclass against the HostRun server
 * and checks what reaches the HttpCallback. Result records which of onSuccess, onError or
 * onFailure ran and whether it ran on the main looper; await blocks until one has run and fails if
 * it ran elsewhere. Each test creates the screen with sid and st extras, executes a task, then
 * checks the callback, UserSession and SessionManager, the next activity the screen started, or
 * the server's log.
 */
package com.solnorix.plugin.wallet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.solnorix.plugin.iou.entity.IouCredit;
import com.solnorix.plugin.iou.task.QueryIouCreditTask;
import com.solnorix.plugin.iou.task.QueryWaitRepayAmountTask;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.zalvonix.wallet.http.callback.HttpCallback;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

/**
 * Requests through the real request classes against the wallet server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFlowTest {

    /**
     * The smallest BaseActivity, so tasks get a real wallet screen as their context.
     */
    public static class Screen extends BaseActivity {
    }

    /** What the callback got, and whether it ran on the main thread. */
    static class Result<T> implements HttpCallback<T> {
        /**
         * Each callback sets only its own fields, data, code with error, or failure; the rest stay
         * null, which is how tests tell onFailure from onError.
         */
        T data;
        String code;
        String error;
        String failure;
        boolean done;
        boolean onMain;

        public void onSuccess(T data) {
            this.data = data;
            finish();
        }

        public void onError(String errorCode, String errorMsg) {
            code = errorCode;
            error = errorMsg;
            finish();
        }

        public void onFailure(String errorMsg) {
            failure = errorMsg;
            finish();
        }

        /**
         * Shared by all three callbacks, so the main-thread check applies whichever way the
         * request ended.
         */
        private void finish() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Waits through HostRun.await until a callback has run, then fails unless it ran on the
         * main looper; returning this lets a test read a field in the same expression.
         */
        Result<T> await() {
            HostRun.await(() -> done);
            assertTrue("callback on the main thread", onMain);
            return this;
        }
    }

    @Rule
    public final HostRun host = HostRun.serving();
    private ActivityController<Screen> controller;

    /**
     * Destroys the screen a test created; controller stays null in tests that made none.
     */
    @After
    public void destroy() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** A screen opened by the host with its session extras (created only). */
    private Screen screen(String sid, String st) {
        // sid and st are the session the host passes in; the server's findSession is keyed by the
        // same pair.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class)
                .putExtra("sid", sid).putExtra("st", st);
        // Only create runs, not start or resume; controller is kept for destroy().
        controller = Robolectric.buildActivity(Screen.class, intent).create();
        return controller.get();
    }

    /**
     * Class name of the next activity the screen asked to start, or null when it started none.
     */
    private static String started(Screen screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loginBringsTheMemberIntoUserSessionAndKeepsTheToken() throws Exception {
        Screen screen = screen("10001", "st-10001");
        Result<UserInfo> result = new Result<>();
        new LoginTask(screen, result).execute();

        assertEquals("M10001", result.await().data.getUid());
        UserSession session = UserSession.getInstance(screen);
        assertEquals("M10001", session.getUid());
        // Balance and the password flag come from the login answer for member 10001.
        assertEquals(12580.5, session.getBalance(), 0.001);
        assertTrue(session.isHadPassword());
        // The token SessionManager keeps must equal the one the server stored for this sid and st.
        assertEquals(host.server().state().findSession("10001", "st-10001").get("token").getAsString(),
                SessionManager.getInstance().getToken());
    }

    @Test
    public void sessionCodesOpenTheLoginScreensAndEndInOnFailure() throws Exception {
        // A session the server does not know ends in onFailure with the expiry message, with no
        // error code, and the screen starts LoginTimeOutActivity.
        Screen screen = screen("99999", "unknown");
        Result<UserInfo> result = new Result<>();
        new LoginTask(screen, result).execute();

        assertEquals("登录已过期，请重新登录", result.await().failure);
        assertNull(result.code);
        assertEquals("com.solnorix.plugin.wallet.activity.LoginTimeOutActivity", started(screen));

        // Switching SessionManager to member 10002's session gives the taken-over answer instead:
        // another failure message and LoginOtherDeviceActivity.
        SessionManager.getInstance().updateSession(10002, "st-10002");
        Result<UserInfo> takenOver = new Result<>();
        new LoginTask(screen, takenOver).execute();
        assertEquals("您的账号已在其他设备登录", takenOver.await().failure);
        assertEquals("com.solnorix.plugin.wallet.activity.LoginOtherDeviceActivity", started(screen));
    }

    @Test
    public void aStoppedServerReachesOnFailure() throws Exception {
        Screen screen = screen("10001", "st-10001");
        // With the server stopped the request cannot connect, so the task reports http_io_error
        // through onFailure, again with no error code.
        host.server().stop();
        Result<UserInfo> result = new Result<>();
        new LoginTask(screen, result).execute();

        assertEquals(screen.getString(R.string.http_io_error), result.await().failure);
        assertNull(result.code);
    }

    @Test
    public void anAmountWithCentsComesBackExact() throws Exception {
        // the two bills to repay within 7 days: 12000.00, with 0.35 more on the last one's charge
        JsonArray bills = host.server().state().section("iouBills").getAsJsonArray("M10001");
        // Sets the last bill's charge to 20.35 in the server state, so the sum must come back as
        // 12000.00 plus 0.35, that is 12000.35.
        bills.get(bills.size() - 1).getAsJsonObject().addProperty("serviceCharge", 20.35);
        Result<BigDecimal> result = new Result<>();
        new QueryWaitRepayAmountTask(screen("10001", "st-10001"), result).execute();

        // BigDecimal.equals compares scale as well, so only 12000.35 with two decimals passes, not
        // a rounded double or 12000.350.
        assertEquals(new BigDecimal("12000.35"), result.await().data);
    }

    @Test
    public void anEncryptedIouRequestRoundTrips() throws Exception {
        Result<IouCredit> result = new Result<>();
        // The credit query travels encrypted; the test checks the decoded credit figures and the
        // server log line marking that path as encrypted with status 200.
        new QueryIouCreditTask(screen("10001", "st-10001"), result).execute();

        IouCredit credit = result.await().data;
        assertEquals(50000, credit.getTotalCredit(), 0.001);
        assertEquals(32000, credit.getResidueCredit(), 0.001);
        assertTrue(host.server().logLines().stream()
                .anyMatch(line -> line.startsWith("/app/loaner/query-white-detail [encrypted] -> 200")));
    }
}
