/*
 * Shows one row holding the load-failed layout, whose message text doubles as a retry control.
 * Each bind optionally offsets the text by topMargin and centres it. It then attaches a click
 * handler that forwards the tap to the ItemClickCallback from setRetryListener. The listener is
 * read at click time, so it may be set after binding.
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
import com.dallevex.biuu.bean.ItemClickCallback;

/**
 * @description 数据加载失败Adapter
 */
public class LoadFailedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int topMargin;
    private Context context;
    /**
     * May stay null; taps on the message are then ignored.
     */
    private ItemClickCallback retryListener;

    public LoadFailedAdapter(Context context) {
        this.context = context;
    }

    public void setRetryListener(ItemClickCallback listener) {
        this.retryListener = listener;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.include_load_failed_view, parent, false);
        return new FailedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FailedViewHolder) {
            FailedViewHolder failedHolder = (FailedViewHolder) holder;
            // Zero, the default, keeps the layout's own position; for a positive margin, the
            // text's parent must be a FrameLayout for the cast below.
            if (topMargin > 0) {
                //获取失败view
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) failedHolder.messageText.getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, 0);
                failedHolder.messageText.setLayoutParams(layoutParams);
                final FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) failedHolder.messageText.getLayoutParams();
                frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                failedHolder.messageText.setLayoutParams(frameLayoutParams);
            }
            // A new handler replaces the old one on every bind, since RecyclerView may rebind the
            // same holder.
            failedHolder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        // With a single row this is normally 0; it can be RecyclerView's
                        // NO_POSITION (-1) if the holder is no longer laid out.
                        final int position = holder.getLayoutPosition();
                        retryListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one row, whatever the data state.
        return 1;
    }


    private class FailedViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        public FailedViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.failed_txt);
        }
    }
}
