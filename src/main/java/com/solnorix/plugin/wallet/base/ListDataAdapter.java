/*
 * Base BaseAdapter over a private ArrayList of items; subclasses implement getView and can use
 * inflateView and getItem. addItems appends and setItems replaces, and both notify the list so it
 * redraws.
 */
package com.solnorix.plugin.wallet.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 数据列表Adapter基类
 *
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    private final Context context;

    private final ArrayList<T> items;

    public ListDataAdapter(@NonNull Context context) {
        this(context, null);
    }

    public ListDataAdapter(@NonNull Context context, List<T> items) {
        // Incoming lists are copied into this list, so later changes to the caller's list are not
        // seen until setItems or addItems is called.
        this.items = new ArrayList<T>();

        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void addItems(Collection<? extends T> items) {
        // A null or empty collection leaves the list unchanged and sends no notification, unlike
        // setItems, which clears and notifies even for null.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setItems(Collection<? extends T> items) {
        this.items.clear();

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        // A position out of range gives null instead of throwing.
        if (i < 0 || i >= items.size()) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    protected View inflateView(@LayoutRes int layout) {
        return LayoutInflater.from(context).inflate(layout, null, false);
    }
}
