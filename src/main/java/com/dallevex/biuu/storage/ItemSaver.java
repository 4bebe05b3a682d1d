package com.dallevex.biuu.storage;

import b.a.b.a_2;
import b.d.p;
import b.g_2;
import b.h_2;
import b.i.c;

import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.provider.PlayedHistory;

import java.util.List;

public class ItemSaver {
    /**
     * Saves one played game through the chain below and reports PlayedHistory.save's result to the
     * observer; a null observer is allowed.
     */
    public static void saveItem(PlayedHistory.PlayedGame item, final h_2<Boolean> observer) {
        // A null observer is replaced by one whose callbacks do nothing, so the chain always gets
        // a non-null subscriber.
        h_2<Boolean> localObserver = observer == null ? new h_2<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                handleResult(aBoolean);

            }

            protected void handleResult(Boolean aBoolean) {

            }
        } : observer;

        g_2.a(item)
                .r(new p<PlayedHistory.PlayedGame, Boolean>() {

                    @Override
                    public Boolean call(PlayedHistory.PlayedGame playedGame) {
                        return saveGame(playedGame);
                    }

                    private Boolean saveGame(PlayedHistory.PlayedGame playedGame) {
                        return PlayedHistory.save(AppUtils.getContext(), playedGame);
                    }
                })
                .d(c.e())
                .a(a_2.a())
                .b(localObserver);
    }

    /**
     * The observer must not be null; debug builds assert on null, but the call continues.
     */
    public static void saveItems(List<PlayedHistory.PlayedGame> items, h_2<Boolean> observer) {
        if (observer == null) {
            AppInitHelper.debugAssert();
        }

        // the whole list is emitted as one item
        g_2.<List<PlayedHistory.PlayedGame>>a(items)
                .r(new p<List<PlayedHistory.PlayedGame>, Boolean>() {
                    @Override
                    public Boolean call(List<PlayedHistory.PlayedGame> items) {
                        return saveAll(items);
                    }

                    // Reports true whenever removeAll returns without throwing; removeAll's own
                    // outcome is not checked.
                    private Boolean saveAll(List<PlayedHistory.PlayedGame> items) {
                        PlayedHistory.removeAll(AppUtils.getContext(), items);
                        return true;
                    }
                })
                .d(c.e())
                .a(a_2.a())
                .b(observer);
    }
}
