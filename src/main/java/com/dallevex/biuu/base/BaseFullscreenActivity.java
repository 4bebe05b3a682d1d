/*
 * Base AppCompat activity that ties background work, analytics and a loading dialog to the
 * activity lifecycle. Subscriptions passed to addSubscription collect in one composite that
 * onDestroy unsubscribes, along with unregistering from the event bus and dismissing the loading
 * dialog if one was created. onResume and onPause report page start and end to Analytics, and an
 * AppForceQuitMessageBus event on the main thread finishes the activity. Helpers cover a network
 * check with a toast and starting another activity by class with optional extras.
 */
package com.dallevex.biuu.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import com.dallevex.biuu.R;
import com.dallevex.biuu.bugly.AppForceQuitMessageBus;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.rx.RxUtils;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFullscreenActivity extends AppCompatActivity {
    protected CompositeSubscription subscriptions;
    private LoadingDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the composite on first use, or anew once it has been unsubscribed; a null argument
     * is skipped and returned unchanged.
     */
    public Subscription addSubscription(Subscription subscription) {
        if (RxUtils.isUnsubscribed(subscriptions)) {
            subscriptions = new CompositeSubscription();
        }
        if (subscription != null) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(getClass().getName());
        Analytics.onPause(this);
        Analytics.onEvent(StatConstants.TRUE_ACTIVITY_RESUME);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getName());
        Analytics.onResume(this);
        Analytics.onEvent(StatConstants.TRUE_ACTIVITY_RESUME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribe(subscriptions);
        EventBusHelper.unregister(this);
        if(loading!=null){
            loading.dismiss();
        }
    }

    /**
     * Created on first request with this activity as context and kept for the activity's life, so
     * onDestroy can dismiss it.
     */
    public LoadingDialog getLoading() {
        if (loading == null) {
            loading = new LoadingDialog(this, R.style.FullWidthDialog);
        }
        return loading;
    }

    protected boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.trade_without_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void startActivity(Class toClass) {
        startActivity(toClass, null);
    }

    public void startActivity(Class toClass, Bundle bundle) {
        final Intent intent = new Intent(this, toClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Delivered only while the activity is registered on the event bus, which BaseActivity does in
     * onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveAppForceQuitBus(AppForceQuitMessageBus msg) {
        finish();
    }
}
