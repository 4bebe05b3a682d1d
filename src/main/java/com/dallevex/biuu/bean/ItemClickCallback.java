/*
 * Listener contract for list rows: implementers must handle click and long click, while the four
 * default methods do nothing unless overridden.
 */
package com.dallevex.biuu.bean;

import android.view.View;

/**
 * Row callbacks of the list adapters. Each screen overrides only the extra events it uses.
 */
public interface ItemClickCallback {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    default void onLoadMore() {
    }

    default void onItemsChanged() {
    }

    default void onFooterClick() {
    }

    default void onClear() {
    }
}
