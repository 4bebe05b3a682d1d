/*
 * Drives the home-screen scan. A tap on start starts the radar view, whose canStartPlaying
 * callback checks the network and then either fires a request through GameService or shows a toast
 * and refuses. The result, or null after repeated errors, is kept in biuuInfo, and scheduleResult
 * waits out a random delay on a timer before stopping the radar and calling showResult. Both the
 * request and the timer go through addSubscription, so BaseFragment's onDestroy cancels them.
 */
package com.dallevex.biuu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.apkfuns.logutils.LogUtils;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.BiuuInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.BiuuResultView;
import com.dallevex.biuu.view.RadarScanView;

import java.util.concurrent.TimeUnit;

/**
 * Home page get biuu result
 */

public class BiuuMainFragment extends BaseFragment {
    private TextView startButton;
    private BiuuResultView resultView;
    private RadarScanView radarView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private BiuuInfo biuuInfo;

    private static final int MIN_DELAY_MS = 2000;
    private static final int RANDOM_RANGE_MS = 5000;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_biuu_main;
    }

    @Override
    protected void initViews(View view) {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.up_in);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.down_out);

        resultView = view.findViewById(R.id.biuu_result);

        startButton = view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(this::onStartClick);

        radarView = view.findViewById(R.id.radarSechView);
        radarView.setOnPlayingListener(new RadarScanView.OnPlayingListener() {
            @Override
            public boolean canStartPlaying() {
                // Returning false tells the radar not to start. When it returns true, the request
                // has already been fired.
                boolean can = true;
                if (NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
                    requestBiuuInfo(0);
                    startButton.setText(R.string.scanning);
                } else {
                    UiHelper.showShortToast(R.string.network_disabled);
                    can = false;
                }
                return can;
            }

            @Override
            public void onPlayingStopped() {
                startButton.setText(R.string.click_start);
            }
        });
    }

    /**
     * Bound as a method reference on the start button; the radar's canStartPlaying callback
     * decides whether scanning actually begins.
     */
    void onStartClick(View view) {
        radarView.start();

    }

    /**
     * count is the number of failed attempts so far, since onError retries with count + 1. Calls
     * with 0 and 1 reach the service, and a call with 2 gives up, clears biuuInfo and schedules
     * the result with 1000 ms counted as already elapsed.
     */
    private void requestBiuuInfo(final int count) {
        if (count > 1) {
            biuuInfo = null;
            scheduleResult(1000);
        } else {
            // Request start time, so that the request's duration can be taken off the random delay
            // and the total wait stays close to that delay.
            final long time = System.currentTimeMillis();
            addSubscription(GameService.getInstance().getBiuuInfo(new ErrorSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((BiuuInfo) o);

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.e(e);
                    requestBiuuInfo(count + 1);
                }

                public void handleResult(BiuuInfo info) {
                    biuuInfo = info;
                    LogUtils.e(info);
                    // Example: a 700 ms request against a 3199 ms random delay leaves a 2499 ms
                    // timer.
                    scheduleResult(System.currentTimeMillis() - time);
                }
            }));
        }

    }

    /**
     * time is the part of the wait already spent, and the timer runs for randomDelay() minus it.
     * Both the timer's value and an error end in the same stop-and-show steps on the main thread.
     */
    private void scheduleResult(long time) {
        addSubscription(Observable.timer(randomDelay() - time, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onNext(Object o) {
                onDelayFinished((Long) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A timer error also stops the radar and shows whatever biuuInfo currently holds.
                LogUtils.e(e);
                radarView.stop();
                showResult();
            }

            public void onDelayFinished(Long delay) {
                radarView.stop();
                showResult();
            }
        }));
    }

    private void showResult() {
        // Null here means every request attempt failed, because requestBiuuInfo clears the field
        // once it gives up.
        if (biuuInfo == null) {
            UiHelper.showShortToast(R.string.retry);
        } else {
            // When a result is already visible, it animates out, and the new result is bound and
            // animates in when the hide ends.
            if (resultView.getVisibility() != View.VISIBLE) {
                resultView.bindInfo(getActivity(), biuuInfo);
                resultView.startAnimation(showAnimation);
                resultView.setVisibility(View.VISIBLE);
            } else {
                resultView.startAnimation(hideAnimation);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resultView.bindInfo(getActivity(), biuuInfo);
                        resultView.startAnimation(showAnimation);
                        resultView.setVisibility(View.VISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {}
                });
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewReady() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If AppUtils.randomInt(5000) returns 4200, then 4200 % 3001 = 1199 and the delay is 3199 ms.
     * The modulo keeps the offset below 3001, so a non-negative draw gives a delay from 2000 to
     * 5000 ms.
     */
    private int randomDelay() {
        return AppUtils.randomInt(RANDOM_RANGE_MS) % (RANDOM_RANGE_MS - MIN_DELAY_MS + 1) + MIN_DELAY_MS;
    }
}
