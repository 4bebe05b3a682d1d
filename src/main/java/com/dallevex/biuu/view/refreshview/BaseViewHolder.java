/*
 * Subclasses look up their child views in initViews through getView and fill them in bindData for
 * each position; onItemBound is an empty hook that receives the item.
 */
package com.dallevex.biuu.view.refreshview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a BaseRefreshAdapter, inflated from layoutRes. initViews runs from the constructor, so
 * subclass fields it sets must have no initializers.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        // attachToRoot is false because the parent only supplies layout params here; RecyclerView
        // adds the row to itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        initViews();
    }

    public void initViews() {
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public void onItemBound(T data) {
    }

    public abstract void bindData(int position, T data);
}
