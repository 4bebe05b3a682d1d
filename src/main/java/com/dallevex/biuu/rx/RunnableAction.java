package com.dallevex.biuu.rx;

/**
 * Stateless shared instance.
 */
final class RunnableAction implements b.d.c {

    private static final RunnableAction instance = new RunnableAction();

    private RunnableAction() {
    }

    public static b.d.c getInstance() {
        return instance;
    }

    @Override
    public void call(Object action) {
        ((Runnable) action).run();
    }
}
