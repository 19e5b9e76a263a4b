/*
 * Test-environment payment page. The string from the "url" extra is wrapped as body markup in an
 * HTML page and loaded into a WebView. After every finished page the form with id frmBankID is
 * submitted, every navigation stays in the same WebView, and any URL containing the payNotify path
 * counts as success. Only a missing extra finishes with RESULT_CANCELED and error extras.
 */
package com.solnorix.plugin.wallet.activity.payment.payways;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.util.WalletLog;

/**
 * 用于测试环境下支付
 */
public class TestBankPayActivity extends BaseActivity {

    /**
     * Created in code rather than from the layout, so onDestroy can detach and destroy it.
     */
    private WebView webView;

    private ProgressBar progressBar;

    private LinearLayout container;

    public static void start(@NonNull Activity context,
                             @NonNull String testBillUrl,
                             int requestCode) {
        Intent intent = new Intent(context, TestBankPayActivity.class);
        intent.putExtra("url", testBillUrl);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bank_pay);

        container = (LinearLayout) findViewById(R.id.ll_main);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        // 页面参数中的URL地址
        String testBillUrl = getIntent().getStringExtra("url");
        // Empty content ends at once, before any WebView is created, so onDestroy skips the
        // cleanup.
        if (StringUtils.isEmpty(testBillUrl)) {
            finishWithResult(ErrorCode.ERROR.getErrorCode(), getString(R.string.page_param_error));
            return;
        }

        // 使用 ApplicationContext 创建 WebView
        webView = new WebView(getApplicationContext());
        container.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides once progress reaches 100 and never shows less than 5; progress 2
                // displays as 5, while 60 displays as 60.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress < 5 ? 5 : newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                WalletLog.logChunked("TestBankPayActivity", url + "");
                // 当跳转的 url 地址中包含 mwallet/result/payNotify.htm
                // 则表示支付成功
                if (url != null && url.contains("mwallet/result/payNotify.htm")) {
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including the first generated page, and submits
                // the frmBankID form on any page that has it, which moves the flow on without a
                // tap.
                view.loadUrl("javascript:document.getElementById('frmBankID').submit()");
            }
        });

        // 加载内容
        String testPage = buildHtmlPage(testBillUrl);
        // With a null base URL, relative links in the content have no base to resolve against.
        webView.loadDataWithBaseURL(null, testPage, "text/html", "UTF-8", null);
    }

    /**
     * The WebView is detached from its container before destroy is called.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    private void finishWithResult(String code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The content is appended as it is, without escaping, so it must be HTML such as a form; the
     * script block is left empty.
     */
    private String buildHtmlPage(String content) {
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("<html>");

        strBuffer.append("<head>");
        strBuffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>");
        strBuffer.append("<title>")
                .append(" ")
                .append("</title>");
        strBuffer.append("</head>");

        strBuffer.append("<script language=\"JavaScript\" type=\"text/javascript\">");

        strBuffer.append("</script>");

        strBuffer.append("<body>")
                .append(content)
                .append("</body>");

        strBuffer.append("</html>");

        return strBuffer.toString();
    }
}
