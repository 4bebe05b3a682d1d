/*
 * Drives a game search screen. Typing updates the trimmed keyword. The search button, the keyboard
 * search action and history-tag clicks all call recordHistory and then search. recordHistory
 * changes an in-memory LinkedList that mirrors SearchHistoryDao, and the matching database write
 * runs on an io thread. search hides the history page, cancels any earlier request, and fills
 * searchResults with full matches tagged GROUP_TYPE_DETAIL followed by fuzzy matches tagged
 * GROUP_TYPE_SIMPLE. SearchResultAdapter then picks a row layout from that tag and highlights the
 * keyword. A single hot-games adapter feeds two recommendation strips, one on the history page and
 * one on the results page.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.android.flexbox.FlexboxLayout;
import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.opensource.FlowLayout.BaseTagAdapter;
import com.dallevex.biuu.opensource.FlowLayout.FlowLayout;
import com.dallevex.biuu.opensource.FlowLayout.TagFlowLayout;
import com.dallevex.biuu.provider.SearchHistoryDao;
import com.dallevex.biuu.provider.SearchHistoryDao.SearchHistoryItem;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.GameSearchResultList;
import com.dallevex.biuu.retrofit.bean.TagInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.AlertDialogBuilder;
import com.dallevex.biuu.view.ColorTextView;
import com.dallevex.biuu.view.RecommendGameAdapter;
import com.dallevex.biuu.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * The STATE_* values have two uses: loadRecommend uses STATE_LOADING (1) and STATE_FAILED (2)
 * directly as child indexes of both recommend flippers, while setResultState maps all four values
 * to different children of resultFlipper.
 */
public class GameSearchActivity extends BaseActivity implements View.OnClickListener{

    /**页面状态：加载中、失败、成功、空*/
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_EMPTY = 4;

    /**返回按钮和开始搜索按钮*/
    private ImageButton backButton;
    private TextView startSearchButton;

    /**搜索输入框和清空输入内容按钮*/
    private EditText searchInput;
    private ImageView clearInputButton;

    // 内容ViewFlipper, 0：搜索历史，1：搜索结果
    /**内容ViewFlipper，0：搜索历史，1：搜索结果*/
    private ViewFlipper contentFlipper;

    // 搜索历史
    /**搜索历史*/
    private LinkedList<SearchHistoryItem> searchHistory = new LinkedList<>();
    /**整个搜索历史区域布局*/
    private View historyLayout;
    /**搜索历史标签容器*/
    private TagFlowLayout historyTagLayout;
    /**搜索历史标签适配器*/
    private HistoryTagAdapter historyAdapter;
    /**清空历史按钮*/
    private TextView clearHistoryButton;

    // 搜索页推荐列表
    /**搜索页推荐状态ViewFlipper*/
    private ViewFlipper recommendFlipper;
    /**搜索结果页推荐状态ViewFlipper*/
    private ViewFlipper resultRecommendFlipper;
    /**搜索页推荐列表控件*/
    private RecyclerView recommendRecycler;
    /**搜索结果页推荐列表控件*/
    private RecyclerView resultRecommendRecycler;
    /**搜索结果页后台接口返回的数据列表*/
    private ArrayList<GameInfo> searchResults = new ArrayList<>();
    /**搜索结果页推荐列表适配器*/
    private RecommendGameAdapter recommendAdapter;
    /**推荐列表加载失败时的重试控件*/
    private TextView retryText;

    // 搜索结果列表
    /**搜索结果页ViewFliper*/
    private ViewFlipper resultFlipper;
    /**搜索结果页列表控件*/
    private ListView resultListView;
    /**搜索结果页列表适配器*/
    private SearchResultAdapter resultAdapter;

    /**高亮显示所使用的关键字*/
    private String keyword = "";

    /**网络搜索Subscription*/
    private Subscription searchSubscription;

    //异步加载数据标识
    /**异步加载时需要使用的标识*/
    private Object picassoTag = new Object();

    //搜索显示控件间隔
    private int columnSpacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);

        // initViews must run first, because loadHistory's main-thread callback uses historyLayout
        // and historyAdapter and loadRecommend switches the recommend flippers.
        initViews();
        initData();
        loadRecommend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a search-screen resume event each time the screen returns to the foreground, not
        // only on first creation.
        Analytics.onEvent(StatConstants.SEARCH_RESUME);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.block_color_f0f0f0;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    /**
     * Keeps keyword equal to the trimmed input text; keyword is what the search actions submit and
     * what result rows highlight.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits that change only surrounding whitespace end here, e.g. typing a space after
            // "abc" trims back to "abc" and leaves keyword and the clear button untouched.
            if(keyword.equals(s.toString().trim()))
                return;
            keyword = s.toString().trim();
            // The clear button stays visible while the trimmed keyword has at least one character
            // and turns INVISIBLE otherwise, so it keeps its layout space.
            if(keyword.length() > 0)
                clearInputButton.setVisibility(View.VISIBLE);
            else
                clearInputButton.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 初始化界面控件
     */
    private void initViews(){
        backButton = findViewById(R.id.game_search_back);
        backButton.setOnClickListener(this);
        startSearchButton = findViewById(R.id.game_search_start_btn);
        startSearchButton.setOnClickListener(this);

        searchInput = findViewById(R.id.edit_search_input);
        // The keyboard action listener created here sends the search action to onEditorAction
        // below.
        searchInput.setOnEditorActionListener(GameSearchEditorListener.create(this));
        searchInput.addTextChangedListener(searchTextWatcher);

        clearInputButton = findViewById(R.id.edit_search_clear_btn);
        clearInputButton.setOnClickListener(this);

        contentFlipper = findViewById(R.id.game_search_content_viewflipper);
        // Child 0 is the history page and child 1 the results page; search and clearInput switch
        // between them.
        contentFlipper.setDisplayedChild(0);

        historyLayout = findViewById(R.id.game_search_history_layout);
        historyTagLayout = findViewById(R.id.search_hot_flowlayout);
        // The adapter wraps the same searchHistory list object, so each in-place change to that
        // list is shown after notifyDataChanged.
        historyAdapter = new HistoryTagAdapter(searchHistory);
        historyTagLayout.setAdapter(historyAdapter);
        historyTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Positions outside the current history list are ignored, and the tag click is
                // reported as not handled.
                boolean needHandled = false;
                if (position < 0 || position >= searchHistory.size())
                    return needHandled;
                SearchHistoryItem item = searchHistory.get(position);
                // setText fires searchTextWatcher, which already sets keyword to the trimmed text;
                // the next line then overwrites it with the stored string exactly as saved.
                searchInput.setText(item.searchString);
                keyword = item.searchString;
                needHandled = true;
                // Recording first moves the tapped entry to the front, with a fresh timestamp,
                // before the search request is sent.
                recordHistory(keyword);
                search(item.searchString);
                Analytics.onEvent(StatConstants.SEARCH_HISTORY_CLICK);
                return needHandled;
            }
        });
        clearHistoryButton = findViewById(R.id.game_search_history_clear);
        clearHistoryButton.setOnClickListener(this);

        // 15 dp converted to pixels; SpacingItemDecoration uses it as the left gap before every
        // recommendation card except the first.
        columnSpacing = (int)AppUtils.dpToPx(this,15);

        recommendFlipper = findViewById(R.id.game_search_recommend_viewflipper);
        recommendFlipper.setDisplayedChild(0);
        resultRecommendFlipper = findViewById(R.id.game_search_result_recommend_viewflipper);
        resultRecommendFlipper.setDisplayedChild(0);

        recommendRecycler = findViewById(R.id.game_search_recommend_recyclerview);
        // Both recommendation strips scroll horizontally, each with its own layout manager,
        // because a RecyclerView cannot share one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.addItemDecoration(new SpacingItemDecoration());
        resultRecommendRecycler = findViewById(R.id.game_search_result_recommend_recyclerview);
        LinearLayoutManager resultLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        resultRecommendRecycler.setLayoutManager(resultLayoutManager);
        resultRecommendRecycler.setHasFixedSize(true);
        resultRecommendRecycler.addItemDecoration(new SpacingItemDecoration());

        // The retry text sits inside the failure layout of the recommend flipper; tapping it goes
        // through onClick to loadRecommend.
        View retryLayout = findViewById(R.id.game_search_recommend_fail_layout);
        retryText = retryLayout.findViewById(R.id.failed_txt);
        retryText.setOnClickListener(this);

        resultFlipper = findViewById(R.id.game_search_result_viewflipper);
        resultListView = findViewById(R.id.game_search_result_listview);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // searchResults is the list the adapter shows, so the list position indexes it
                // directly.
                if (position < 0 || position >= searchResults.size())
                    return;
                GameInfo info = searchResults.get(position);
                Intent intent = new Intent(GameSearchActivity.this,GameDetailActivity.class);
                // The detail screen receives the game's url and its numeric id as a string.
                intent.putExtra("param_url",info.getUrl());
                intent.putExtra("param_id",String.valueOf(info.getGameId()));
                startActivity(intent);

                // The analytics event records whether the tapped row came from the full-match
                // group ("detail") or the fuzzy group ("simple").
                if (info.getGroupType() == GROUP_TYPE_DETAIL)
                    Analytics.onEvent(StatConstants.SEARCH_RESULT_CLICK,"type","detail","gameid",info.gameId);
                else
                    Analytics.onEvent(StatConstants.SEARCH_RESULT_CLICK,"type","simple","gameid",info.gameId);
            }
        });
        resultAdapter = new SearchResultAdapter();
        resultListView.setAdapter(resultAdapter);
    }

    /**
     * 初始化数据，搜索历史数据
     */
    private void initData(){
        loadHistory();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by which view was clicked; views that are none of the five listed ones are
        // ignored.
        if(v.equals(backButton)){
            finish();
        }else if(v.equals(startSearchButton)){
            // An empty keyword gets a hint toast instead of a search; the keyboard action follows
            // the same rule in onEditorAction.
            if (!TextUtils.isEmpty(keyword)){
                recordHistory(keyword);
                search(keyword);
            }else{
                UiHelper.showShortToast(R.string.search_hint_text);
            }
        }else if(v.equals(clearHistoryButton)){
            showClearHistoryDialog();
        }else if(v.equals(clearInputButton)){
            clearInput();
        }else if(v.equals(retryText)){
            // Reloading fetches the hot games again and resets both recommend flippers to their
            // loading child.
            loadRecommend();
        }
    }

    /**
     * Called for the search action of the soft keyboard.
     *
     */
    boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME search action is consumed (returns true); every other action returns false
        // so it is handled as usual.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            if (TextUtils.isEmpty(keyword)){
                UiHelper.showShortToast(R.string.search_hint_text);
            }else{
                recordHistory(keyword);
                search(keyword);
            }
            return true;
        }
        return false;
    }

    /**
     * 清空输入框，同时将显示界面重置为搜索历史界面
     */
    private void clearInput(){
        // Emptying the field makes the watcher turn the clear button INVISIBLE; keyword is also
        // reset here directly.
        searchInput.setText("");
        keyword = "";
        if(contentFlipper.getDisplayedChild() != 0)
            contentFlipper.setDisplayedChild(0);
        // The history section is shown again only if it has entries, so an empty history stays
        // hidden.
        if(!searchHistory.isEmpty())
            historyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载历史记录
     */
    private void loadHistory(){
        // Reads the stored history on an io thread and hands the single emitted list to the main
        // thread, where views can be changed.
        Observable.create(new Observable.OnSubscribe<List<SearchHistoryItem>>() {
            @Override
            public void call(Subscriber<? super List<SearchHistoryItem>> subscriber) {
                List<SearchHistoryItem> items = SearchHistoryDao.getSearchHistory(AppUtils.getAppContext());
                subscriber.onNext(items);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SearchHistoryItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<SearchHistoryItem> items) {
                showHistory(items);
            }

            private void showHistory(List<SearchHistoryItem> items){
                // An empty stored history hides the whole history section, including its clear
                // button.
                if(items.isEmpty()){
                    historyLayout.setVisibility(View.GONE);
                }else{
                    historyLayout.setVisibility(View.VISIBLE);
                    // Items are appended to the list the adapter holds; this method is called only
                    // from initData in onCreate, so on that path the list is still empty.
                    searchHistory.addAll(items);
                    historyAdapter.notifyDataChanged();
                }
            }
        });
    }

    /**
     * 更新已经有的历史记录，把它变为第一条
     * @param searchKey 需要存储的关键字
     */
    private void recordHistory(String searchKey){
        // Finds an existing entry by exact, case-sensitive match; for example "Mario" and "mario"
        // count as two separate entries.
        SearchHistoryItem item = null;
        boolean hasRecord = false;
        SearchHistoryItem targetItem = null;
        for (int i = 0;i < searchHistory.size();i++){
            item = searchHistory.get(i);
            if (item != null && item.searchString.equals(searchKey)){
                hasRecord = true;
                targetItem = item;
                break;
            }
        }
        // An existing entry is re-timestamped and moved, and a new string becomes a new entry, so
        // the list never gains a duplicate of an exact string.
        if (hasRecord && targetItem != null)
            moveHistoryToTop(targetItem);
        else
            addHistory(searchKey);
    }

    /**
     * 将一条已经有的历史记录变为第一条
     * @param historyItem
     */
    private void moveHistoryToTop(SearchHistoryItem historyItem){
        // Setting the time to now makes this entry the newest, so the descending sort below puts
        // it first.
        historyItem.searchTime = System.currentTimeMillis();
        Collections.sort(searchHistory, new Comparator<SearchHistoryItem>() {
            @Override
            public int compare(SearchHistoryItem lhs, SearchHistoryItem rhs) {
                // The comparison is reversed (rhs before lhs), so larger, more recent timestamps
                // come first.
                return Long.compare(rhs.searchTime, lhs.searchTime);
            }
        });
        // The UI is updated at once from the in-memory list; the database update below runs
        // afterwards on an io thread.
        historyAdapter.notifyDataChanged();

        // Saves the new timestamp through SearchHistoryDao.updateHistory off the main thread; the
        // Boolean result reaches onResult.
        Observable.just(historyItem).map(new Func1<SearchHistoryItem, Boolean>() {
            @Override
            public Boolean call(SearchHistoryItem searchHistoryItem) {
                return SearchHistoryDao.updateHistory(AppUtils.getAppContext(),searchHistoryItem);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean addResult) {
                onResult(addResult);
            }

            private void onResult(Boolean addResult){
            }
        });
    }

    /**
     * 添加一条新的历史记录
     * @param searchKey
     */
    private void addHistory(String searchKey){
        SearchHistoryItem item = new SearchHistoryItem();
        item.searchString = searchKey;
        item.searchTime = System.currentTimeMillis();
        // addFirst puts the newest search at the front, the same order moveHistoryToTop produces
        // by sorting on searchTime.
        searchHistory.addFirst(item);
        historyAdapter.notifyDataChanged();

        // Inserts the new entry through SearchHistoryDao.addHistory on an io thread after the
        // in-memory list has already changed.
        Observable.just(item).map(new Func1<SearchHistoryItem, Boolean>() {
            @Override
            public Boolean call(SearchHistoryItem searchHistoryItem) {
                return SearchHistoryDao.addHistory(AppUtils.getAppContext(),searchHistoryItem);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean addResult) {
                onResult(addResult);
            }

            private void onResult(Boolean addResult){
            }
        });
    }

    /**
     * 显示清空历史记录对话框
     */
    private void showClearHistoryDialog(){
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitleRes(R.string.game_search_clear_confirm);
        builder.setCancelTextRes(R.string.no);
        builder.setOkTextRes(R.string.yes);
        // Cancel only dismisses the dialog; confirm dismisses it and then starts clearHistory
        // through onClearConfirmed.
        builder.setCancelClickListener(GameSearchClearCancelListener.create(builder));
        builder.setOkClickListener(GameSearchClearConfirmListener.create(this,builder));
        builder.show();
    }

    /**
     * 清空对话框取消之后点击
     * @param builder Dialog
     * @param view 控件引用
     */
    static void onClearCancelled(AlertDialogBuilder builder, View view){
        // Static because it needs only the dialog; the clicked view is not used.
        builder.dismiss();
    }

    /**
     * 清空对话框确认之后点击
     * @param builder Dialog
     * @param view 控件引用
     */
    void onClearConfirmed(final AlertDialogBuilder builder, View view){
        // The dialog is dismissed before the asynchronous clear starts, so the result arrives with
        // no dialog on screen.
        builder.dismiss();
        clearHistory();
    }

    /**
     * 清空历史记录
     */
    private void clearHistory(){
        // The database is cleared first, and the in-memory list and views change only if that call
        // reports success.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Boolean result = SearchHistoryDao.clearHistory(AppUtils.getAppContext());
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean result) {
                onResult(result);
            }

            private void onResult(Boolean result){
                // On success the list is emptied and the section hidden; on failure the on-screen
                // history is kept and a toast is shown.
                if(result){
                    searchHistory.clear();
                    historyAdapter.notifyDataChanged();
                    historyLayout.setVisibility(View.GONE);
                }else{
                    UiHelper.showShortToast(R.string.game_search_clear_fail);
                }
            }
        });
    }

    /**
     * 搜索界面未输入任何内容时显示的推荐游戏
     */
    private void loadRecommend(){
        // Both recommend flippers switch to child 1, their loading view, until the request
        // finishes.
        recommendFlipper.setDisplayedChild(STATE_LOADING);
        resultRecommendFlipper.setDisplayedChild(STATE_LOADING);
        // The request is handed to addSubscription; the callbacks run through ErrorSubscriber, and
        // onError calls super before switching to child 2, the failure view with the retry text.
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getHotSearchGames(new ErrorSubscriber<List<GameInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                recommendFlipper.setDisplayedChild(STATE_FAILED);
                resultRecommendFlipper.setDisplayedChild(STATE_FAILED);
            }

            @Override
            public void onNext(List<GameInfo> gameInfos) {
                onRecommendLoaded(gameInfos);
            }

            private void onRecommendLoaded(List<GameInfo> relatedGames){
                // Child 0 of each recommend flipper holds its RecyclerView, so success shows the
                // list before the adapter is attached.
                recommendFlipper.setDisplayedChild(0);
                resultRecommendFlipper.setDisplayedChild(0);
                showRecommend(relatedGames);
            }
        }));
    }

    /**
     * 显示搜索时的推荐游戏
     * @param gameInfos 推荐游戏列表
     */
    private void showRecommend(List<GameInfo> gameInfos){
        // Each successful load builds a new adapter, so a retry replaces the previous data instead
        // of adding to it.
        recommendAdapter = new RecommendGameAdapter(this,gameInfos);
        recommendAdapter.setPicassoTag(picassoTag);
        recommendRecycler.setAdapter(recommendAdapter);
        // Both recyclers share this one adapter instance, so the two strips always show the same
        // games.
        resultRecommendRecycler.setAdapter(recommendAdapter);
    }

    /**
     * 执行搜索操作
     * @param searchKey
     */
    private void search(String searchKey){
        // Switches to the results page, child 1 of contentFlipper.
        if(contentFlipper.getDisplayedChild() != 1)
            contentFlipper.setDisplayedChild(1);
        setResultState(STATE_LOADING);

        // Old results are removed and the adapter notified before the request starts, so the
        // loading view never sits over stale rows.
        searchResults.clear();
        resultAdapter.notifyDataSetChanged();

        setSoftInputVisible(false);

        // An unfinished earlier search is unsubscribed, so only the latest request can write into
        // searchResults.
        if(searchSubscription != null && !searchSubscription.isUnsubscribed())
            searchSubscription.unsubscribe();
        // The reference is kept in searchSubscription so the next call to search can cancel it; it
        // is also handed to addSubscription.
        searchSubscription = GameService.getInstanceWithClass(MainApi.class).searchGames(searchKey, new ErrorSubscriber<GameSearchResultList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setResultState(STATE_FAILED);
            }

            @Override
            public void onNext(GameSearchResultList gameSearchResultList) {
                onSearchLoaded(gameSearchResultList);
            }

            private void onSearchLoaded(GameSearchResultList result){
                // Results count as present if either the full-match or the fuzzy-match list is
                // non-null and non-empty; a null result or two empty lists shows the empty state.
                boolean hasResult = false;
                if(result != null){
                    if(result.getFullMatchGames() != null && !result.getFullMatchGames().isEmpty())
                        hasResult = true;
                    if(result.getFuzzyMatchGames() != null && !result.getFuzzyMatchGames().isEmpty())
                        hasResult = true;
                }
                if(hasResult){
                    setResultState(STATE_SUCCESS);
                    showSearchResult(result);
                }else{
                    setResultState(STATE_EMPTY);
                }
            }
        });
        addSubscription(searchSubscription);
    }

    /**
     * 显示搜索结果
     * @param result 数据
     */
    private void showSearchResult(GameSearchResultList result){
        // Full matches are tagged GROUP_TYPE_DETAIL and added first, so they come before fuzzy
        // matches in the list.
        if(result.getFullMatchGames() != null){
            for(GameInfo info : result.getFullMatchGames()){
                info.setGroupType(GROUP_TYPE_DETAIL);
            }
            searchResults.addAll(result.getFullMatchGames());
        }
        // Fuzzy matches are tagged GROUP_TYPE_SIMPLE and appended; getItemViewType reads these
        // tags to pick the row layout.
        if(result.getFuzzyMatchGames() != null){
            for(GameInfo info : result.getFuzzyMatchGames()){
                info.setGroupType(GROUP_TYPE_SIMPLE);
            }
            searchResults.addAll(result.getFuzzyMatchGames());
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * 设置搜索结果页面状态
     * @param state 状态码
     */
    private void setResultState(final int state){
        // resultFlipper children are 0 list, 1 loading, 2 failed, 3 empty, so STATE_SUCCESS (3)
        // shows child 0; values not listed leave the flipper unchanged.
        switch (state){
            case STATE_LOADING:
                resultFlipper.setDisplayedChild(1);
                break;
            case STATE_FAILED:
                resultFlipper.setDisplayedChild(2);
                break;
            case STATE_SUCCESS:
                resultFlipper.setDisplayedChild(0);
                break;
            case STATE_EMPTY:
                resultFlipper.setDisplayedChild(3);
                break;
        }
    }

    /**
     * 将与文本框中keyword匹配的内容高亮显示
     * @param sourceText 显示在textView上的文本
     * @param keyword 关键字
     * @param textView 显示文本的控件
     */
    private void highlightKeyword(String sourceText,String keyword,TextView textView){
        // Returns without touching textView if either string is empty or only whitespace, so
        // callers must set the plain text first.
        if(TextUtils.isEmpty(sourceText) || TextUtils.isEmpty(sourceText.trim()) || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim()))
            return;
        sourceText = sourceText.trim();
        keyword = keyword.trim();
        // Example of the direct path: source "Super Mario" with keyword "Mario" is found at index
        // 6 and colored from 6 to 11.
        if(!sourceText.contains(keyword)){
            boolean any = false;
            // When the keyword as a whole is not found, each non-blank keyword character is
            // checked on its own, case-sensitively.
            for(char c : keyword.toCharArray()){
                String s = String.valueOf(c).trim();
                if(!TextUtils.isEmpty(s) && sourceText.contains(s)){
                    any = true;
                    break;
                }
            }
            // If no character matches, the text set by the caller stays as it is, and the method
            // returns in either case.
            if(any){
                SpannableString spannable = new SpannableString(sourceText);
                for(char c : keyword.toCharArray()){
                    String s = String.valueOf(c).trim();
                    if(!TextUtils.isEmpty(s) && sourceText.contains(s)){
                        // Only the first occurrence of each matching character is colored; e.g.
                        // keyword "ab" on source "bcd" colors just index 0 to 1.
                        int index = sourceText.indexOf(s);
                        int end = index + 1;
                        if(end > sourceText.length())
                            end = sourceText.length();
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),index,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(spannable);
            }
            return;
        }
        // Only the first occurrence of the whole keyword is colored; later repeats stay plain.
        int index = sourceText.indexOf(keyword);
        SpannableString spannable = new SpannableString(sourceText);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),index,index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Each entry becomes a freshly inflated tag view that shows its searchString.
     */
    private class HistoryTagAdapter extends BaseTagAdapter<SearchHistoryItem> {

        public HistoryTagAdapter(List<SearchHistoryItem> tagData) {
            super(tagData);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * A new view is inflated for every position, without reuse.
         */
        @Override
        public View getView(FlowLayout parent, int position, SearchHistoryItem t) {
            View view = getLayoutInflater().inflate(R.layout.item_game_search_history,parent,false);
            TextView item = view.findViewById(R.id.history_game_name);
            item.setText(t.searchString);

            return view;
        }
    }

    /**
     * Holds the views of a full-match row; getView stores it as the row's tag.
     */
    private class DetailResultHolder{
        RoundImageView image;
        TextView name;
        TextView desc;
        FlexboxLayout tagLayout;
    }

    /**
     * Holds the single name view of a fuzzy-match row.
     */
    private class SimpleResultHolder{
        TextView nameView;
    }

    /**
     * 搜索结果页列表适配器
     */
    private class SearchResultAdapter extends BaseAdapter{

        /**
         * View-type ids must fall in 0 to getViewTypeCount()-1, so 0 and 1 are used here instead
         * of the GROUP_TYPE values 1 and 2.
         */
        private final int TYPE_DETAIL = 0;
        private final int TYPE_SIMPLE = 1;

        @Override
        public int getCount() {
            return searchResults.size();
        }

        public GameInfo getGameAt(int index){
            return searchResults.get(index);
        }

        @Override
        public Object getItem(int position) {
            return getGameAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Any group type other than GROUP_TYPE_DETAIL, including an unset one, is treated as a
         * simple row.
         */
        @Override
        public int getItemViewType(int position) {
            GameInfo info = searchResults.get(position);
            return info.getGroupType() == GROUP_TYPE_DETAIL ? TYPE_DETAIL : TYPE_SIMPLE;
        }

        /**
         * Recycled views come from the same view type, so the tag cast in each branch matches the
         * holder created for that layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            DetailResultHolder detailResultHolder = null;
            SimpleResultHolder simpleResultHolder = null;
            // A new row inflates the layout for its type and stores the matching holder in the
            // view's tag for later reuse.
            if(convertView == null){
                switch (type){
                    case TYPE_DETAIL:
                        convertView = getLayoutInflater().inflate(R.layout.item_game_search_result_detail,parent,false);
                        detailResultHolder = new DetailResultHolder();
                        detailResultHolder.image = convertView.findViewById(R.id.game_search_result_img);
                        detailResultHolder.name = convertView.findViewById(R.id.game_search_result_name);
                        detailResultHolder.desc = convertView.findViewById(R.id.game_search_result_desc);
                        detailResultHolder.tagLayout = convertView.findViewById(R.id.game_search_result_tag_layout);
                        convertView.setTag(detailResultHolder);
                        break;
                    case TYPE_SIMPLE:
                        convertView = getLayoutInflater().inflate(R.layout.item_game_search_result_simple,parent,false);
                        simpleResultHolder = new SimpleResultHolder();
                        simpleResultHolder.nameView = convertView.findViewById(R.id.game_search_result_name);
                        convertView.setTag(simpleResultHolder);
                        break;
                }
            }else{
                switch (type){
                    case TYPE_DETAIL:
                        detailResultHolder = (DetailResultHolder)convertView.getTag();
                        break;
                    case TYPE_SIMPLE:
                        simpleResultHolder = (SimpleResultHolder)convertView.getTag();
                        break;
                }
            }
            // Binding always runs, for new and reused rows alike, so every field is overwritten
            // for the current game.
            GameInfo item = getGameAt(position);
            switch (type){
                case TYPE_DETAIL:
                    detailResultHolder.name.setText(item.getName());
                    detailResultHolder.desc.setText(item.getShortDesc());
                    //有些游戏临时没有带图，拿到的URL为空，这时显示为默认图片
                    if (TextUtils.isEmpty(item.getIcon()))
                        Picasso.with(AppUtils.getAppContext()).load(R.drawable.image_default_gray).fit().into(detailResultHolder.image);
                    else
                        Picasso.with(AppUtils.getAppContext())
                                .load(item.getIcon()).tag(picassoTag)
                                .placeholder(R.drawable.image_default_gray)
                                .fit().into(detailResultHolder.image);
                    FlexboxLayout flexboxLayout = detailResultHolder.tagLayout;
                    // A null tag list counts as zero tags, which hides every existing tag view.
                    int count = item.getTags() == null? 0 : item.getTags().size();
                    //绑定Tag
                    for(int i = 0;i < 4;i++){
                        // At most four tag slots are bound; existing children are reused and shown
                        // again, and extra slots are hidden, not removed.
                        if(i < count){
                            TagInfo tagInfo = item.getTags().get(i);
                            if(tagInfo != null){
                                // A slot with no child yet gets a new ColorTextView built from the
                                // TagInfo and added at the end; null tags are skipped.
                                if(flexboxLayout.getChildAt(i) != null){
                                    View view = flexboxLayout.getChildAt(i);
                                    view.setVisibility(View.VISIBLE);
                                    if(view instanceof ColorTextView){
                                        ColorTextView tv = (ColorTextView)view;
                                        tv.setText(tagInfo.getName());
                                        tv.setColor(tagInfo.getColor());
                                    }
                                }else{
                                    ColorTextView tv = new ColorTextView(AppUtils.getAppContext(),tagInfo);
                                    flexboxLayout.addView(tv);
                                }
                            }
                        }else{
                            if(flexboxLayout.getChildAt(i) != null)
                                flexboxLayout.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                    // Reads the keyword field as it is at bind time and recolors the name after
                    // setText above.
                    highlightKeyword(item.getName(),GameSearchActivity.this.keyword,detailResultHolder.name);
                    break;
                case TYPE_SIMPLE:
                    simpleResultHolder.nameView.setText(item.getName());
                    highlightKeyword(item.getName(),GameSearchActivity.this.keyword,simpleResultHolder.nameView);
                    break;
            }
            return convertView;
        }
    }

    /**
     * 首项无左间隔，其余项左间隔为columnSpacing
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position of the card decides the offset: 0 gets no left gap and every
            // later card gets columnSpacing.
            int position = parent.getChildLayoutPosition(view);
            if(position == 0){
                outRect.left = 0;
            }else{
                outRect.left = columnSpacing;
            }
        }
    }

    /**
     * 为搜索结果分类标识
     */
    private final int GROUP_TYPE_DETAIL = 1;
    /**
     * These group values are stored on GameInfo by showSearchResult and compared by
     * getItemViewType and the row click handler.
     */
    private final int GROUP_TYPE_SIMPLE = 2;

    /**
     * 显示或隐藏软键盘
     * @param value true显示，false隐藏
     */
    private void setSoftInputVisible(boolean value){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // true toggles the keyboard with HIDE_NOT_ALWAYS; false hides it using the window token of
        // searchInput, which is how search calls it.
        if (value){
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending image requests tagged with picassoTag, which the result rows and the
        // recommend adapter are given.
        Picasso.with(AppUtils.getAppContext()).cancelTag(picassoTag);
    }

}
