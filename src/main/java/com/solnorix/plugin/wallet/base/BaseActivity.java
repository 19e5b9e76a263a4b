/*
 * Base for the wallet's screens: it sets up process-wide services when the first instance is
 * created and releases part of them when the last one is destroyed, tracked by a static instance
 * counter. The first instance also builds the session from intent extras or the environment and
 * resets the stored user data. setContentView wraps each layout in a frame with a full-size
 * ToastView on top, and the ToastView's close callback finishes the screen. HTTP requests
 * registered through the ResultCallback interface are cancelled in onDestroy. A login flag raised
 * by LoginTimeOutActivity is replayed on resume as an activity result with request code 9527.
 */
package com.solnorix.plugin.wallet.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zalvonix.wallet.http.HttpManager;
import com.zalvonix.wallet.http.core.HttpRequest;
import com.zalvonix.wallet.http.util.StringUtils;
import com.zalvonix.wallet.http.util.ThreadHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.solnorix.phantom.library.proxy.PluginInterceptActivity;
import com.solnorix.plugin.wallet.activity.LoginTimeOutActivity;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.dialog.ProgressDialog;
import com.solnorix.plugin.wallet.entity.Session;
import com.solnorix.plugin.wallet.environment.EnvironmentUtils;
import com.solnorix.plugin.wallet.http.ResultCallback;
import com.solnorix.plugin.wallet.util.WalletLog;
import com.solnorix.plugin.wallet.view.ToastView;
import com.solnorix.sdk.AppSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * 功能说明: Activity基类
 */
public abstract class BaseActivity extends PluginInterceptActivity implements ResultCallback {
    /**
     * Static, so every subclass instance in the process shares it. The step from 0 to 1 in
     * onCreate and back to 0 in onDestroy decides when shared services are set up and torn down.
     */
    private static final AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Keyed by the request's class simple name, so registering a second request of the same class
     * replaces the first, and only the later one is cancelled in cancelRequests. Access is guarded
     * by locking on the map itself.
     */
    private final HashMap<String, HttpRequest> requestMap = new HashMap<>();
    /**
     * Created in setContentView; until then every show and hide method below does nothing.
     */
    private ToastView toastView;
    /**
     * Created on the first showLoading call and reused for the life of the activity.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        // 记录来开启钱包的页面数量
        activityCount.incrementAndGet();

        super.onCreate(savedInstanceState);

        WalletLog.logInfo("activity count: " + activityCount.get());

        // Only the instance that finds the count at 1 runs setup. Example: opening screen A makes
        // the count 1 and initializes; opening B on top makes it 2 and skips, so B reuses A's
        // services and session.
        if (activityCount.get() == 1) {
            // 第一次进入钱包设置信息
            initSharedServices();
            initSession();
        }
    }

    /**
     * 读取授权信息
     */
    private void initSession() {
        // Intent extras win only when both sid and st are non-empty. Otherwise the session from
        // EnvironmentUtils is used, and if there is none, sid stays 0 and st is whatever the
        // intent held, possibly null or empty.
        Intent intent = getIntent();
        String str_sid = intent.getStringExtra("sid");
        String str_st = intent.getStringExtra("st");

        long sid = 0;
        String st;
        if (!StringUtils.isEmpty(str_sid) && !StringUtils.isEmpty(str_st)) {
            try {
                // A non-numeric sid is swallowed: with sid "abc" and a valid st, the session is
                // updated with sid 0 and the given st.
                sid = Long.parseLong(str_sid);
            } catch (Exception ignore) {
            }
            st = str_st;
        } else {
            Session session = EnvironmentUtils.getSession();
            if (session != null) {
                sid = session.getSid();
                st = session.getSt();
            } else {
                st = str_st;
            }
        }

        // 更新授权信息
        SessionManager.getInstance().updateSession(sid, st);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        FrameLayout contentView = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own size attributes are dropped and the
        // MATCH_PARENT params given in addView apply instead.
        View view = inflater.inflate(layoutResID, null);
        contentView.addView(view, new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        toastView = new ToastView(this);
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        toastView.setCallback(new ToastView.ToastCallback() {
            @Override
            public void onClose() {
                // Whatever ToastView path fires onClose ends the whole screen, not just the toast.
                finish();
            }
        });
        // Added after the content view, so it draws above it and covers the full frame.
        contentView.addView(toastView, toastParams);

        // This two-argument overload is the framework's, not the override above, so no recursion
        // happens; the frame becomes the whole content.
        setContentView(contentView, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared before dispatch, so only the first screen to resume after a
        // successful login handles it. The result arrives with request code 9527 and null data,
        // which BaseFragmentActivity forwards to its current fragment.
        if (LoginTimeOutActivity.loginSuccess) {
            LoginTimeOutActivity.loginSuccess = false;
            onActivityResult(9527, Activity.RESULT_OK, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused screen leaves no toast or progress dialog showing.
        hideToast();
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before the counter drops, so on the last screen they are
        // cancelled before HttpManager.release() runs.
        cancelRequests();
        activityCount.decrementAndGet();
        if (activityCount.get() == 0) {
            releaseSharedServices();
        }
        super.onDestroy();
    }

    public void bindInput(final EditText editText) {
        if (editText == null) {
            return;
        }

        // Focus is taken at once; the keyboard toggle runs 500 ms later through ThreadHelper.
        // toggleSoftInputFromWindow flips the current keyboard state rather than forcing it shown.
        editText.requestFocus();
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInputFromWindow(editText.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 500);
    }

    /**
     * These four show methods synchronize on the activity and do nothing before setContentView.
     * The two showToastAndDismiss variants call ToastView.showAndClose instead of show.
     */
    public synchronized void showTipRes(@StringRes int resId) {
        if (toastView != null) {
            toastView.setMessage(resId);
            toastView.show();
        }
    }

    public synchronized void showTip(@NonNull String msg) {
        if (toastView != null) {
            toastView.setMessage(msg);
            toastView.show();
        }
    }

    public synchronized void showToastAndDismiss(@StringRes int resId) {
        if (toastView != null) {
            toastView.setMessage(resId);
            toastView.showAndClose();
        }
    }

    public synchronized void showToastAndDismiss(@NonNull String msg) {
        if (toastView != null) {
            toastView.setMessage(msg);
            toastView.showAndClose();
        }
    }

    public void hideToast() {
        if (toastView != null) {
            toastView.hide();
        }
    }

    /**
     * One ProgressDialog; showLoading() passes a null message. A call while the
     * dialog is showing only changes the message. Exceptions from show() are printed, not thrown.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);

        if (!loadingDialog.isShowing()) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showLoadingRes(@StringRes int resId) {
        showLoading(getString(resId));
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * Does nothing if the dialog was never created or is already hidden; exceptions from dismiss()
     * are printed, not thrown.
     */
    public synchronized void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    protected Activity getHostActivity() {
        return this;
    }

    @Override
    public void registerRequest(HttpRequest request) {
        // Null requests are ignored.
        synchronized (requestMap) {
            if (request != null) {
                String key = request.getClass().getSimpleName();
                requestMap.put(key, request);
            }
        }
    }

    // 取消所有已登记的请求
    private void cancelRequests() {
        synchronized (requestMap) {
            for (Map.Entry<String, HttpRequest> entry : requestMap.entrySet()) {
                HttpRequest request = entry.getValue();
                if (request != null) {
                    // Each registered request is cancelled, then the map is emptied so it holds no
                    // references past destroy.
                    request.cancel();
                }
            }
            requestMap.clear();
        }
    }

    public void onTitleBarBackPressed(View view) {
        onBackPressed();
    }

    /**
     * Uses the application context so the long-lived services keep no reference to this activity.
     * Besides the SDK, logging, HTTP, crash reporting and image loader setup, it calls
     * UserSession.resetInstance, which wipes the stored user data each time the first wallet
     * screen opens.
     */
    private void initSharedServices() {
        Context context = getApplicationContext();

        // 初始化Applications
        AppSdk.init(context);
        boolean debug = EnvironmentUtils.isDebugMode();
        WalletLog.setDebugEnabled(debug);

        // 初始化okhttp配置
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS);
        // The HTTP client builder carries a 10 s connect timeout and 20 s read and write timeouts.
        HttpManager.getInstance().init(builder);

        // 初始化保存用户信息
        UserSession.resetInstance(context);

        // 上传错误日志信息
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(context.getPackageName());
        strategy.setAppVersion("1.1.6");
        strategy.setAppPackageName("com.solnorix.plugin.enterprise.wallet");
        // The same debug flag that enables wallet logging also puts crash reporting in debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", debug, strategy);

        // 初始化 universal image loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Releases only crash reporting and the HTTP manager; the SDK, user session and image loader
     * set up in initSharedServices stay in place.
     */
    private void releaseSharedServices() {
        try {
            // A failure here is printed so that HttpManager.release() still runs.
            CrashReport.closeBugly();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpManager.release();
    }
}
