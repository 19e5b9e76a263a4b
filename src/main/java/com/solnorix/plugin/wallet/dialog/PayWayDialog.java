/*
 * Lets the user pay with a stored option or switch options, inside a bottom-sliding dialog whose
 * ViewFlipper holds two pages. Child 0 shows the selected option above a password keyboard, and
 * child 1 lists all options of the PayWay. Tapping the option summary either opens the list or,
 * with a single option, leaves for a new card; picking from the list updates selectedOption and
 * flips back. A finished password builds a SubmitPayWay from the PayWay, the selected option's
 * property and the password, and passes it to onSubmit through postDelayed. The new-card paths
 * call onPayWaySelected instead.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.AnimatedDialog;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.Options;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.entity.SubmitProperty;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;
import com.solnorix.plugin.wallet.view.PasswordEditText;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;

import java.util.List;

public class PayWayDialog extends AnimatedDialog {

    private ImageButton closeButton;
    private TextView titleView;
    private ViewFlipper viewFlipper;
    private ImageView bankIcon;
    private TextView bankDesc;
    private TextView tipsView;
    private PasswordEditText passwordEdit;
    private PasswordKeyboard keyboard;
    private ListView optionList;
    private Button newCardButton;
    private LinearLayout mainLayout;

    private PayWay payWay;
    /**
     * Option shown on the password page and highlighted in the list; initViews sets it to the
     * first option, so it is non-null by the time the keyboard can finish.
     */
    private Options selectedOption;

    private PayWayCallback callback;
    /**
     * Built once from payWay.getOptions() in the constructor; nothing here reloads it.
     */
    private OptionAdapter adapter;

    public PayWayDialog(@NonNull Context context, @NonNull PayWay payWay, @NonNull PayWayCallback callback) {
        super(context);
        setCancelable(true);

        this.payWay = payWay;
        this.adapter = new OptionAdapter(context, payWay.getOptions());
        this.callback = callback;
    }

    @Override
    protected int getShowAnimationRes() {
        return R.anim.slide_in_from_bottom;
    }

    @Override
    protected int getHideAnimationRes() {
        return R.anim.slide_out_to_bottom;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_options;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findViewById(R.id.btn_dismiss);
        titleView = (TextView) findViewById(R.id.tv_title);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
        bankDesc = (TextView) findViewById(R.id.tv_bank_card_desc);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        passwordEdit = (PasswordEditText) findViewById(R.id.view_password);
        keyboard = (PasswordKeyboard) findViewById(R.id.password_keyboard);
        optionList = (ListView) findViewById(R.id.lv_list);
        newCardButton = (Button) findViewById(R.id.btn_new);

        optionList.setAdapter(adapter);

        closeButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // On the password page the close button dismisses; on the list page it acts as
                // back and returns to the password page without changing the selection.
                if (viewFlipper.getDisplayedChild() == 0) {
                    dismiss();
                }
                else {
                    showPasswordInput();
                }
            }
        });

        optionList.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is applied before flipping back, so the summary already shows the
                // new option when the page slides in.
                showSelectedOption(adapter.getItem(position));
                showPasswordInput();
            }
        });

        keyboard.setCallback(new PasswordKeyboard.PasswordInputCallback() {
            @Override
            public void onPasswordChanged(final String password, boolean inputFinished) {
                // Only the length reaches the masked field; the full password is used below once
                // input is finished.
                passwordEdit.setInputLength(password.length());
                if (inputFinished) {
                    dismiss();
                    // The submission is assembled before the deferred call, so it captures the
                    // option selected at this moment.
                    final SubmitPayWay submitPayWay = new SubmitPayWay(payWay);
                    SubmitProperty property = new SubmitProperty();
                    // Relies on selectedOption being set, which the showSelectedOption call at the
                    // end of initViews ensures.
                    property.applyOptionProperty(selectedOption.getProperty());
                    submitPayWay.setProperties(property);
                    submitPayWay.setPassword(password);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSubmit(submitPayWay);
                        }
                    });
                }
            }
        });

        newCardButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Same dismiss-then-post order as the submit path; only the PayWay is handed back,
                // with no option or password.
                dismiss();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayWaySelected(payWay);
                    }
                });
            }
        });

        // With exactly one option there is nothing to switch to, so the summary row becomes a
        // second way to use a new card and is labelled that way; otherwise it opens the option
        // list.
        if (adapter.getCount() == 1) {
            tipsView.setText(R.string.use_new_bank_card);
            mainLayout.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    dismiss();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPayWaySelected(payWay);
                        }
                    });
                }
            });
        }
        else {
            tipsView.setText(R.string.change);
            mainLayout.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    showOptionList();
                }
            });
        }

        // Expects payWay to have at least one option; the first one is preselected each time
        // initViews runs.
        showSelectedOption(adapter.getItem(0));
    }

    /**
     * Updates the summary row and, through notifyDataSetChanged, the list highlight, which
     * compares property ids against this field.
     */
    private void showSelectedOption(Options option) {
        selectedOption = option;
        ImageLoaderHelper.display(option.getIconUrl(), bankIcon, R.drawable.def_ic_bank);
        bankDesc.setText(option.getDescription());
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示选项列表
     */
    private void showOptionList() {
        titleView.setText(R.string.select_bank_card);
        // Pins the flipper to its current pixel height before flipping, so the list page takes the
        // same height as the password page instead of resizing the dialog; the pin remains after
        // flipping back.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewFlipper.getLayoutParams();
        lp.height = viewFlipper.getHeight();
        viewFlipper.setLayoutParams(lp);

        // Forward flips slide from right to left; showPasswordInput uses the mirrored pair.
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_left));
        viewFlipper.showNext();
        // The list is made visible on each flip; nothing in this class hides it again.
        optionList.setVisibility(View.VISIBLE);
    }

    /**
     * 显示密码输入
     */
    private void showPasswordInput() {
        titleView.setText(R.string.text_input_trade_password);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right));
        // With two children, showPrevious from the list page (child 1) lands on child 0; both
        // callers reach it only from the list page.
        viewFlipper.showPrevious();
    }

    /**
     * 支付方式回调接口
     */
    public interface PayWayCallback {

        /**
         * 用户选择了支付方式
         *
         * @param payWay {@link PayWay}
         */
        void onPayWaySelected(PayWay payWay);

        /**
         * 用户完成密码输入，准备提交
         *
         * @param submitPayWay {@link SubmitPayWay}
         */
        void onSubmit(SubmitPayWay submitPayWay);
    }

    /**
     * Caches the two row views in the row's tag, so recycled rows skip findViewById.
     */
    private static class OptionViewHolder {
        public ImageView bankIcon;
        public TextView bankDesc;

        OptionViewHolder(View root) {
            bankIcon = (ImageView) root.findViewById(R.id.iv_bank_icon);
            bankDesc = (TextView) root.findViewById(R.id.tv_bank_card_desc);
        }
    }

    private class OptionAdapter extends ListDataAdapter<Options> {

        public OptionAdapter(@NonNull Context context, List<Options> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            if (convertView == null) {
                convertView = inflateView(R.layout.item_option);
                holder = new OptionViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (OptionViewHolder) convertView.getTag();
            }

            Options item = getItem(position);
            ImageLoaderHelper.display(item.getIconUrl(), holder.bankIcon, R.drawable.def_ic_bank);
            holder.bankDesc.setText(item.getDescription());

            // Rows match by property id through TextUtils.equals, which also treats two null ids
            // as equal; the selected row is blue, and every other row is reset to black because
            // rows are recycled.
            if (selectedOption != null && TextUtils.equals(item.getProperty().getId(), selectedOption.getProperty().getId())) {
                holder.bankDesc.setTextColor(getContext().getResources().getColor(R.color.text_blue));
            }
            else {
                holder.bankDesc.setTextColor(getContext().getResources().getColor(R.color.text_black));
            }

            return convertView;
        }
    }
}
