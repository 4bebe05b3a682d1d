/*
 * Shows the game home screen: an auto-turning banner, a horizontal row of recommended games, and
 * two tabbed game lists, plus buttons that open the favorite, search and category screens. The
 * banner and the recommended row each load in two steps: a cached copy is read and shown first,
 * then the network is queried, and the network reply is serialized with Gson and written back to
 * the cache, whose callback shows it. Each section's ViewFlipper switches between child 0
 * (content), child 1 (shown while loading) and child 2 (failed, with a tappable text that retries
 * the network). Failures show child 2 only when that section has nothing on screen yet. Image
 * loads from both sections share one Picasso tag, which is cancelled when the view is destroyed.
 */
package com.dallevex.biuu.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observer;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameCategoryActivity;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.GameFavoriteActivity;
import com.dallevex.biuu.activity.GameSearchActivity;
import com.dallevex.biuu.activity.SpecialTopicActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.BannerResponse;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.cache.DataCache;
import com.dallevex.biuu.view.BannerImageHolder;
import com.dallevex.biuu.view.RecommendGameAdapter;
import com.dallevex.biuu.view.SensitiveViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The views used by onViewCreated, onClick and the loaders are found in initViews, so they must be
 * set before any of those run.
 */
public class GameMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sort types handed to the list fragments in the pager; page 0 gets TAB_HOT and page 1 gets
     * TAB_NEW.
     */
    public static final int TAB_HOT = 1;
    public static final int TAB_NEW = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_main;
    }

    /**
     * Two pages, both HotGameListFragment, differing only in the sort type set before the fragment
     * is returned.
     */
    private class GamePagerAdapter extends FragmentPagerAdapter {

        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HotGameListFragment fragment;
            if (position == 0) {
                fragment = new HotGameListFragment();
                fragment.setSortType(TAB_HOT);
            } else {
                fragment = new HotGameListFragment();
                fragment.setSortType(TAB_NEW);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem, so any position other than 0 is labelled as
            // the new-games page.
            if (position == 0) {
                return getString(R.string.hot_games_text);
            } else {
                return getString(R.string.new_games_text);
            }
        }
    }

    /**
     * Adds a left gap before every item of the recommended row except the first, so the row starts
     * flush while items are spaced apart.
     */
    private class GameItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the adapter position of the child, so the first item is found even after the
            // row has scrolled.
            int pos = parent.getChildLayoutPosition(view);

            if (pos == 0) {
                outRect.left = 0;
            } else {
                // itemSpacing is in pixels; on a screen with a density of 2, the 15dp set in
                // initViews gives a 30 pixel gap.
                outRect.left = itemSpacing;
            }
        }
    }

    private ImageButton favoriteButton;
    private ImageButton searchButton;
    private ViewFlipper bannerFlipper;
    private TextView bannerFailedText;
    private ConvenientBanner convenientBanner;
    /**
     * Banner list that is currently displayed; its index order matches the banner pages, so click
     * positions are looked up here.
     */
    private List<BannerResponse.BannerBean> bannerBeans;
    private ViewFlipper recommendFlipper;
    private TextView recommendFailedText;
    private RecyclerView hotGamesRecycler;
    private RecommendGameAdapter gameListAdapter;
    private SensitiveViewPager viewPager;
    private GamePagerAdapter pagerAdapter;
    private int itemSpacing;
    private TabLayout tabLayout;
    private TextView allGameButton;
    /**
     * Delay in milliseconds between automatic banner page turns.
     */
    private final int bannerIntervalMs = 5000;


    /**
     * Shared by banner holders and the recommended adapter so that onDestroyView can cancel all of
     * their image requests with one call.
     */
    private Object picassoTag = new Object();

    @Override
    protected void initViews(View rootView) {
        favoriteButton = findView(R.id.to_game_favorite_btn);
        searchButton = findView(R.id.to_search_btn);

        itemSpacing = (int) AppUtils.dpToPx(getActivity(), 15);

        bannerFlipper = findView(R.id.banner_content_viewflipper);

        // The failed layout contains its own failed_txt view; tapping it retries the banner
        // network request in onClick.
        bannerFailedText = findView(R.id.banner_failed_layout).findViewById(R.id.failed_txt);
        bannerFailedText.setOnClickListener(this);

        convenientBanner = rootView.findViewById(R.id.banner_layout);
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenientBanner.setPageIndicator(new int[]{R.drawable.page_dot_normal, R.drawable.page_dot_light});
        // The banner keeps turning every 5 seconds from here on, whatever data it later receives.
        convenientBanner.startTurning(bannerIntervalMs);
        // 图片的设定比例为8：3
        int height = UiHelper.getScreenWidth(getActivity()) * 3 / 8;
        // For a 1080 pixel wide screen the banner area is 1080 * 3 / 8 = 405 pixels high.
        bannerFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        recommendFlipper = findView(R.id.recommend_content_viewflipper);
        recommendFailedText = findView(R.id.recommend_failed_layout).findViewById(R.id.failed_txt);
        recommendFailedText.setOnClickListener(this);

        hotGamesRecycler = rootView.findViewById(R.id.hot_games_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        hotGamesRecycler.setLayoutManager(layoutManager);
        hotGamesRecycler.setHasFixedSize(true);
        hotGamesRecycler.addItemDecoration(new GameItemDecoration());
        viewPager = findView(R.id.viewpager);
        pagerAdapter = new GamePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opening on page 1 happens before the page listener is added, so this initial selection
        // sends no analytics event.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only user page changes after setup reach here; position 0 logs the hot tab,
                // position 1 the new tab.
                if (position == 0) {
                    Analytics.onEvent(StatConstants.HOME_EVERYBODY_PLAY_TAB_CLICK);
                } else  if (position == 1) {
                    Analytics.onEvent(StatConstants.HOME_TODAY_NEWS_TAB_CLICK);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = findView(R.id.tab_layout);
        // Tabs are built from the pager's page titles; the extra listener also moves the pager
        // when a tab is tapped.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Every tab after the first gets a 20dp left margin; the first keeps its default so the
        // tab row starts at its edge.
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            int leftMargin = (int) AppUtils.dpToPx(getActivity(), 20);
            if (i > 0) {
                // The first child of the TabLayout holds the tab views, so child i of it is the
                // view for tab i.
                ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
                View child = viewGroup.getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.setMargins(leftMargin, 0, 0, 0);
                child.requestLayout();
            }
        }

        allGameButton = findView(R.id.all_game_btn);
        allGameButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        favoriteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Guards against clicks arriving before any banner list is set or with a position
                // outside the list.
                if (bannerBeans != null &&
                        i >= 0 &&
                        i < bannerBeans.size()) {
                    BannerResponse.BannerBean bannerBean = bannerBeans.get(i);

                    // Type 1 opens a game, type 2 opens a topic, and any other type does nothing;
                    // each opened screen is also logged with its position.
                    if (bannerBean.getType() == 1) {
                        Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                        intent.putExtra("param_id", bannerBean.getGameId());
                        getActivity().startActivity(intent);

                        Analytics.onEvent(StatConstants.MAIN_BANNER_CLICK, "type", "game", "gameid", bannerBean.getGameId(), "position", String.valueOf(i));
                    } else if (bannerBean.getType() == 2) {
                        Intent intent = new Intent(getActivity(), SpecialTopicActivity.class);
                        intent.putExtra("param_topic_id", bannerBean.getTopicId());
                        startActivity(intent);

                        Analytics.onEvent(StatConstants.MAIN_BANNER_CLICK, "type", "topic", "topicid", String.valueOf(bannerBean.getTopicId()), "position", String.valueOf(i));
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both sections start from the cache; each loader goes on to the network itself.
        loadBannerCache();
        loadRecommendCache();

    }

    private void loadBannerCache(){
        // Shows the loading child until the cache answers.
        bannerFlipper.setDisplayedChild(1);
        DataCache.load("banner_cache_data_key",new Observer() {
            @Override
            public void onNext(Object o) {
                handleBanners((List<BannerResponse.BannerBean>) o);
            }

            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable t) {
                // A cache read failure goes straight to the network.
                loadBannerFromNetwork();
            }

            public void handleBanners(List<BannerResponse.BannerBean> banners){
                // Cached banners are shown at once and still refreshed from the network; an empty
                // or missing cache only triggers the network request.
                if(banners != null && !banners.isEmpty()){
                    bannerFlipper.setDisplayedChild(0);
                    showBanners(banners);
                    loadBannerFromNetwork();
                }else{
                    loadBannerFromNetwork();
                }
            }
        });
    }

    private void loadBannerFromNetwork(){
        // The subscription is registered with the base fragment through addSubscription.
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getBanners(new ErrorSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBannerResponse((BaseResponse<List<BannerResponse.BannerBean>>) o);
            }

            @Override
            public void onCompleted() {

            }

            public void handleBannerResponse(BaseResponse<List<BannerResponse.BannerBean>> response){
                // The reply is not shown here; it is serialized and stored, and the store callback
                // shows what it emits.
                cacheBannerResponse(response);
            }
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // If cached banners are already on screen they stay visible and no failure is
                // shown.
                if (bannerBeans == null || bannerBeans.isEmpty()) {
                    bannerFlipper.setDisplayedChild(2);
                }
            }
        }));
    }

    /**
     * Converts the whole response to JSON and hands it to DataCache under the same key that
     * loadBannerCache reads.
     */
    private void cacheBannerResponse(BaseResponse<List<BannerResponse.BannerBean>> response){
        String bannerResponse = new Gson().toJson(response);
        DataCache.store("banner_cache_data_key", bannerResponse, new Observer() {
            @Override
            public void onNext(Object o) {
                // Whatever the store emits is treated as the banner list to display.
                handleBanners((List<BannerResponse.BannerBean>) o);
            }

            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable t) {
                if (bannerBeans == null || bannerBeans.isEmpty()) {
                    bannerFlipper.setDisplayedChild(2);
                }
            }

            public void handleBanners(List<BannerResponse.BannerBean> banners){
                if(banners != null && !banners.isEmpty()){
                    bannerFlipper.setDisplayedChild(0);
                    showBanners(banners);
                }else{
                    // An empty result replaces nothing; the failed child appears only if no
                    // banners are shown yet.
                    if (bannerBeans == null || bannerBeans.isEmpty()) {
                        bannerFlipper.setDisplayedChild(2);
                    }
                }
            }
        });
    }

    /**
     * Replaces bannerBeans before building the pages, so click positions always index the list
     * that produced the images.
     */
    private void showBanners(List<BannerResponse.BannerBean> banners){
        bannerBeans = banners;
        // Image URLs are collected in the same order as bannerBeans, so page i shows banner i.
        List<String> networkImages = new ArrayList<>(bannerBeans.size());
        for (BannerResponse.BannerBean bannerBean : bannerBeans) {
            networkImages.add(bannerBean.getImg());
        }

        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerImageHolder(picassoTag);
            }
        }, networkImages);
    }


    /**
     * Follows the same cache-then-network steps as the banner, with its own cache key and flipper.
     */
    private void loadRecommendCache(){
        recommendFlipper.setDisplayedChild(1);
        DataCache.load("recommend_cache_data_key",new Observer() {
            @Override
            public void onNext(Object o) {
                handleRecommend((List<GameInfo>) o);
            }

            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable t) {
                loadRecommendFromNetwork();
            }

            public void handleRecommend(List<GameInfo> games){
                if(games != null && !games.isEmpty()){
                    recommendFlipper.setDisplayedChild(0);
                    showRecommendGames(games);
                    // A non-empty cache is shown and then refreshed from the network.
                    loadRecommendFromNetwork();
                }else{
                    loadRecommendFromNetwork();
                }
            }
        });
    }

    private void loadRecommendFromNetwork(){
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getRecommendGames(new ErrorSubscriber() {
            @Override
            public void onNext(Object o) {
                handleRecommendResponse((BaseResponse<List<GameInfo>>) o);
            }
            @Override
            public void onCompleted() {

            }
            public void handleRecommendResponse(BaseResponse<List<GameInfo>> response){
                cacheRecommendResponse(response);
            }
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // The adapter holds the games on screen; without one, or with an empty list, the
                // failed child is shown.
                if (gameListAdapter == null ||
                        gameListAdapter.getGames() == null ||
                        gameListAdapter.getGames().isEmpty()) {
                    recommendFlipper.setDisplayedChild(2);
                }
            }
        }));
    }

    /**
     * Stores the JSON of the whole response under the key loadRecommendCache reads.
     */
    private void cacheRecommendResponse(BaseResponse<List<GameInfo>> response){
        String recommendResponse = new Gson().toJson(response);
        DataCache.store("recommend_cache_data_key", recommendResponse, new Observer() {
            @Override
            public void onNext(Object o) {
                handleRecommend((List<GameInfo>) o);
            }
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable t) {
                if (gameListAdapter == null ||
                        gameListAdapter.getGames() == null ||
                        gameListAdapter.getGames().isEmpty()) {
                    recommendFlipper.setDisplayedChild(2);
                }
            }

            public void handleRecommend(List<GameInfo> games){
                if(games != null && !games.isEmpty()){
                    recommendFlipper.setDisplayedChild(0);
                    showRecommendGames(games);
                }else{
                    // An empty stored result keeps any games already shown and shows the failed
                    // child only when there are none.
                    if (gameListAdapter == null ||
                            gameListAdapter.getGames() == null ||
                            gameListAdapter.getGames().isEmpty()) {
                        recommendFlipper.setDisplayedChild(2);
                    }
                }
            }
        });
    }

    private void showRecommendGames(List<GameInfo> games){
        // Each call builds a new adapter and replaces the old one, so the row shows only the
        // latest list.
        gameListAdapter = new RecommendGameAdapter(getActivity(), games);
        gameListAdapter.setPicassoTag(picassoTag);
        hotGamesRecycler.setAdapter(gameListAdapter);

    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by comparing the view to the saved fields; the two failed texts
        // retry only their own section.
        if (view.equals(favoriteButton)) {
            Intent intent = new Intent(getActivity(), GameFavoriteActivity.class);
            startActivity(intent);

            Analytics.onEvent(StatConstants.MAIN_HISTORY_CLICK);
        } else if (view.equals(searchButton)) {
            Intent intent = new Intent(getActivity(), GameSearchActivity.class);
            startActivity(intent);

            Analytics.onEvent(StatConstants.HOME_SEARCH_CLICK);
        } else if (view.equals(allGameButton)) {
            Intent intent = new Intent(getActivity(), GameCategoryActivity.class);
            startActivity(intent);

            Analytics.onEvent(StatConstants.HOME_ALL_GAME_CLICK);
        } else if (view.equals(bannerFailedText)) {
            loadBannerFromNetwork();
        } else if (view.equals(recommendFailedText)) {
            loadRecommendFromNetwork();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending image loads started with the shared tag by the banner holders and the
        // recommended adapter.
        Picasso.with(AppUtils.getAppContext()).cancelTag(picassoTag);
    }
}
