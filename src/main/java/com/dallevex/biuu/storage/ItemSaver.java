/*
 * Runs played-history writes on RxJava's io scheduler and delivers the Boolean result on the
 * Android main thread. Each call wraps its input in a one-item Observable whose map step performs
 * the write through PlayedHistory, so the work only starts once subscribe is reached at the end of
 * the chain.
 */
package com.dallevex.biuu.storage;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.provider.PlayedHistory;

import java.util.List;

public class ItemSaver {
    public static void saveItem(PlayedHistory.PlayedGame item, final Observer<Boolean> observer) {
        // A null observer is replaced by one that ignores every result and error, so the save
        // still runs when the caller does not care about the outcome.
        Observer<Boolean> localObserver = observer == null ? new Observer<Boolean>() {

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

        // subscribeOn moves the map step, and so the write, to the io scheduler; observeOn sends
        // onNext, onError and onCompleted to the main thread.
        Observable.just(item)
                .map(new Func1<PlayedHistory.PlayedGame, Boolean>() {

                    @Override
                    public Boolean call(PlayedHistory.PlayedGame playedGame) {
                        return saveGame(playedGame);
                    }

                    private Boolean saveGame(PlayedHistory.PlayedGame playedGame) {
                        return PlayedHistory.save(AppUtils.getAppContext(), playedGame);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localObserver);
    }

    /**
     * Unlike saveItem, no substitute is made for a null observer; that case only reaches
     * AppInitHelper.debugAssert before the chain is built.
     */
    public static void removeItems(List<PlayedHistory.PlayedGame> items, Observer<Boolean> observer) {
        if (observer == null) {
            AppInitHelper.debugAssert();
        }

        // the whole list is emitted as one item
        Observable.<List<PlayedHistory.PlayedGame>>just(items)
                .map(new Func1<List<PlayedHistory.PlayedGame>, Boolean>() {
                    @Override
                    public Boolean call(List<PlayedHistory.PlayedGame> items) {
                        return removeAll(items);
                    }

                    // Always reports true once PlayedHistory.removeAll returns; an exception
                    // thrown there reaches the observer's onError instead.
                    private Boolean removeAll(List<PlayedHistory.PlayedGame> items) {
                        PlayedHistory.removeAll(AppUtils.getAppContext(), items);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
