/*
 * Captures a header delegate and an ExpandableTextView so that running the task later calls the
 * delegate's updateTextWidth on that view; instances come only from create.
 */
package com.dallevex.biuu.activity;

import com.dallevex.biuu.view.ExpandableTextView;

final class ExpandTextRunnable implements Runnable {
    private final SpecialTopicActivity.HeaderDelegate owner;
    private final ExpandableTextView view;

    private ExpandTextRunnable(SpecialTopicActivity.HeaderDelegate owner, ExpandableTextView view) {
        this.owner = owner;
        this.view = view;
    }

    public static Runnable create(SpecialTopicActivity.HeaderDelegate owner, ExpandableTextView view) {
        return new ExpandTextRunnable(owner, view);
    }

    @Override
    public void run() {
        owner.updateTextWidth(view);
    }
}
