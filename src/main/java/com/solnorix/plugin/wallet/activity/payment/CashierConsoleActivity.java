/*
 * Runs the cashier for a payment whose parameters arrive as a JSON string, and returns RESULT_OK
 * with the pay page's data once a payment or a POS re-notify succeeds. onCreate validates the
 * params into PaymentSession; loadData logs in, checks for a POS record of the order when a POS is
 * available, and loadPaymentOrder fetches the order and fills the pay way list. Taps go through
 * choosePayWay and payWith, which open the matching pay page or dialog. onActivityResult routes
 * each request code back to finishing, reloading, retrying the chosen pay way or showing an error.
 */
package com.solnorix.plugin.wallet.activity.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.iou.IouPayActivity;
import com.solnorix.plugin.wallet.activity.payment.newoption.NewOptionActivity;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.dialog.PayWayDialog;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.PaymentOrder;
import com.solnorix.plugin.wallet.entity.PaymentParams;
import com.solnorix.plugin.wallet.entity.PosData;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.entity.SubmitProperty;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;
import com.solnorix.plugin.wallet.payways.SelderixPosHelper;
import com.solnorix.plugin.wallet.payways.WeiXin;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.task.PaymentOrderTask;
import com.solnorix.plugin.wallet.type.PayWayType;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;
import com.solnorix.plugin.wallet.view.GrayedImageView;

public class CashierConsoleActivity extends BaseActivity {

    private LinearLayout mainLayout;
    private TextView amountView;
    private TextView descView;
    private RelativeLayout couponLayout;
    private ImageView iconView;
    private TextView nameView;
    private TextView couponAmountView;
    private Button payButton;
    private LinearLayout payWaysLayout;
    private ListView payWayList;
    private TextView versionView;

    /**
     * Created only when the params parse; list clicks and loadPaymentOrder both read it.
     */
    private PayWayAdapter adapter;
    /**
     * Last pay way the user picked, kept so that a successful password setup (request 1002) can
     * retry the same one.
     */
    private PayWay selectedPayWay;

    /**
     * 启动收银台
     *
     * @param activity
     */
    public static void start(Activity activity, String payParams, int requestCode) {
        Intent intent = new Intent(activity, CashierConsoleActivity.class);
        intent.putExtra("pay_params", payParams);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_console);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        amountView = (TextView) findViewById(R.id.tv_amount);
        descView = (TextView) findViewById(R.id.tv_desc);
        couponLayout = (RelativeLayout) findViewById(R.id.ll_coupon);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        couponAmountView = (TextView) findViewById(R.id.tv_coupon_amount);
        payButton = (Button) findViewById(R.id.btn_pay);
        payWaysLayout = (LinearLayout) findViewById(R.id.ll_pay_ways);
        payWayList = (ListView) findViewById(R.id.lv_list);
        versionView = (TextView) findViewById(R.id.tv_version);

        // The version text is built from fixed values passed to the format string, not read from
        // the package.
        versionView.setText(getString(R.string.f_version, "1.1.6", 80));

        //获取输入参数，解析
        if (parsePayParams()) {
            adapter = new PayWayAdapter(this);
            payWayList.setAdapter(adapter);

            payButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Pays with the coupon pay way held in PaymentSession; loadPaymentOrder makes
                    // this button visible only in the coupon-covered case and hides it when the
                    // pay way list is shown.
                    choosePayWay(PaymentSession.getInstance(getHostActivity()).getCouponPayWay());
                }
            });
            couponLayout.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The result returns as request 1001, where RESULT_OK reloads the order to
                    // show the new coupon.
                    openActivityForResult(SelectCouponActivity.class, 1001);
                }
            });
            payWayList.setOnItemClickListener(new OnSafeItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choosePayWay(adapter.getItem(position));
                }
            });
            loadData();
        }
    }

    /**
     * Returns true only when the JSON parses and has both an out order number and a source; each
     * failed check shows its own message in a dialog whose button finishes the page. On success
     * the shared PaymentSession is reset with these params, so later PaymentSession reads see this
     * order.
     */
    private boolean parsePayParams() {
        String paramsJson = getIntent().getStringExtra("pay_params");
        PaymentParams payParams = JsonUtils.fromJson(paramsJson, PaymentParams.class);
        if (payParams == null) {
            showParamErrorDialog(getString(R.string.text_payment_params_is_null));
        } else if (StringUtils.isEmpty(payParams.getOutOrderNo())) {
            showParamErrorDialog(getString(R.string.text_payment_order_no_is_null));
        } else if (StringUtils.isEmpty(payParams.getSource())) {
            showParamErrorDialog(getString(R.string.text_payment_source_is_null));
        } else {
            //重置缓存
            PaymentSession.resetInstance(this, payParams);
            return true;
        }
        return false;
    }

    private void showParamErrorDialog(String message) {
        TipsDialog dialog = new TipsDialog(this);
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessage(message);
        dialog.setConfirmButton(R.string.exits, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * A POS record for this order means it was already paid on the POS and only needs
     * re-notifying. Without one the order loads normally, and the loading state carries on into
     * loadPaymentOrder.
     */
    private void checkPosPaidOrder() {
        final PosData posData = SelderixPosDb.getInstance(getHostActivity())
                .findByOrderNo(PaymentSession.getInstance(getHostActivity()).getOutOrderNo());
        if (posData == null) {
            loadPaymentOrder();
        } else {
            hideLoading();
            showPosPaidDialog(posData.getFiNo());
        }
    }

    private void showPosPaidDialog(final String posOrderNo) {
        TipsDialog dialog = new TipsDialog(this);
        dialog.setMessageRes(R.string.order_had_payed_by_pos_need_notify);
        dialog.setConfirmButton(R.string.re_notify, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Sends the POS order number to the POS helper under request code 1003, whose
                // result is handled in onActivityResult.
                SelderixPosHelper.startSelderixPay(getHostActivity(), posOrderNo, 1003);
            }
        });
        dialog.show();
    }

    /**
     * Shown when a re-notify result is not OK; a retry looks up the POS record for the current
     * order again instead of keeping the earlier number.
     */
    private void showPosNotifyFailDialog(String message) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.cancel, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.setRightButton(R.string.re_notify, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PosData posData = SelderixPosDb.getInstance(getHostActivity())
                        .findByOrderNo(PaymentSession.getInstance(getHostActivity()).getOutOrderNo());
                SelderixPosHelper.startSelderixPay(getHostActivity(), posData.getFiNo(), 1003);
            }
        });
        dialog.show();
    }

    private void showLoadFailDialog(String message) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.exits, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.setRightButton(R.string.re_try, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Retry reruns the whole chain from login, not just the order fetch.
                loadData();
            }
        });
        dialog.show();
    }

    //开始加载数据
    private void loadData() {
        // Loading is shown here and hidden by whichever step ends the chain: a login error or
        // failure, the POS-record dialog, or the order callbacks.
        showLoading();
        //先登陆，后根据有无pos机提示
        new LoginTask(this, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo entity) {
                // The local POS record is checked only when a POS is available; otherwise the
                // order loads directly and the loading state carries on into loadPaymentOrder.
                if (SelderixPosHelper.isSelderixPosAvailable(getHostActivity())) {
                    checkPosPaidOrder();
                } else {
                    loadPaymentOrder();
                }
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showLoadFailDialog(message);
            }

            @Override
            public void onFailure(String message) {
                // Unlike onError, a plain failure only hides the loading state and shows no
                // dialog.
                hideLoading();
            }
        }).execute();
    }

    private void loadPaymentOrder() {
        // Also called for refreshes (request 1000 with RESULT_FIRST_USER and request 1001 with
        // RESULT_OK), so it shows its own loading state.
        showLoading();
        new PaymentOrderTask(this, new HttpCallback<PaymentOrder>() {
            @Override
            public void onSuccess(PaymentOrder paymentOrder) {
                hideLoading();

                // The list is filled before the branch, so even in the coupon-covered case the
                // adapter holds the pay ways while their layout is hidden.
                adapter.setItems(paymentOrder.getPayWays());
                //无付款方式
                if (paymentOrder.isNoPayWayAvailable()) {
                    // The main content is hidden so that only the failure dialog shows; its retry
                    // reruns loadData.
                    mainLayout.setVisibility(View.INVISIBLE);
                    showLoadFailDialog(getString(R.string.text_no_way_to_pay));
                }
                else if (paymentOrder.isCouponFullyCovered()) {
                    // When a coupon covers the order, the list is replaced by the single pay
                    // button and the amount shows both the pay and discount amounts.
                    descView.setText(paymentOrder.getDescription());
                    showOrderInfo(paymentOrder.getCoupon(), paymentOrder.getCouponPayWay());
                    amountView.setText(getString(R.string.f_payment_order_amount_discount,
                            paymentOrder.getPayAmount(), paymentOrder.getDiscountAmount()));
                    payButton.setVisibility(View.VISIBLE);
                    couponLayout.setVisibility(View.VISIBLE);
                    payWaysLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }
                //选择支付方式
                else {
                    payButton.setVisibility(View.GONE);
                    payWaysLayout.setVisibility(View.VISIBLE);
                    descView.setText(paymentOrder.getDescription());
                    // With a coupon the amount uses the discount format and the coupon row shows
                    // it; without one the plain amount is shown and the coupon row is disabled by
                    // showOrderInfo(null, ...).
                    if (paymentOrder.isCouponEnabled()) {
                        amountView.setText(getString(R.string.f_payment_order_amount_discount,
                                paymentOrder.getPayAmount(), paymentOrder.getDiscountAmount()));
                        showOrderInfo(paymentOrder.getCoupon(), paymentOrder.getCouponPayWay());
                    } else {
                        amountView.setText(getString(R.string.f_amount_unit, paymentOrder.getPayAmount()));
                        showOrderInfo(null, paymentOrder.getCouponPayWay());
                    }
                    mainLayout.setVisibility(View.VISIBLE);

                    //默认支付方式
                    PayWay payWay = adapter.getItem(0);
                    // If the first pay way is a recommended BAITIAO one and the user already has a
                    // password, its pay page opens at once under request 1000 without a tap.
                    if (payWay.isRecommend() && payWay.getType() == PayWayType.BAITIAO
                            && UserSession.getInstance(getHostActivity()).isHadPassword()) {
                        IouPayActivity.startPayPage(getHostActivity(), payWay, 1000);
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showLoadFailDialog(message);
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        }).execute();
    }

    /**
     * The pay way supplies the icon and name; a null coupon disables the coupon row and clears its
     * amount, and a null pay way leaves the icon and name unchanged.
     */
    private void showOrderInfo(Coupon coupon, PayWay payWay) {
        if (payWay != null) {
            ImageLoaderHelper.display(payWay.getIconUrl(), iconView, R.drawable.def_ic_coupon);
            nameView.setText(payWay.getName());
        }
        if (coupon != null) {
            couponLayout.setEnabled(true);
            couponAmountView.setText(getString(R.string.f_amount_unit, coupon.getFaceValue()));
        } else {
            couponLayout.setEnabled(false);
            couponAmountView.setText("");
        }
    }

    private void choosePayWay(PayWay payWay) {
        //记录选择的支付方式
        this.selectedPayWay = payWay;
        payWith(payWay);
    }

    /**
     * Branches are tested in order: null shows the load-fail dialog, whose retry reloads
     * everything; disabled shows a tip; then BAITIAO opens its page before any sub-option or
     * password check.
     */
    private void payWith(PayWay payWay) {
        if (payWay == null) {
            showLoadFailDialog(getString(R.string.text_pay_way_is_null));
        }
        //不可用
        else if (!payWay.isEnabled()) {
            showTipRes(R.string.text_pay_way_is_disable);
        }

        //白条支付方式
        else if (payWay.getType() == PayWayType.BAITIAO) {
            IouPayActivity.startPayPage(getHostActivity(), payWay, 1000);
        }

        else if (payWay.hasSubOptions()) {

            // New-option pay ways open their own page without the password check that the other
            // sub-option case makes.
            if (payWay.isNewOption()) {
                openNewOption(payWay);
            }

            //无密码
            else if (!UserSession.getInstance(getHostActivity()).isHadPassword()) {
                showSetPasswordDialog();
            }

            //有密码
            else {
                showPayWayDialog(payWay);
            }
        }

        //需要密码
        else if (payWay.isNeedPassword()) {
            if (!UserSession.getInstance(getHostActivity()).isHadPassword()) {
                showSetPasswordDialog();
            } else {
                SubmitPayWay submitPayWay = new SubmitPayWay(payWay);
                // WXPAY submissions carry the WeiXin client info as properties; other types are
                // sent as built from the pay way.
                if (submitPayWay.getPayWayType() == PayWayType.WXPAY) {
                    SubmitProperty submitProperty = new SubmitProperty();
                    submitProperty.setWeiXinInfo(WeiXin.getClientInfo(getHostActivity()));
                    submitPayWay.setProperties(submitProperty);
                }
                DoPayActivity.start(getHostActivity(), submitPayWay, 1000);
            }
        }

        //其他支付
        else {
            SubmitPayWay submitPayWay = new SubmitPayWay(payWay);
            if (submitPayWay.getPayWayType() == PayWayType.WXPAY) {
                SubmitProperty submitProperty = new SubmitProperty();
                submitProperty.setWeiXinInfo(WeiXin.getClientInfo(getHostActivity()));
                submitPayWay.setProperties(submitProperty);
            }
            // This branch takes pay ways that need no password, and builds the same submission as
            // the password branch.
            DoPayActivity.start(getHostActivity(), submitPayWay, 1000);
        }
    }

    private void showSetPasswordDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(true);
        dialog.setMessageRes(R.string.pay_way_need_set_pwd);
        // Cancel only closes the dialog; setting a password returns under request 1002, which
        // retries selectedPayWay.
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.set_immediately, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openActivityForResult(SetPasswordActivity.class, 1002);
            }
        });
        dialog.show();
    }

    private void openNewOption(PayWay payWay) {
        NewOptionActivity.start(this, payWay, 1000);
    }

    private void showPayWayDialog(PayWay payWay) {
        // Picking a sub pay way in the dialog opens its new-option page and submitting goes
        // straight to DoPayActivity; both report back under request 1000.
        PayWayDialog dialog = new PayWayDialog(this, payWay, new PayWayDialog.PayWayCallback() {
            @Override
            public void onPayWaySelected(PayWay payWay) {
                openNewOption(payWay);
            }

            @Override
            public void onSubmit(SubmitPayWay submitPayWay) {
                DoPayActivity.start(getHostActivity(), submitPayWay, 1000);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1000 for pay pages, 1001 for coupon selection, 1002 for password setup
        // and 1003 for POS re-notify; a result for 9527 reruns loadData from login.
        switch (requestCode) {
            case 9527:
                loadData();
                break;

            case 1000:
                //支付成功
                if (resultCode == RESULT_OK) {
                    // Passes the pay page's data on to this page's caller and closes the cashier.
                    setResult(RESULT_OK, data);
                    finish();
                }

                //刷新页面
                else if (resultCode == RESULT_FIRST_USER) {
                    loadPaymentOrder();
                }

                //输出错误
                else if (data != null) {
                    // For other results with data, a SELDERIX_NOTIFY_FAIL code closes the cashier;
                    // otherwise a non-empty message is shown as a tip.
                    String code = data.getStringExtra("code");
                    String message = data.getStringExtra("msg");
                    if (ErrorCode.SELDERIX_NOTIFY_FAIL.is(code)) {
                        finish();
                    } else if (!TextUtils.isEmpty(message)) {
                        showTip(message);
                    }
                }

                break;

            case 1001:
                //优惠券修改成功，刷新页面
                if (resultCode == RESULT_OK) {
                    loadPaymentOrder();
                }
                break;

            case 1002:
                //设置成功，跳转支付
                if (resultCode == RESULT_OK && selectedPayWay != null) {
                    // selectedPayWay is null only if nothing was chosen yet, in which case a
                    // password result starts no payment.
                    payWith(selectedPayWay);
                }
                break;

            case 1003:
                // OK finishes as for a paid order; any other result offers another re-notify,
                // using the returned message or a default one.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    String message = null;
                    if (data != null) {
                        message = data.getStringExtra("msg");
                    }
                    showPosNotifyFailDialog(StringUtils.isEmpty(message) ? getString(R.string.pos_notify_fail) : message);
                }
                break;
        }
    }

    /**
     * Holds a row's views in the row's tag so recycled rows skip the lookups; both row layouts are
     * read through it.
     */
    private static class ViewHolder {
        public GrayedImageView iconView;
        public TextView nameView;
        public TextView descView;
        public View dividerView;

        ViewHolder(View view) {
            iconView = (GrayedImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            dividerView = view.findViewById(R.id.view_divider_line);
        }
    }

    /**
     * Draws pay ways in two row types: a recommended pay way at position 0 gets the recommend
     * layout, and every other row gets the plain layout.
     */
    private class PayWayAdapter extends ListDataAdapter<PayWay> {

        public PayWayAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The type picks the layout only when inflating; ListView passes back a convertView of
            // the same type, so a recycled row already holds a matching ViewHolder.
            int type = getItemViewType(position);

            ViewHolder holder;
            View view;
            if (convertView == null) {
                if (type == 0) {
                    view = inflateView(R.layout.item_recommend_pay_way);
                } else {
                    view = inflateView(R.layout.item_pay_way);
                }
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            PayWay payWay = getItem(position);
            // Disabled pay ways are still drawn, greyed out, and payWith rejects them with a tip
            // when tapped.
            if (payWay.isEnabled()) {
                holder.iconView.setGray(false);
                holder.nameView.setTextColor(getResources().getColor(R.color.text_black));
                holder.descView.setTextColor(getResources().getColor(R.color.text_red));
            } else {
                holder.iconView.setGray(true);
                holder.nameView.setTextColor(getResources().getColor(R.color.text_gray));
                holder.descView.setTextColor(getResources().getColor(R.color.text_gray));
            }

            ImageLoaderHelper.display(payWay.getIconUrl(), holder.iconView, R.drawable.def_ic_bank);
            holder.nameView.setText(payWay.getName());
            holder.descView.setText(payWay.getDesc());
            // Only plain rows touch the divider, hiding it on the last row; the recommend row
            // keeps its divider as inflated.
            if (type == 1) {
                if (position == (getCount() - 1)) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with a recommended pay way first, position 0 is type 0 and the rest are
            // type 1; if the first is not recommended, every row is type 1.
            if (position == 0 && getItem(position).isRecommend()) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover both values returned by getItemViewType, since ListView keeps recycled
            // views per type.
            return 2;
        }
    }
}
