/*
 * Serves a list of multi-type items through a ListView BaseAdapter. Registered item types choose
 * the row layouts, rows are bound through convert, and expand/collapse splice an expandable item's
 * sub items into mData right after it.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Stand-in for the multi-layout adapter of the outside adapter library (not served), here a
 * BaseAdapter for a ListView: each item's type picks its layout, convert binds a row, and
 * expand/collapse insert or remove an expandable item's sub items after it.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseAdapter {
    protected List<T> mData;
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        this.mData = data;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(K helper, T item);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, layouts.size());
    }

    @Override
    public int getItemViewType(int position) {
        return layouts.indexOfKey(mData.get(position).getItemType());
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = mData.get(position);
        K holder;
        if (convertView == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(item.getItemType()), parent, false);
            holder = (K) new BaseViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (K) convertView.getTag();
        }
        holder.itemViewType = item.getItemType();
        holder.adapterPosition = position;
        convert(holder, item);
        return holder.itemView;
    }

    public int expand(int position) {
        return expand(position, true);
    }

    /** Shows the item's sub items right after it; returns how many rows were inserted. */
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate) {
        T item = mData.get(position);
        if (!(item instanceof AbstractExpandableItem) || ((AbstractExpandableItem) item).isExpanded()) {
            return 0;
        }
        AbstractExpandableItem<T> expandable = (AbstractExpandableItem<T>) item;
        expandable.setExpanded(true);
        mData.addAll(position + 1, expandable.getSubItems());
        // animate is ignored here and the whole list always refreshes. In the library, animate
        // picks item-range notices over a full refresh.
        notifyDataSetChanged();
        return expandable.getSubItems().size();
    }

    public int collapse(int position) {
        return collapse(position, true);
    }

    /** Removes the item's shown sub items (and theirs); returns how many rows were removed. */
    public int collapse(int position, boolean animate) {
        T item = mData.get(position);
        if (!(item instanceof AbstractExpandableItem) || !((AbstractExpandableItem) item).isExpanded()) {
            return 0;
        }
        int removed = removeSubItems(position);
        ((AbstractExpandableItem) item).setExpanded(false);
        notifyDataSetChanged();
        return removed;
    }

    private int removeSubItems(int position) {
        AbstractExpandableItem<?> expandable = (AbstractExpandableItem<?>) mData.get(position);
        int removed = 0;
        for (int i = 0; i < expandable.getSubItems().size(); i++) {
            T sub = mData.get(position + 1);
            if (sub instanceof AbstractExpandableItem && ((AbstractExpandableItem) sub).isExpanded()) {
                removed += removeSubItems(position + 1);
                ((AbstractExpandableItem) sub).setExpanded(false);
            }
            mData.remove(position + 1);
            removed++;
        }
        return removed;
    }
}
