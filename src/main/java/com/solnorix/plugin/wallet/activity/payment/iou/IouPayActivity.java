/*
 * Lets the user pick one product for an IOU pay way and passes the choice on to the payment
 * screen. startPayPage sends the PayWay as the "entity" extra. onCreate reads that extra, wires
 * the list and pay button, then loads products through QueryIouProductsTask using the business
 * number, amount and order number from PaymentSession and the domain id from UserSession. The
 * selectedProduct field is shared by the row click handler, the adapter (which draws the checked
 * row) and payWithSelectedProduct, which wraps the choice in a SubmitPayWay and starts
 * DoPayActivity with request code 1000. onActivityResult hands a successful payment result back to
 * the caller and closes the page.
 */
package com.solnorix.plugin.wallet.activity.payment.iou;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouProduct;
import com.solnorix.plugin.iou.task.QueryIouProductsTask;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.DoPayActivity;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.entity.SubmitProperty;
import com.solnorix.plugin.wallet.type.InterestType;
import com.solnorix.plugin.wallet.view.TitleBarView;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 白条支付页面
 */
public class IouPayActivity extends BaseActivity {

    private TitleBarView titleBar;
    private PullToRefreshListView productList;
    private ProductAdapter adapter;
    /**
     * Created on first use by getEmptyView and then reused, so every empty-state message lands in
     * the same view, and tapping it always retries the load.
     */
    private EmptyView emptyView;
    private Button payButton;

    private PayWay payWay;
    /**
     * Product that the pay button will submit. It is null until a load returns items, and it is
     * reset to null whenever a load leaves the list empty.
     */
    private IouProduct selectedProduct;

    /**
     * 打开页面
     *
     * @param activity  宿主
     * @param payWay    支付方式
     * @param requestId 请求id
     */
    public static void startPayPage(Activity activity, PayWay payWay, int requestId){
        // The PayWay travels as the "entity" extra that onCreate reads back, and requestId is the
        // code the caller receives in its own onActivityResult.
        Intent intent = new Intent(activity, IouPayActivity.class);
        intent.putExtra("entity", payWay);
        activity.startActivityForResult(intent, requestId);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iou_pay);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        productList = (PullToRefreshListView) findViewById(R.id.ptr_list);
        payButton = (Button) findViewById(R.id.btn_pay);

        // A missing extra or an object of another type leaves payWay null, because the
        // ClassCastException is swallowed. The check below then ends onCreate before any listener
        // is attached.
        try {
            payWay = (PayWay) getIntent().getSerializableExtra("entity");
        } catch (Exception ignore) {
        }
        if (payWay == null){
            showToastAndDismiss(R.string.page_param_error);
            return;
        }

        titleBar.setTitle(payWay.getName());
        payButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                payWithSelectedProduct();
            }
        });

        adapter = new ProductAdapter(this);

        productList.setAdapter(adapter);
        // Only pull-down refresh is enabled, so the pull-up callback below is left empty.
        productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a pull-to-refresh header, so positions are shifted by one
                selectedProduct = adapter.getItem(position -1);
                // Redraws every visible row so the adapter moves the check mark and the selected
                // background to the newly chosen product.
                adapter.notifyDataSetChanged();
            }
        });

        // The first load shows the page's loading indicator. A pull-down refresh calls
        // queryProducts directly, so there the list's own refresh header is the only indicator.
        loadProducts();
    }

    private void loadProducts(){
        showLoading();
        queryProducts();
    }

    /**
     * Each callback both hides the loading indicator and completes the refresh, because the
     * request may have been started by either path.
     */
    private void queryProducts(){
        PaymentSession session = PaymentSession.getInstance(this);
        new QueryIouProductsTask(this,
                session.getBuzNo(),
                session.getPayAmount(),
                UserSession.getInstance(this).getDomainId(),
                session.getOutOrderNo(),
                new HttpCallback<List<IouProduct>>() {
            @Override
            public void onSuccess(List<IouProduct> result) {
                hideLoading();
                productList.onRefreshComplete();
                // Replaces the whole list with the new result, so the isEmpty checks below reflect
                // only this response.
                adapter.setItems(result);
                if (adapter.isEmpty()){
                    selectedProduct = null;
                    productList.setEmptyView(getEmptyView(getString(R.string.not_iou_product)));
                    payButton.setEnabled(false);
                    return;
                }
                // Every successful non-empty load selects the first product and replaces any
                // earlier choice. For example, if the user picked B and a refresh returns [A, B],
                // A is selected again.
                selectedProduct = adapter.getItem(0);
                payButton.setEnabled(true);
            }

            @Override
            public void onError(String code, String msg) {
                hideLoading();
                productList.onRefreshComplete();
                // On a server error with nothing to show, the message goes into the empty view. If
                // older items are still listed, they and the current selection are kept, and the
                // message only appears as a tip.
                if (adapter.isEmpty()){
                    selectedProduct = null;
                    payButton.setEnabled(false);
                    productList.setEmptyView(getEmptyView(msg));
                    return;
                }
                showTip(msg);
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                productList.onRefreshComplete();
                // A transport failure shows no message. The old items stay, and if the list is
                // empty, paying is simply disabled.
                if (adapter.isEmpty()){
                    selectedProduct = null;
                    payButton.setEnabled(false);
                }
            }
        }).execute();
    }

    /**
     * Sets the message on the shared empty view each time, so the latest error or "no product"
     * text replaces the previous one.
     */
    private View getEmptyView(String msg) {
        if (emptyView == null) {
            emptyView = new EmptyView(this);
            emptyView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    loadProducts();
                }
            });
        }
        emptyView.setMessage(msg);
        return emptyView;
    }


    /**
     * A null selection means no product is loaded, so the button reloads the list instead of
     * paying. Otherwise the pay way and the product's properties go to DoPayActivity under request
     * code 1000, which onActivityResult handles.
     */
    private void payWithSelectedProduct() {
        if (selectedProduct == null) {
            loadProducts();
            return;
        }
        SubmitPayWay submitPayWay = new SubmitPayWay(payWay);
        SubmitProperty submitProperty = new SubmitProperty();
        submitProperty.applyIouProduct(selectedProduct);
        submitPayWay.setProperties(submitProperty);
        DoPayActivity.start(this, submitPayWay, 1000);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and stored as the row's tag
     * for reuse.
     */
    private static class ProductViewHolder{
        public LinearLayout container;
        public CheckBox checkBox;
        public TextView typeText;
        public TextView interestText;
        public TextView rateText;

        public TextView rateLabelText;

        ProductViewHolder(View view) {
            container = (LinearLayout) view.findViewById(R.id.ll_main);
            checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            rateLabelText = (TextView) view.findViewById(R.id.tv_interest_rate1);
            rateText = (TextView) view.findViewById(R.id.tv_interest_rate2);
            interestText = (TextView) view.findViewById(R.id.tv_interest);
        }
    }

    private class ProductAdapter extends ListDataAdapter<IouProduct> {

        public ProductAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // A recycled row already carries its holder as its tag, so findViewById only runs for
            // newly inflated rows.
            if (convertView == null){
                convertView = inflateView(R.layout.item_iou_product);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            }
            else{
                holder = (ProductViewHolder) convertView.getTag();
            }

            IouProduct item = getItem(position);
            // Rows are matched by product id rather than by object, so a refreshed list holding
            // new objects still checks the right row. TextUtils.equals also treats two null ids as
            // equal.
            if (selectedProduct != null
                    && TextUtils.equals(item.getProductId(), selectedProduct.getProductId())){
                holder.checkBox.setChecked(true);
                holder.container.setBackgroundResource(R.drawable.bg_iou_product_selected);
            }
            else{
                holder.checkBox.setChecked(false);
                holder.container.setBackgroundResource(R.drawable.bg_iou_product_normal);
            }

            holder.typeText.setText(item.getProductName());
            holder.rateText.setText(getContext().getString(R.string.f_rate, item.getInterestRate()));

            // Only InterestType.MONTH gets the monthly label and repayment text; any other
            // interest type falls through to the daily wording.
            if (InterestType.MONTH.is(item.getInterestType())) {
                holder.rateLabelText.setText(R.string.month_interest_rate);
                holder.interestText.setText(getContext().getString(R.string.f_iou_product_month_interest_repay, item.getInterest()));
            }
            else{
                holder.rateLabelText.setText(R.string.day_interest_rate);
                holder.interestText.setText(getContext().getString(R.string.f_iou_product_day_interest_repay, item.getInterest()));
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 is the DoPayActivity request started here. On success its data is passed up
        // unchanged; otherwise a non-empty "msg" extra is shown as a tip and the page stays open.
        // Code 9527 reloads the products.
        switch (requestCode){
            case 1000:
                if (resultCode == RESULT_OK){
                    setResult(RESULT_OK, data);
                    finish();
                }
                else if (data != null) {
                    String msg = data.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        showTip(msg);
                    }
                }
                break;

            case 9527:
                loadProducts();
                break;

            default:
                break;
        }
    }
}
