package com.dallevex.biuu.rx;

/**
 * Stateless shared instance.
 */
final class RunnableAction implements rx.functions.Action1 {

    private static final RunnableAction instance = new RunnableAction();

    private RunnableAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object action) {
        ((Runnable) action).run();
    }
}
