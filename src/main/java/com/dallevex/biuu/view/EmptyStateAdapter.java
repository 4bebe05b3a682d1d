/*
 * Fills a RecyclerView with exactly one row, the inflated empty-state layout, so a list can show
 * its empty message in place of data. A top margin set before binding pushes the message text down
 * and centres it horizontally. With the default of zero, the layout's own placement is kept.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallevex.biuu.R;

/**
 * @description 空状态Adapter
 */
public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Pixel offset applied on the next bind; zero or less leaves the layout untouched.
     */
    private int topMargin;//顶部距离

    public EmptyStateAdapter(Context context) {
        this.context = context;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.include_load_empty_view, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            // Only a positive margin changes the layout, so an unset margin costs nothing on bind.
            if (topMargin > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyHolder.messageText.getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, 0);
                emptyHolder.messageText.setLayoutParams(layoutParams);
                // Requires the message text's parent to be a FrameLayout, or this cast throws; the
                // same params object is read again to set centre-horizontal gravity.
                final FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) emptyHolder.messageText.getLayoutParams();
                frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                emptyHolder.messageText.setLayoutParams(frameLayoutParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one item, so onBindViewHolder only ever sees position 0.
        return 1;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.failed_txt);
        }
    }
}
