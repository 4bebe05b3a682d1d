/*
 * Shows recommended games in a horizontal list, first from a local cache and then from the server.
 * onViewReady shows child 1 and loads the cached list through DataCache; whether or not the cache
 * holds games, fresh data is then requested. The server response is stored back into the cache as
 * JSON, and the list DataCache returns from that store is what gets shown. Child 2, the failure
 * view, appears only when no games are on screen, so a failed refresh keeps the cached list
 * visible.
 */
package com.dallevex.biuu.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observer;

import com.google.gson.Gson;
import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.cache.DataCache;
import com.dallevex.biuu.view.RecommendGameAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 推荐游戏碎片
 *
 */

public class RecommendFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecommendGameAdapter adapter;

    private ViewFlipper viewFlipper;
    private TextView failedText;

    /**
     * Passed to each adapter so onDestroyView can cancel its pending image loads.
     */
    private Object requestTag = new Object();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initViews(View parentView) {
        viewFlipper = findView(R.id.recommend_content_viewflipper);
        View failedView = findView(R.id.recommend_failed_layout);
        failedText = failedView.findViewById(R.id.failed_txt);
        failedText.setOnClickListener(this::onRetryClick);
        recyclerView = parentView.findViewById(R.id.hot_games_recyclerview);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecommendSpacingDecoration());
    }

    /**
     * Retry goes straight to the server, skipping the cache, and does not show the loading child
     * again.
     */
    void onRetryClick(View view){
        loadRemoteData();
    }

    /**
     * Left empty because the adapter is created in showGames once games arrive.
     */
    @Override
    protected void initData() {
    }

    /**
     * Each result gets a new adapter rather than updating the old one, so the newer list replaces
     * the cached one entirely.
     */
    private void showGames(List<GameInfo> games) {
        adapter = new RecommendGameAdapter(getActivity(), games);
        adapter.setPicassoTag(requestTag);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onViewReady() {
        loadCachedData();
    }

    private void loadCachedData() {
        viewFlipper.setDisplayedChild(1);
        DataCache.load("recommend_cache_data_key", new Observer<List<GameInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadRemoteData();
            }

            @Override
            public void onNext(List<GameInfo> tList) {
                handleCachedGames(tList);
            }

            public void handleCachedGames(List<GameInfo> cacheData) {
                if (cacheData != null && !cacheData.isEmpty()) {
                    // Cached games appear at once, and the server is still asked for a newer list.
                    viewFlipper.setDisplayedChild(0);
                    showGames(cacheData);
                    loadRemoteData();
                } else {
                    loadRemoteData();
                }
            }
        });
    }

    private void loadRemoteData() {
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getRecommendGames(new ErrorSubscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The error goes to ErrorSubscriber first; the failure view is shown only when no
                // games are on screen yet.
                if (adapter == null || adapter.getGames() == null || adapter.getGames().isEmpty()) {
                    viewFlipper.setDisplayedChild(2);
                }
            }

            @Override
            public void onNext(BaseResponse tBaseResponse) {
                handleResponse(tBaseResponse);
            }

            public void handleResponse(BaseResponse response) {
                cacheResponse(response);
            }
        }));
    }

    /**
     * The whole response is stored as Gson JSON under the same key loadCachedData reads, and
     * DataCache hands back the parsed game list to show.
     */
    private void cacheResponse(BaseResponse response) {
        DataCache.store("recommend_cache_data_key", new Gson().toJson(response), new Observer<List<GameInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (adapter == null || adapter.getGames() == null || adapter.getGames().isEmpty()) {
                    viewFlipper.setDisplayedChild(2);
                }
            }

            @Override
            public void onNext(List<GameInfo> tList) {
                handleGames(tList);
            }
            public void handleGames(List<GameInfo> games) {
                if (games != null && !games.isEmpty()) {
                    viewFlipper.setDisplayedChild(0);
                    showGames(games);
                } else if (adapter == null || adapter.getGames() == null || adapter.getGames().isEmpty()) {
                    viewFlipper.setDisplayedChild(2);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the adapter's pending image loads so they are not delivered into views of the
        // destroyed layout.
        Picasso.with(AppUtils.getAppContext()).cancelTag(requestTag);
    }

    private class RecommendSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item sits flush left; each later item gets a 15 dp gap before it.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = UiHelper.dpToPx(15);
            }
        }
    }

}
