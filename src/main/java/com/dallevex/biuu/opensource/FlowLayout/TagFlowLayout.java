/*
 * Builds its children from the adapter and rebuilds them whenever the adapter reports a change,
 * wiring each tag to report its own position.
 */
package com.dallevex.biuu.opensource.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children come from a BaseTagAdapter; a tap on a tag reports its position.
 */
public class TagFlowLayout extends FlowLayout {
    private BaseTagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseTagAdapter adapter) {
        this.adapter = adapter;
        // Registering before the first build makes every later notifyDataChanged rebuild this
        // layout.
        adapter.setOnDataChanged(this::buildTags);
        buildTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void buildTags() {
        // Old tags are dropped and a new view is requested for every item, so each rebuild calls
        // getView again.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // The listener is read at click time, so it may be set after the adapter; onTagClick's
            // return value is ignored.
            tag.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            addView(tag);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
