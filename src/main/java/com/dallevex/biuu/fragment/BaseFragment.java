/*
 * Supplies a base fragment whose onCreateView inflates the subclass layout and then calls
 * initViews and initData, in that order, with onViewReady following from onViewCreated.
 * Subscriptions registered through addSubscription gather in one composite, which onDestroy
 * unsubscribes while also unregistering the fragment from the event bus.
 */
package com.dallevex.biuu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.biuu.rx.RxUtils;

import hermeseventbus.EventBusHelper;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    protected Activity activity;

    protected CompositeSubscription subscriptions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container. rootView must be assigned before initViews so that findView works
        // there.
        rootView = inflater.inflate(getLayoutId(), null);
        initViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    /**
     * Makes a new composite whenever RxUtils reports the current one as unsubscribed (the field
     * starts null), so additions after an unsubscribe are still tracked. A null subscription is
     * not added but is still returned.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Usable only after onCreateView has assigned rootView.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void onViewReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribe(subscriptions);
        EventBusHelper.unregister(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews(View view);


}
