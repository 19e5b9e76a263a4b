/*
 * Shows a bottom-sliding, cancelable list of items of any type and reports a tapped item to an
 * OnItemSelectListener. Subclasses supply each item's text through getLabel. initViews wires the
 * list and the cancel button, and setItems feeds the inner adapter. show and setItems both size
 * the list through updateListHeight, which recomputes only when the item count has changed. A tap
 * records the tapped label for highlighting, dismisses the dialog, then hands the position and
 * item to the listener through postDelayed.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

public abstract class GenericListDialog<T> extends AnimatedDialog {

    private ListItemAdapter adapter;
    private ListView listView;

    /**
     * Row height in pixels, read from the dp50 dimension resource; the same value sets each row's
     * layout params and drives the list height.
     */
    private final int itemHeight;
    /**
     * Most rows shown before the list scrolls: 80% of the screen height divided by the row height,
     * truncated; a 1920 px screen with 150 px rows gives 1536 / 150 = 10.
     */
    private final int maxRows;

    // 上次计算列表高度时的条目数，仅在条目数变化时重新计算高度
    private int lastCount = 0;
    /**
     * Off by default; when on, any row whose label equals selectedValue is drawn in text_red.
     */
    private boolean highlightSelected;
    /**
     * Label of the last tapped item, not the item itself, so every item sharing that label is
     * highlighted; null until the first tap.
     */
    private String selectedValue;

    private OnItemSelectListener<T> listener;

    public GenericListDialog(@NonNull Context context, @NonNull OnItemSelectListener<T> listener) {
        super(context);
        setCancelable(true);

        this.listener = listener;
        this.adapter = new ListItemAdapter(getContext());
        this.itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp50);
        this.maxRows = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f / itemHeight);
    }

    /**
     * 设置是否高亮显示选定的项
     *
     * @param highlight
     */
    public void setHighlight(boolean highlight) {
        this.highlightSelected = highlight;
        // Redraws the visible rows so the new highlight setting shows without waiting for a
        // scroll.
        adapter.notifyDataSetChanged();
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

    /**
     * 列表是否为空
     *
     * @return
     */
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The label is stored before dismissing, so the tapped row is highlighted if the
                // dialog is shown again with highlighting on.
                selectedValue = getLabel(adapter.getItem(position));
                adapter.notifyDataSetChanged();
                dismiss();
                // The listener runs from a posted runnable after dismiss(); the item is looked up
                // by the captured position when the runnable runs, not at tap time.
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
        // Sizing runs after super.show() and reads listView, which initViews assigns.
        updateListHeight();
    }

    /**
     * 更新列表高度
     */
    private void updateListHeight() {
        // An unchanged count skips the relayout; because lastCount starts at 0, an empty list on
        // first show never sets a height and the layout's own height stays.
        if (lastCount != adapter.getCount()) {
            lastCount = adapter.getCount();
            int visibleRows = Math.min(lastCount, maxRows);
            // One pixel per visible row plus one, on top of the rows: 3 rows of 150 px give 3 +
            // 450 + 1 = 454 px; beyond maxRows the list scrolls inside that height.
            int height = visibleRows + visibleRows * itemHeight + 1;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
            lp.height = height;
            listView.setLayoutParams(lp);
        }
    }

    /**
     * 设置显示条目
     *
     * @param items
     */
    public void setItems(List<T> items) {
        adapter.setItems(items);
        // While the dialog is hidden, sizing waits for the next show().
        if (isShowing()) {
            updateListHeight();
        }
    }

    /**
     * Text displayed for an item and compared for highlighting; called on every row render and on
     * each tap.
     */
    public abstract String getLabel(T t);

    /**
     * 选择回调接口
     *
     * @param <T> 数据类型
     */
    public interface OnItemSelectListener<T> {
        void onItemSelected(int position, T item);
    }

    private class ListItemAdapter extends ListDataAdapter<T> {

        public ListItemAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            if (convertView == null) {
                itemView = new TextView(getContext());
                // Rows are plain TextViews of fixed height itemHeight, which keeps the height
                // arithmetic in updateListHeight accurate.
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setGravity(Gravity.CENTER);
                convertView = itemView;
            }
            else {
                itemView = (TextView) convertView;
            }

            String label = getLabel(getItem(position));
            itemView.setText(label);
            // Both branches set the color because a recycled row may still carry the red highlight
            // from another position.
            if (StringUtils.isEqual(selectedValue, label) && highlightSelected) {
                itemView.setTextColor(getContext().getResources().getColor(R.color.text_red));
            }
            else {
                itemView.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }
}
