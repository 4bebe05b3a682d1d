package com.dallevex.biuu.view.refreshview;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseRefreshAdapter under the names some screens use: createHolder and addData.
 */
public abstract class RefreshAdapter<T> extends BaseRefreshAdapter<T> {

    public RefreshAdapter(Context context) {
        super(context);
    }

    public abstract RefreshViewHolder<T> createHolder(ViewGroup parent, int viewType);

    @Override
    public BaseViewHolder<T> onCreateItemHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void addData(List<T> items) {
        addItems(items);
    }
}
