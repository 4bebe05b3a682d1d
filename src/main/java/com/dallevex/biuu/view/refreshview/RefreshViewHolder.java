package com.dallevex.biuu.view.refreshview;

import android.view.View;
import android.view.ViewGroup;

/**
 * BaseViewHolder under the names some screens use: findViews, findView and bind.
 */
public abstract class RefreshViewHolder<T> extends BaseViewHolder<T> {

    public RefreshViewHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    @Override
    public void initViews() {
        findViews();
    }

    public void findViews() {
    }

    public View findView(int id) {
        return getView(id);
    }

    @Override
    public void bindData(int position, T data) {
        bind(position, data);
    }

    public abstract void bind(int position, T data);
}
