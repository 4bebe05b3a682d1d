/*
 * Stateless singleton that runs each Runnable it receives, typed as a plain Action1;
 * RxUtils.scheduleOnWithError subscribes with it.
 */
package com.dallevex.biuu.rx;

import rx.functions.Action1;

final class RunnableAction implements Action1 {

    private static final RunnableAction instance = new RunnableAction();

    private RunnableAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object action) {
        ((Runnable) action).run();
    }
}
