/*
 * Lists the banks that support one card type, loads them from the server, and offers pull-down
 * refresh plus an empty view that retries when tapped. newInstance stores the card type in the
 * "type" argument and initData parses it back. The first load shows a loading dialog, while later
 * refreshes come from the pull gesture or the empty view. fetchBankList's callbacks close both
 * loading states, fill the adapter and choose the empty message. The row adapter reads the same
 * bankCardType to decide which pair of limit amounts to show.
 */
package com.solnorix.plugin.wallet.activity.payment.supportedbanks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.entity.SupportedBankItem;
import com.solnorix.plugin.wallet.task.SupportedBankListTask;
import com.solnorix.plugin.wallet.type.BankCardType;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 支持银行列表界面
 */
public class SupportedBanksFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private BankItemAdapter adapter;

    private EmptyView emptyView;

    /**
     * Set once in initData and read by both the fetch task and the row adapter.
     */
    private BankCardType bankCardType;

    public static Fragment newInstance(BankCardType bankCardType) {
        Bundle bundle = new Bundle();
        // The enum is stored by name so that initData can turn it back into a value with valueOf.
        bundle.putString("type", bankCardType.name());

        Fragment fragment = new SupportedBanksFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_supported_banks;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing arguments or an unknown name throw, and the catch then falls back to DC.
        try {
            bankCardType = BankCardType.valueOf(getArguments().getString("type"));
        } catch (Exception e) {
            bankCardType = BankCardType.DC;
        }

        listView = (PullToRefreshListView) findViewOf(R.id.ptr_list);
        adapter = new BankItemAdapter(getActivity());
        listView.setAdapter(adapter);

        // Only a downward pull re-fetches the list; the upward pull handler is left empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchBankList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        loadWithProgress();
    }

    private void loadWithProgress() {
        showDefaultLoading();
        fetchBankList();
    }

    private void fetchBankList() {
        new SupportedBankListTask(getActivity(), bankCardType, new HttpCallback<List<SupportedBankItem>>() {
            @Override
            public void onSuccess(List<SupportedBankItem> response) {
                // Both the dialog and the pull-refresh state are closed, because the request may
                // have been started by either path.
                dismissLoadingDialog();
                listView.onRefreshComplete();
                adapter.setItems(response);

                // The empty message depends on the card type, so a CC page with no banks says that
                // credit cards are not supported.
                if (adapter.isEmpty()) {
                    if (bankCardType == BankCardType.CC) {
                        listView.setEmptyView(getEmptyView(getString(R.string.not_support_cc)));
                    }else {
                        listView.setEmptyView(getEmptyView(getString(R.string.not_support_dc)));
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissLoadingDialog();
                listView.onRefreshComplete();
                // On a server error, the server's own message becomes the empty-view text.
                listView.setEmptyView(getEmptyView(message));
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                listView.onRefreshComplete();

                // On a failed request the items already loaded are kept, and the failure text is
                // set only if nothing has been loaded yet.
                if (adapter.isEmpty()) {
                    listView.setEmptyView(getEmptyView(getString(R.string.get_list_fail)));
                }
            }
        }).execute();
    }

    /**
     * A single EmptyView is created on first use and reused afterwards; each call only replaces
     * its message. Tapping it reloads with the loading dialog.
     */
    private View getEmptyView(String message) {
        if (emptyView == null) {
            emptyView = new EmptyView(getActivity());
            emptyView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    loadWithProgress();
                }
            });
        }
        emptyView.setMessage(message);

        return emptyView;
    }

    private class BankItemAdapter extends ListDataAdapter<SupportedBankItem> {

        public BankItemAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            BankItemViewHolder holder;
            if (convertView == null) {
                convertView = inflateView(R.layout.item_supported_bank);
                holder = new BankItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BankItemViewHolder) convertView.getTag();
            }

            SupportedBankItem item = getItem(position);
            ImageLoaderHelper.display(item.getBankLogoUrl(), holder.icon, R.drawable.def_ic_bank);
            holder.name.setText(item.getInstName());

            // The same format string takes a per-transaction amount and a daily amount. DC pages
            // use the Dc getters and every other type uses the Cc getters.
            if (bankCardType == BankCardType.DC) {
                holder.desc.setText(getString(R.string.f_supported_bank_daily_limit, item.getDcEachAmount(), item.getDcDayAmount()));
            }else {
                holder.desc.setText(getString(R.string.f_supported_bank_daily_limit, item.getCcEachAmount(), item.getCcDayAmount()));
            }

            return convertView;
        }

    }

    /**
     * Holds the three child views, looked up once for each inflated row and kept in the row's tag
     * so recycled rows skip findViewById.
     */
    private static class BankItemViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView desc;

        BankItemViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.iv_bank_icon);
            name = (TextView) itemView.findViewById(R.id.tv_bank_name);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }

    }

}
