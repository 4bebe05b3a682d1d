/*
 * Holds the rows of a paged list plus a trailing load-more row, and keeps RecyclerView
 * notifications aligned with that extra row. Subclasses build item holders through
 * onCreateItemHolder. RefreshRecyclerView drives footerState through setFooterState while pages
 * arrive through addItems. The footer sits at position data.size(), so every position check
 * compares against the data size.
 */
package com.dallevex.biuu.view.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.biuu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a RefreshRecyclerView: the data rows, then one load-more footer row while there is
 * data. The footer shows the state the RefreshRecyclerView sets.
 */
public abstract class BaseRefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item rows report view type 0 unless a subclass overrides getItemViewType. No item type may
     * equal -1, because onCreateViewHolder checks for it first.
     */
    private static final int TYPE_FOOTER = -1;
    protected final Context context;
    private final List<T> data = new ArrayList<>();
    /**
     * Ready and loading look the same, so RefreshRecyclerView switches between them without a
     * redraw.
     */
    int footerState = RefreshRecyclerView.STATE_READY;

    public BaseRefreshAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<T> onCreateItemHolder(ViewGroup parent, int viewType);

    public List<T> getData() {
        return data;
    }

    /**
     * Appends a page; a list that was waiting for it becomes ready to load the next one.
     */
    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // E.g. with 10 rows, adding 5 gives start 10: five rows are inserted at 10 and the footer
        // moves to 15. Starting from empty, 10 items insert 11 rows.
        int start = data.size();
        data.addAll(items);
        if (footerState == RefreshRecyclerView.STATE_LOADING) {
            footerState = RefreshRecyclerView.STATE_READY;
        }
        // The first page brings the footer row along.
        notifyItemRangeInserted(start, start == 0 ? items.size() + 1 : items.size());
    }

    public void addItem(T item, int index) {
        // E.g. inserting at 2 into 4 rows makes the size 5, and rows 3..4 are rebound.
        boolean wasEmpty = data.isEmpty();
        data.add(index, item);
        // Inserting into an empty list also adds the footer row, hence a count of 2.
        notifyItemRangeInserted(index, wasEmpty ? 2 : 1);
        // The rows below move down; rebinding them keeps the positions they bound true.
        notifyItemRangeChanged(index + 1, data.size() - index - 1);
    }

    void setFooterState(int state) {
        footerState = state;
        if (!data.isEmpty()) {
            // Empty data has no footer row, so nothing is notified; the stored state still applies
            // once data arrives.
            notifyItemChanged(data.size());
        }
    }

    @Override
    public int getItemCount() {
        return data.isEmpty() ? 0 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // RecyclerView.ViewHolder is abstract, so the footer uses an empty anonymous subclass.
            // It is not a BaseViewHolder, and that is how onBindViewHolder tells it apart.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_more_footer, parent, false)) {
            };
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder<T> itemHolder = (BaseViewHolder<T>) holder;
            itemHolder.bindData(position, data.get(position));
            // bindData receives the position and onItemBound only the item; both run on every
            // bind.
            itemHolder.onItemBound(data.get(position));
            return;
        }
        View footer = holder.itemView;
        // Hidden collapses the row; no-more swaps the spinner for the end text; any other state
        // shows the spinner and the loading text.
        footer.setVisibility(footerState == RefreshRecyclerView.STATE_HIDDEN ? View.GONE : View.VISIBLE);
        boolean noMore = footerState == RefreshRecyclerView.STATE_NO_MORE;
        footer.findViewById(R.id.load_more_progress).setVisibility(noMore ? View.GONE : View.VISIBLE);
        ((TextView) footer.findViewById(R.id.load_more_text))
                .setText(noMore ? R.string.load_more_no_more : R.string.load_more_loading);
    }
}
