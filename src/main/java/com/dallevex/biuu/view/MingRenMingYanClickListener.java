/*
 * Binds a result view and a MingRenMingYanInfo record when created, and on each click forwards the
 * record and clicked view to the result view's onMingRenMingYanClick handler. Unlike the other
 * click listeners it carries no activity, and instances come only from create().
 */
package com.dallevex.biuu.view;

import android.view.View;

import com.dallevex.biuu.retrofit.bean.MingRenMingYanInfo;

final class MingRenMingYanClickListener implements View.OnClickListener {
    private final BiuuResultView resultView;
    private final MingRenMingYanInfo info;

    private MingRenMingYanClickListener(BiuuResultView resultView, MingRenMingYanInfo info) {
        this.resultView = resultView;
        this.info = info;
    }

    public static View.OnClickListener create(BiuuResultView resultView, MingRenMingYanInfo info) {
        return new MingRenMingYanClickListener(resultView, info);
    }

    @Override
    public void onClick(View view) {
        resultView.onMingRenMingYanClick(info, view);
    }
}
