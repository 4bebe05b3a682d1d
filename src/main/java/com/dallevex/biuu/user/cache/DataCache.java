/*
 * Keeps JSON responses for banners and for the recommend, hot and new game lists in a disk cache,
 * and turns them back into lists. load reads a cached string on an RxJava io thread. store writes
 * a fresh string and parses it on that thread too. Both hand the parsed list, or null, to the
 * Observer on the Android main thread. The key picks the parser: the banner key yields banner
 * beans and the three game keys yield GameInfo lists, so the caller's T must match the key it
 * passes.
 */
package com.dallevex.biuu.user.cache;

import android.text.TextUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.opensource.cache.DiskCache;
import com.dallevex.biuu.retrofit.base.BaseData;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.BannerResponse;
import com.dallevex.biuu.retrofit.bean.GameInfo;

import java.util.List;

public class DataCache {
    /**
     * These keys also select the parser in load and store; any other key makes both deliver null.
     */
    public static final String BANNER_CACHE_KEY = "banner_cache_data_key";
    public static final String RECOMMEND_CACHE_KEY = "recommend_cache_data_key";
    public static final String HOT_GAME_CACHE_KEY = "hot_game_data_page_one_cache_key";
    public static final String NEW_GAME_CACHE_KEY = "new_game_data_page_one_cache_key";
    /**
     * 本地缓存有效期5天
     */
    private static final int EXPIRE_DAYS = 5;
    //缓存数据有效期（秒）
    private static final int EXPIRE_TIME = 24 * 60 * 60 * EXPIRE_DAYS;

    public static <T> void load(final String key, Observer<T> subscriber) {
        Observable.just(key)
                .map(new Func1<String, T>() {
                    @Override
                    public T call(String key) {
                        try {
                            // Runs on the io thread because of subscribeOn below. An empty or
                            // absent entry, a key other than the four constants, or any parse
                            // exception all end with null reaching the subscriber's onNext.
                            String result = DiskCache.get(AppUtils.getAppContext())
                                    .getAsString(key);
                            if (!TextUtils.isEmpty(result)) {
                                if (key.equals(BANNER_CACHE_KEY)) {
                                    // Unchecked cast: a caller whose T is not a list of banner
                                    // beans fails only where it uses the value, not here.
                                    return (T) parseBanners(result);
                                } else if (key.equals(RECOMMEND_CACHE_KEY)
                                        || key.equals(HOT_GAME_CACHE_KEY)
                                        || key.equals(NEW_GAME_CACHE_KEY)) {
                                    return (T) parseGames(result);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static <T> void store(final String key, String result, Observer<T> subscriber) {
        Observable.just(result)
                .map(new Func1<String, T>() {
                    @Override
                    public T call(String result) {
                        try {
                            // Passes EXPIRE_TIME in seconds as the entry's lifetime: 24*60*60*5 =
                            // 432000.
                            DiskCache.get(AppUtils.getAppContext())
                                    .put(key, result, EXPIRE_TIME);
                            // The string is written before parsing, so a reply that fails to parse
                            // is still cached; its exception is discarded and null is delivered.
                            if (key.equals(BANNER_CACHE_KEY)) {
                                return (T) parseBanners(result);
                            } else if (key.equals(RECOMMEND_CACHE_KEY)
                                    || key.equals(HOT_GAME_CACHE_KEY)
                                    || key.equals(NEW_GAME_CACHE_KEY)) {
                                return (T) parseGames(result);
                            }
                        } catch (Exception e) {
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Any exception thrown here, from Gson or from reading the data envelope, is caught in load or
     * store, which then deliver null.
     */
    private static List<BannerResponse.BannerBean> parseBanners(String result) {
        BaseResponse<BannerResponse.BannerBeanList> response = new Gson()
                .fromJson(result, new TypeToken<BaseResponse<BannerResponse.BannerBeanList>>() {
                }.getType());
        BannerResponse.BannerBeanList beanList = response.getData();
        return beanList.getList();
    }

    /**
     * Uses the same envelope as parseBanners, but the data is a BaseData page of GameInfo, shared
     * by all three game keys.
     */
    private static List<GameInfo> parseGames(String result) {
        BaseResponse<BaseData<GameInfo>> response = new Gson()
                .fromJson(result, new TypeToken<BaseResponse<BaseData<GameInfo>>>() {
                }.getType());
        BaseData<GameInfo> beanList = response.getData();
        return beanList.getList();
    }
}
