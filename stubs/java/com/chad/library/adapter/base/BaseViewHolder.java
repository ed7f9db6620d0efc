package com.chad.library.adapter.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the view holder of the outside adapter library (not served): one row view, the
 * type and adapter position it was last bound to, and chainable setters on its child views.
 */
public class BaseViewHolder {
    public final View itemView;
    /**
     * Set by the adapter on each bind, not by a RecyclerView.
     */
    int itemViewType;
    int adapterPosition = -1;

    public BaseViewHolder(View view) {
        this.itemView = view;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ((ImageView) getView(viewId)).setImageResource(imageResId);
        return this;
    }
}
