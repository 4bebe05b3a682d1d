/*
 * Binds a result view, a joke record and an activity when created, and on each click forwards the
 * record, activity and clicked view to the result view's joke handler. The private constructor
 * means instances come only from create(), which returns the plain listener type.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.view.View;

import com.dallevex.biuu.retrofit.bean.JokeInfo;

final class JokeInfoClickListener implements View.OnClickListener {
    private final BiuuResultView resultView;
    private final JokeInfo info;
    private final Activity activity;

    private JokeInfoClickListener(BiuuResultView resultView, JokeInfo info, Activity activity) {
        this.resultView = resultView;
        this.info = info;
        this.activity = activity;
    }

    public static View.OnClickListener create(BiuuResultView resultView, JokeInfo info, Activity activity) {
        return new JokeInfoClickListener(resultView, info, activity);
    }

    @Override
    public void onClick(View view) {
        resultView.onJokeClick(info, activity, view);
    }
}
