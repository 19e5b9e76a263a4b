/*
 * Shows a bottom-sliding, cancelable list of strings and reports the tapped string and its
 * position to an ItemSelectListener. Items come from a string-array resource, an array or a list,
 * and each route goes through setItems. updateListHeight sizes the list on show and on setItems
 * while the dialog is showing, recomputing only when the item count has changed. A tap records the
 * string for optional highlighting, dismisses the dialog, and then calls the listener through
 * postDelayed.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.AnimatedDialog;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;

import java.util.Arrays;
import java.util.List;

public class SingleChoiceDialog extends AnimatedDialog {

    private ItemAdapter adapter;
    private ListView listView;

    /**
     * Pixel height of each row, read from the dp50 dimension; the same value drives row layout and
     * list height.
     */
    private final int itemHeight;
    /**
     * Row cap before scrolling: 80% of the screen height over the row height, truncated; a 1280 px
     * screen with 100 px rows gives 1024 / 100 = 10.
     */
    private final int maxRows;

    // 上次计算列表高度时的条目数，仅在条目数变化时重新计算高度
    private int lastCount = 0;
    private boolean highlightSelected;
    /**
     * The string last tapped; rows match it by value, so duplicate strings in the list are all
     * highlighted.
     */
    private String selectedValue;

    private ItemSelectListener listener;

    public SingleChoiceDialog(@NonNull Context context, @NonNull ItemSelectListener listener) {
        super(context);
        setCancelable(true);

        this.listener = listener;
        this.adapter = new ItemAdapter(getContext());
        this.itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp50);
        this.maxRows = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f / itemHeight);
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
        return R.layout.dialog_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped string is kept for the highlight before the redraw and dismiss.
                selectedValue = adapter.getItem(position);
                adapter.notifyDataSetChanged();
                dismiss();
                // The listener runs from a posted runnable after dismiss() and looks up the item
                // by the captured position when it runs.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemSelected(position, adapter.getItem(position));
                    }
                });
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Sizing follows super.show() and relies on listView, which initViews assigns.
        updateListHeight();
    }

    /**
     * 更新列表高度
     */
    private void updateListHeight() {
        // A count equal to lastCount skips the relayout; an empty list on first show leaves the
        // layout's own height in place.
        if (lastCount != adapter.getCount()) {
            lastCount = adapter.getCount();
            int visibleRows = Math.min(lastCount, maxRows);
            // The height is the rows plus one pixel per row plus one: 4 rows of 100 px give 4 +
            // 400 + 1 = 405 px.
            int height = visibleRows + visibleRows * itemHeight + 1;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
            lp.height = height;
            listView.setLayoutParams(lp);
        }
    }

    /**
     * 设置显示条目
     *
     * @param itemsRes
     */
    public void setItemsRes(@ArrayRes int itemsRes) {
        setItemsArray(getContext().getResources().getStringArray(itemsRes));
    }

    /**
     * 设置显示条目
     *
     * @param items
     */
    public void setItemsArray(String[] items) {
        // Arrays.asList returns a fixed-size list backed by the array, so later writes to the
        // array show through in the list.
        setItems(Arrays.asList(items));
    }

    /**
     * 设置显示条目
     *
     * @param items
     */
    public void setItems(List<String> items) {
        adapter.setItems(items);
        // A hidden dialog defers sizing to the next show().
        if (isShowing()) {
            updateListHeight();
        }
    }

    /**
     * 选择回调接口
     */
    public interface ItemSelectListener {
        void onItemSelected(int position, String item);
    }

    private class ItemAdapter extends ListDataAdapter<String> {

        public ItemAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            if (convertView == null) {
                itemView = new TextView(getContext());
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                itemView.setTextColor(Color.BLACK);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setGravity(Gravity.CENTER);
                convertView = itemView;
            }
            else {
                itemView = (TextView) convertView;
            }

            String item = getItem(position);
            itemView.setText(item);
            // The color is reset in both branches because a recycled row may still hold the red
            // highlight.
            if (StringUtils.isEqual(selectedValue, item) && highlightSelected) {
                itemView.setTextColor(getContext().getResources().getColor(R.color.text_red));
            }
            else {
                itemView.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }
}
