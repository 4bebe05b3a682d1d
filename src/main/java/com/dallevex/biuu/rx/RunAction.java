/*
 * Stateless singleton that runs each Runnable it receives; RxUtils.scheduleOn uses it as the
 * onNext handler.
 */
package com.dallevex.biuu.rx;

import rx.functions.Action1;

final class RunAction implements Action1 {

    private static final RunAction instance = new RunAction();

    private RunAction() {
    }

    public static RunAction getInstance() {
        return instance;
    }

    @Override
    public void call(Object action) {
        ((Runnable) action).run();
    }
}
