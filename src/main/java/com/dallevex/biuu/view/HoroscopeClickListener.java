/*
 * Binds a result view, a horoscope record and an activity when created, and on each click forwards
 * the record, activity and clicked view to the result view's horoscope handler. The private
 * constructor means instances are made only through create(), which returns the plain listener
 * type.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.view.View;

import com.dallevex.biuu.retrofit.bean.HoroscopeInfo;

final class HoroscopeClickListener implements View.OnClickListener {
    private final BiuuResultView resultView;
    private final HoroscopeInfo info;
    private final Activity activity;

    private HoroscopeClickListener(BiuuResultView resultView, HoroscopeInfo info, Activity activity) {
        this.resultView = resultView;
        this.info = info;
        this.activity = activity;
    }

    public static View.OnClickListener create(BiuuResultView resultView, HoroscopeInfo info, Activity activity) {
        return new HoroscopeClickListener(resultView, info, activity);
    }

    @Override
    public void onClick(View view) {
        resultView.onHoroscopeClick(info, activity, view);
    }
}
