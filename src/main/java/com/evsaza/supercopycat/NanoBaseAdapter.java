/*
 * Holds a list of items for a list view and answers the count, item and id queries from it, so
 * subclasses only supply the row views. Items come in only through addAll, and the list view sees
 * them once notifyDataSetChanged runs.
 */
package com.evsaza.supercopycat;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items. Subclasses build the rows in getView with mInflater.
 */
public abstract class NanoBaseAdapter<T> extends BaseAdapter {
    protected final LayoutInflater mInflater;
    private final List<T> mItems = new ArrayList<T>();

    public NanoBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so a row keeps its id only until a clear replaces the
        // items before it.
        return position;
    }

    /**
     * Adds the items after the ones held, or in their place when clear is true. notify refreshes
     * the list.
     */
    public void addAll(List<T> items, boolean clear, boolean notify) {
        if (clear) {
            mItems.clear();
        }
        // An empty list with clear set leaves the adapter empty.
        mItems.addAll(items);
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
