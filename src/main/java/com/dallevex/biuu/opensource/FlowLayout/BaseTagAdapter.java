/*
 * Holds the tag list and one change callback that TagFlowLayout installs when the adapter is set.
 */
package com.dallevex.biuu.opensource.FlowLayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list. After changing the list call
 * notifyDataChanged so the layout rebuilds its tags.
 */
public abstract class BaseTagAdapter<T> {
    private final List<T> tagData;
    private Runnable onDataChanged;

    public BaseTagAdapter(List<T> tagData) {
        this.tagData = tagData;
    }

    public int getCount() {
        // A null list counts as zero tags.
        return tagData == null ? 0 : tagData.size();
    }

    public T getItem(int position) {
        return tagData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        // Before the adapter is attached no callback exists, so the call does nothing.
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }

    /**
     * Package-private so only the layout code in this package installs the callback.
     */
    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }
}
