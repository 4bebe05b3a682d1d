/*
 * Binds a result view, a headlines record and an activity when created, and on each click forwards
 * the record, activity and clicked view to the result view's headlines handler. The private
 * constructor means instances are made only through create(), which returns the plain listener
 * type.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.view.View;

import com.dallevex.biuu.retrofit.bean.HeadlinesInfo;

final class HeadlinesClickListener implements View.OnClickListener {
    private final BiuuResultView resultView;
    private final HeadlinesInfo info;
    private final Activity activity;

    private HeadlinesClickListener(BiuuResultView resultView, HeadlinesInfo info, Activity activity) {
        this.resultView = resultView;
        this.info = info;
        this.activity = activity;
    }

    public static View.OnClickListener create(BiuuResultView resultView, HeadlinesInfo info, Activity activity) {
        return new HeadlinesClickListener(resultView, info, activity);
    }

    @Override
    public void onClick(View view) {
        resultView.onHeadlinesClick(info, activity, view);
    }
}
