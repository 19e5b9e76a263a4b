/*
 * Drives the wallet home screen. On creation it wires clicks for the user center, withdrawal,
 * bills, coupons, IOU credit and pending POS bills. It then starts three refreshes in this order:
 * the pending-POS badge, a LoginTask whose user info supplies the balance, and the IOU status
 * check. IOU state is held in the iouStatus field together with the progress bar's visibility.
 * checkIouStatus can chain into loadRepayAmount, and every path ends by clearing the loading
 * state. Child screens are opened with request codes that onActivityResult maps back to the
 * matching refresh.
 */
package com.solnorix.plugin.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.activity.IouMainActivity;
import com.solnorix.plugin.iou.entity.IouStatusEntity;
import com.solnorix.plugin.iou.task.CheckIouStatusTask;
import com.solnorix.plugin.iou.task.QueryWaitRepayAmountTask;
import com.solnorix.plugin.iou.type.IouStatus;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.auth.AuthActivity;
import com.solnorix.plugin.wallet.activity.coupon.MyCouponActivity;
import com.solnorix.plugin.wallet.activity.test.TestPaymentActivity;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;
import com.solnorix.plugin.wallet.payways.SelderixPosHelper;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.type.AuthStatus;
import com.solnorix.plugin.wallet.util.WalletLog;
import com.solnorix.plugin.wallet.view.TitleBarView;

import java.math.BigDecimal;

/**
 * 钱包主页面
 */
public class WalletMainActivity extends BaseActivity {

    private TitleBarView titleBar;

    private TextView balanceView;
    private Button withdrawButton;

    private LinearLayout billsLayout;
    private LinearLayout couponLayout;
    private RelativeLayout iouLayout;
    private TextView iouStatusView;
    private ProgressBar iouProgress;

    private TextView testView;

    private FrameLayout posNotifyLayout;
    private TextView posNotifyView;

    private TextView versionView;

    private IouStatusEntity iouStatus;


    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_main);

        titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        balanceView = (TextView) this.findViewById(R.id.tv_balance);
        withdrawButton = (Button) this.findViewById(R.id.btn_withdraw);

        billsLayout = (LinearLayout) this.findViewById(R.id.ll_bills);
        couponLayout = (LinearLayout) this.findViewById(R.id.ll_coupon);
        iouLayout = (RelativeLayout) this.findViewById(R.id.rl_truck_iou);
        iouStatusView = (TextView) this.findViewById(R.id.tv_iou_status);
        iouProgress = (ProgressBar) this.findViewById(R.id.pb_iou_refresh);

        testView = (TextView) this.findViewById(R.id.tv_test);

        posNotifyLayout = (FrameLayout) this.findViewById(R.id.fl_pos_notify);
        posNotifyView = (TextView) this.findViewById(R.id.tv_pos_notify);

        versionView = (TextView) this.findViewById(R.id.tv_version);

        // The user-center button is built in code: dp50 wide, the full title-bar height, a
        // transparent background and dp5 padding on every side. It is then appended to the right
        // of the title bar.
        ImageButton rightView = new ImageButton(this);
        rightView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dp50),
                ViewGroup.LayoutParams.MATCH_PARENT));
        rightView.setBackgroundResource(R.color.transparent);
        int p = getResources().getDimensionPixelOffset(R.dimen.dp5);
        rightView.setPadding(p, p, p, p);
        rightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightView.setImageResource(R.drawable.ic_title_bar_user_center);
        titleBar.addRightView(rightView);

        rightView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openUserCenter();
            }
        });

        withdrawButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onWithdrawClick();
            }
        });

        billsLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openBills();
            }
        });

        couponLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openCoupon();
            }
        });

        iouLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onIouClick();
            }
        });

        posNotifyLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openPosNotify();
            }
        });

        // version
        if (WalletLog.isDebugEnabled()) {
            versionView.setText(getString(R.string.f_version_debug, "1.1.6", 80, "2018-03-19 19:15:48"));
        } else {
            versionView.setText(getString(R.string.f_version, "1.1.6", 80));
        }

        if ("PAYMENT_TEST".equals("NONE")) {
            testView.setText("Payment Test");
            testView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    openActivityForResult(TestPaymentActivity.class, 9527);
                }
            });
        }

        refreshPosNotify();
        loadBalance();
        checkIouStatus();
    }

    private void refreshPosNotify() {
        // Without a Selderix POS the notify layout is left exactly as the layout file defines it.
        if (SelderixPosHelper.isSelderixPosAvailable(this)) {
            // The count is cast to int. Example: 3 stored bills make the layout visible with 3
            // formatted into f_post_notify. A count of 0 hides the layout with INVISIBLE, which
            // keeps its space.
            int count = (int) SelderixPosDb.getInstance(getHostActivity()).count();
            if (count > 0) {
                posNotifyLayout.setVisibility(View.VISIBLE);
                posNotifyView.setText(getString(R.string.f_post_notify, count));
            } else {
                posNotifyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void loadBalance() {
        // Every callback hides the loading indicator. onFailure shows nothing else, so the balance
        // text keeps its previous value. onError offers exit or retry.
        showLoading();
        new LoginTask(this, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo loginInfo) {
                hideLoading();
                // The balance comes from the user info returned by the login request.
                balanceView.setText(getString(R.string.f_amount, loginInfo.getBalance()));
            }

            @Override
            public void onError(String errorCode, String msg) {
                hideLoading();
                showErrorDialog(msg);
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
            }
        }).execute();
    }


    private void showErrorDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setIconRes(R.drawable.img_warning);

        dialog.setMessage(msg);
        // Exit closes the whole home screen. Retry calls loadBalance again, which can open another
        // dialog if the server errors again.
        dialog.setLeftButton(R.string.exits, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.setRightButton(R.string.re_try, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                loadBalance();
            }
        });
        dialog.show();
    }

    /**
     * Progress bar visibility doubles as the "IOU request in flight" flag read by isIouLoading,
     * and the layout is disabled meanwhile.
     */
    private void setIouLoading(boolean loading) {
        if (loading) {
            iouLayout.setEnabled(false);
            iouProgress.setVisibility(View.VISIBLE);
        } else {
            iouLayout.setEnabled(true);
            iouProgress.setVisibility(View.GONE);
        }
    }

    /**
     * True exactly while setIouLoading(true) was the last call. onIouClick and onActivityResult
     * use it to avoid starting overlapping IOU requests.
     */
    private boolean isIouLoading() {
        return iouProgress.getVisibility() == View.VISIBLE;
    }

    private void checkIouStatus() {
        setIouLoading(true);
        // Cleared before the request, so a tap after a failed check runs the check again instead
        // of acting on an old status.
        iouStatus = null;

        new CheckIouStatusTask(this, new HttpCallback<IouStatusEntity>() {
            @Override
            public void onSuccess(IouStatusEntity result) {
                IouStatus iouStatus = result.getIouStatus();
                iouStatusView.setText(iouStatus.getDesc(getHostActivity()));

                // UNKNOWN is shown as text but not stored. iouStatus stays null, so the next tap
                // checks again.
                if (iouStatus != IouStatus.UNKNOWN) {
                    WalletMainActivity.this.iouStatus = result;
                }
                // Only ACCOUNT_FREEZE and OPENED keep the loading state on and go on to fetch the
                // amount waiting for repayment. Every other status ends loading here.
                if (iouStatus == IouStatus.ACCOUNT_FREEZE ||
                        iouStatus == IouStatus.OPENED) {
                    loadRepayAmount();
                } else {
                    setIouLoading(false);
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                // Some IOU states arrive as server error codes and are mapped to a status here.
                // Example: IOU_STATUS_BLACK_USER becomes BLACK_USER. Loading stops, and a new
                // entity is stored with the server message as its reason, which onIouClick later
                // shows as a tip. Codes that match none of the three end loading and leave
                // iouStatus null.
                IouStatus iouStatus = null;
                if (ErrorCode.IOU_STATUS_ACCOUNT_FREEZE.is(errorCode)) {
                    iouStatus = IouStatus.ACCOUNT_FREEZE;
                } else if (ErrorCode.IOU_STATUS_BANK_REVIEW_FAIL.is(errorCode)) {
                    iouStatus = IouStatus.BANK_REVIEW_FAIL;
                } else if (ErrorCode.IOU_STATUS_BLACK_USER.is(errorCode)) {
                    iouStatus = IouStatus.BLACK_USER;
                }

                if (iouStatus != null) {
                    if (iouStatus == IouStatus.ACCOUNT_FREEZE) {
                        loadRepayAmount();
                    } else {
                        setIouLoading(false);
                    }

                    WalletMainActivity.this.iouStatus = new IouStatusEntity();
                    WalletMainActivity.this.iouStatus.setIouStatus(iouStatus);
                    WalletMainActivity.this.iouStatus.setReason(msg);
                    iouStatusView.setText(iouStatus.getDesc(getHostActivity()));
                } else {
                    setIouLoading(false);
                }
            }

            @Override
            public void onFailure(String error) {
                setIouLoading(false);
            }
        }).execute();
    }

    private void loadRepayAmount() {
        // The loading state is usually already on when this is chained from checkIouStatus;
        // setting it again covers the call from onActivityResult. Each callback clears it. On
        // error or failure the status description stays as the text.
        setIouLoading(true);
        new QueryWaitRepayAmountTask(this, new HttpCallback<BigDecimal>() {
            @Override
            public void onSuccess(BigDecimal amount) {
                setIouLoading(false);
                // The amount is passed as a double into an HTML format string, and Html.fromHtml
                // renders its markup in the text view.
                iouStatusView.setText(Html.fromHtml(getString(R.string.f_iou_wait_repay_in_week, amount.doubleValue())));
            }

            @Override
            public void onError(String errorCode, String msg) {
                setIouLoading(false);
            }

            @Override
            public void onFailure(String error) {
                setIouLoading(false);
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases must match the request codes used with openActivityForResult: 1000 withdraw, 1001
        // IOU, 1002 POS list, 9527 payment test (also sent by BaseActivity after a re-login).
        switch (requestCode) {
            case 1000: // 提现
                if (resultCode == RESULT_OK) {
                    loadBalance();
                    // After a successful withdrawal the balance is reloaded. The IOU status is
                    // checked again only when no request is in flight and no status is stored.
                    if (!isIouLoading() && iouStatus == null) {
                        checkIouStatus();
                    }
                }
                break;
            case 1001: // 赊账单
                if (resultCode == RESULT_OK) {
                    // An OK result from the IOU screen refreshes only the repayment amount, not
                    // the status.
                    loadRepayAmount();
                }
                break;
            case 1002: // POS账单
                if (resultCode == RESULT_OK) {
                    refreshPosNotify();
                }
                break;
            case 9527: // 支付测试
                loadBalance();
                if (!isIouLoading() && iouStatus == null) {
                    checkIouStatus();
                }
                break;
        }
    }

    private void openUserCenter() {
        openActivity(EnterpriseCenterActivity.class);
    }

    private void onWithdrawClick() {
        // PASS opens withdrawal with code 1000. INIT only shows a tip dialog. REJECT and every
        // other value, including null, show a dialog with a button that opens authentication;
        // REJECT gets its own message, and all others get the need-auth text.
        AuthStatus status = UserSession.getInstance(this).getAuthStatus();
        if (status == AuthStatus.PASS) {
            openActivityForResult(WithdrawActivity.class, 1000);
        } else if (status == AuthStatus.INIT) {
            TipsDialog dlg = new TipsDialog(this);
            dlg.setMessageRes(R.string.text_auth_init);
            dlg.setConfirmButton(R.string.confirm, null);
            dlg.show();
        } else {
            MessageDialog dlg = new MessageDialog(this);
            if (status == AuthStatus.REJECT) {
                dlg.setMessageRes(R.string.text_auth_reject);
            } else {
                dlg.setMessageRes(R.string.text_need_auth);
            }
            dlg.setLeftButton(R.string.cancel, null);
            dlg.setRightButton(R.string.auth_immediately, new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    openAuth();
                }
            });
            dlg.show();
        }
    }

    private void openAuth() {
        openActivity(AuthActivity.class);
    }

    private void openBills() {
        openActivity(BillListActivity.class);
    }

    private void openCoupon() {
        openActivity(MyCouponActivity.class);
    }

    private void onIouClick() {
        // Taps are dropped while an IOU request runs. The layout is also disabled during that
        // time.
        if (isIouLoading()) {
            return;
        }
        if (iouStatus == null) {
            checkIouStatus();
        } else {
            IouStatus status = iouStatus.getIouStatus();
            // Only OPENED and ACCOUNT_FREEZE open the IOU screen, with code 1001. Any other stored
            // status shows its reason as a tip; for statuses stored from onSuccess, that is
            // whatever reason the server entity carried.
            if (status == IouStatus.OPENED || status == IouStatus.ACCOUNT_FREEZE) {
                openActivityForResult(IouMainActivity.class, 1001);
            } else {
                showTip(iouStatus.getReason());
            }
        }
    }

    private void openPosNotify() {
        openActivityForResult(PosNotifyListActivity.class, 1002);
    }
}
