/*
 * Shows the cards in a sliding bottom sheet and reports one pick through BankCardSelectListener.
 * The constructor wraps the list in CardAdapter and keeps the current selection. In initViews a
 * tap stores the card as selectedCard, redraws the rows, dismisses the sheet and then calls the
 * listener from a posted Runnable. CardAdapter reads selectedCard on every getView call, so the
 * check marks always follow that field.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.AnimatedDialog;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.BankCard;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.type.BankCardType;
import com.solnorix.plugin.wallet.util.BankCardUtils;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;

import java.util.List;

/**
 * Bottom sheet listing the bank cards a withdrawal may go to, with the selected one checked.
 * Picking a card closes the sheet and then reports the card.
 */
public class BankCardSelectDialog extends AnimatedDialog {

    /**
     * Owns the card list; it is built in the constructor so initViews can attach it.
     */
    private final CardAdapter adapter;
    private final BankCardSelectListener listener;
    /**
     * Not final, because a tap replaces it and getView compares each row against it; null leaves
     * every row unchecked.
     */
    private BankCard selectedCard;

    public BankCardSelectDialog(@NonNull Context context, List<BankCard> cardList, BankCard selectedCard,
                                @NonNull BankCardSelectListener listener) {
        super(context);
        // A back press closes the sheet without reporting any card.
        setCancelable(true);

        this.adapter = new CardAdapter(context, cardList);
        this.selectedCard = selectedCard;
        this.listener = listener;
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
        return R.layout.dialog_withdraw_bank_card_list;
    }

    @Override
    protected void initViews() {
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                // card is final, so the posted Runnable reports the row that was tapped even if
                // selectedCard changes before it runs.
                final BankCard card = adapter.getItem(position);
                selectedCard = card;
                // Redraws the rows so the check moves to the new card before the sheet goes.
                adapter.notifyDataSetChanged();
                dismiss();
                // The listener runs later through postDelayed rather than inside this click, so
                // whatever it opens comes after the sheet has started closing.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCardSelected(card);
                    }
                });
            }
        });

        findViewById(R.id.btn_dismiss).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closing with this button reports no card.
                dismiss();
            }
        });
    }

    public interface BankCardSelectListener {
        void onCardSelected(BankCard bankCard);
    }

    /**
     * Keeps the row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        final ImageView bankIcon;
        final TextView bankName;
        final TextView cardDesc;
        final CheckBox selected;

        ViewHolder(View root) {
            bankIcon = (ImageView) root.findViewById(R.id.iv_bank_icon);
            bankName = (TextView) root.findViewById(R.id.tv_bank_name);
            cardDesc = (TextView) root.findViewById(R.id.tv_bank_card_desc);
            selected = (CheckBox) root.findViewById(R.id.cb_selected);
        }
    }

    private class CardAdapter extends ListDataAdapter<BankCard> {

        CardAdapter(@NonNull Context context, List<BankCard> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a fresh row is inflated and given a holder; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = inflateView(R.layout.item_withdraw_bank_card);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BankCard card = getItem(position);
            // The logo URL is built from the bank code, and def_ic_bank is the placeholder while
            // it loads or when it fails.
            ImageLoaderHelper.display(BankCardUtils.getBankLogoUrl(card.getBankCode()), holder.bankIcon, R.drawable.def_ic_bank);
            holder.bankName.setText(card.getBankName());
            // The same card text as the withdraw page shows.
            int format = BankCardType.DC.is(card.getCardType()) ? R.string.f_dc_detail_info : R.string.f_cc_detail_info;
            holder.cardDesc.setText(getContext().getString(format, "", BankCardUtils.takeLastFour(card.getCardNo())));
            // Cards are matched by id, so a reloaded list keeps the selection.
            holder.selected.setChecked(selectedCard != null && TextUtils.equals(selectedCard.getCardId(), card.getCardId()));
            return convertView;
        }
    }
}
