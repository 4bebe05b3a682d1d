/*
 * Shows a game catalog split by category: a horizontal strip of category chips above a
 * pull-to-refresh grid of games that fetches further pages when scrolled to the end. Categories
 * arrive in one request and are wrapped with a local "all" entry at the front and an "upload"
 * entry at the end; picking a chip stores its id in selectedCategoryId and restarts paging through
 * refresh. Paging state is shared by refresh, loadMore and loadGames: currentPage is the next page
 * to ask for, dataPages records the pages already merged, and games is the adapter's own list, so
 * every change to it needs a notify call. An empty or failed first page swaps the grid's adapter
 * for a placeholder adapter, and showingEmpty tracks that swap.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Subscription;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.bean.ItemClickCallback;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.bean.CategoryBeanList;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.EmptyStateAdapter;
import com.dallevex.biuu.view.GameListAdapter;
import com.dallevex.biuu.view.LoadFailedAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GameCategoryActivity extends BaseActivity implements View.OnClickListener {

    private final int spanCount = 3;
    /**
     * Category id meaning "no filter"; it is also the id given to the local "all" entry.
     */
    private final int noCategory = -1;
    private final int firstPage = 1;
    private final int contentType = 1;
    private final int pageSize = 12;
    /**
     * Type markers for the two locally built entries, used to tell them apart from server
     * categories on click.
     */
    private final int categoryTypeAll = 101;
    private final int categoryTypeUpload = 201;

    private ImageView backButton;

    private ImageButton searchButton;

    private ViewFlipper contentFlipper;

    private RecyclerView categoriesRecycler;
    private CategoryAdapter categoryAdapter;

    private TextView failedText;
    private ArrayList<CategoryBeanList.CategoryBean> categories = new ArrayList<>();
    /**
     * Same list instance the game adapter renders, assigned from gameAdapter.getGames(), so
     * clearing or adding here changes the adapter's data directly.
     */
    private LinkedList<GameInfo> games;
    private TextView categoryName;
    private int topSpacing;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView contentRecycler;
    private LoadFailedAdapter errorAdapter;
    private EmptyStateAdapter emptyAdapter;
    /**
     * True while the grid shows the empty or error adapter; it makes every cell full width and
     * blocks scroll-triggered paging.
     */
    private boolean showingEmpty;
    private GameListAdapter gameAdapter;

    private int selectedCategoryId = noCategory;
    
    /**
     * Next page to request; it goes back to firstPage on refresh and grows by one for each reply
     * that carries a list.
     */
    private int currentPage = firstPage;
    /**
     * Pages already merged into games, stored with key and value both equal to the page number;
     * only membership is checked.
     */
    public SparseIntArray dataPages = new SparseIntArray();
    /**
     * Holds the current game request so a new one can cancel it, keeping at most one page load in
     * flight.
     */
    private Subscription loadSubscription;

    /**
     * Shared with the game adapter's image requests so the scroll listener can pause and resume
     * them as a group.
     */
    private Object picassoTag = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_category);

        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.GAME_ALL_RESUME);
    }


    private void initViews() {
        backButton = findViewById(R.id.head_bar_btn_back);
        backButton.setOnClickListener(this);
        searchButton = findViewById(R.id.to_search_btn);
        searchButton.setOnClickListener(this);
        contentFlipper = findViewById(R.id.categories_content_viewflipper);

        this.failedText = findViewById(R.id.categories_fail_layout).findViewById(R.id.failed_txt);
        this.failedText.setOnClickListener(this);


        categoriesRecycler = findViewById(R.id.categories_recyclerview);
        // Three rows laid out horizontally, so the chip strip scrolls sideways.
        categoriesRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.HORIZONTAL));
        categoriesRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new CategoryAdapter();
        categoriesRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Upload entry opens the upload screen and skips selection, so it never becomes
                // the highlighted chip.
                if (position >= 0 && position < categories.size()) {
                    CategoryBeanList.CategoryBean item = categories.get(position);
                    Analytics.onEvent(StatConstants.CATEGORY_LIST_CLICK, "catalog", item.getName
                            (), "catalogid", String.valueOf(item.getId()));
                    if (item.getCategoryItemType() == categoryTypeUpload) {
                        startActivity(new Intent(GameCategoryActivity.this, GameUploadActivity.class));
                        return;
                    }
                }
                // selectCategory returns false when the tapped chip is already selected, which
                // avoids reloading the same list; an out-of-range position returns true but
                // applyCategory then ignores it.
                if (selectCategory(position)) {
                    applyCategory(position);
                }
            }


            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onFooterClick() {

            }
        });

        categoryName = findViewById(R.id.game_category_name);
        topSpacing = (int) AppUtils.dpToPx(this, 15.0F);
        int sideSpacing = (int) AppUtils.dpToPx(this, 27.0F);
        swipeRefresh = findViewById(R.id.game_category_swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(Color.BLUE);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        contentRecycler = findViewById(R.id.content_recyclerview);
        final GridLayoutManager manager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        contentRecycler.setLayoutManager(manager);
        contentRecycler.setHasFixedSize(true);
        contentRecycler.setItemAnimator(new DefaultItemAnimator());
        contentRecycler.addItemDecoration(new TopSpacingDecoration());

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // While a placeholder adapter is installed its positions do not match games, so
                // the lookup answers full width without indexing the list.
                if (showingEmpty) {
                    return spanCount;
                } else if (!games.isEmpty() && games.get(position).getGroupType() == GameListAdapter.GROUP_TYPE_FOOTER) { // 底部项占满一行

                    // Footer item spans all three columns so it sits on its own row below the
                    // grid.
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });


        contentRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                // Paging starts only when scrolling comes to rest with the last item visible and
                // the last movement downward.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount() - 1;

                    if (scrollingDown && lastItem == itemCount) {
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            return;
                        }

                        // A visible footer doubles as the "page load running" flag, so repeated
                        // idle events at the end do not start parallel loads.
                        if (gameAdapter.isFooterVisible()) {
                            return;
                        }
                        gameAdapter.setFooterVisible(true);
                        loadMore();
                    }
                }

                // Image loading runs while idle or dragged by touch and is paused during a fling
                // (settling), keeping fast scrolls smooth.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Picasso.with(AppUtils.getAppContext()).resumeTag(picassoTag);

                } else {
                    Picasso.with(AppUtils.getAppContext()).pauseTag(picassoTag);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy of zero counts as downward, and placeholder content never counts, so an empty
                // or error screen cannot trigger loadMore.
                scrollingDown = dy >= 0 && !showingEmpty;
                int topPadding = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    topPadding = recyclerView.getChildAt(0).getTop();
                }
                // Pull-to-refresh is allowed only while the first attached child's top edge is not
                // above the list's top, which stops refresh gestures mid-list.
                swipeRefresh.setEnabled(topPadding >= 0);
            }
        });

        this.gameAdapter = new GameListAdapter(this);
        gameAdapter.setRequestTag(picassoTag);
        gameAdapter.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (games != null && position >= 0 && position < games.size()) {
                    final GameInfo game = games.get(position);
                    if (game != null) {
                        final Intent intent = new Intent(GameCategoryActivity.this, GameDetailActivity.class);
                        intent.putExtra("param_url", game.getUrl());
                        intent.putExtra("param_id", game.getGameId());

                        startActivity(intent);
                        Analytics.onEvent(StatConstants.GAME_START_TYPE, "type",
                                "icon", "page",
                                "allgame"
                                , "gameid", game.getGameId());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onFooterClick() {

            }
        });

        this.games = gameAdapter.getGames();
        gameAdapter.setSpanCount(spanCount);
        // Passes the total horizontal padding: with 15dp and 27dp this is 2*15 + 2*27 = 84dp,
        // converted to pixels.
        gameAdapter.setHorizontalPadding(topSpacing * 2 + sideSpacing * 2);
        contentRecycler.setAdapter(gameAdapter);

        this.errorAdapter = new LoadFailedAdapter(this);
        errorAdapter.setTopMargin((int) AppUtils.dpToPx(this, 30.0F));

        errorAdapter.setRetryListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Retry restarts from the first page, which also reinstalls the game adapter.
                refresh();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onFooterClick() {

            }
        });

        this.emptyAdapter = new EmptyStateAdapter(this);
        emptyAdapter.setTopMargin((int) AppUtils.dpToPx(this, 30.0F));
    }

    /**
     * Moves the highlight to the given chip, updates the title and refreshes both affected rows.
     * Example: chip 0 selected and chip 2 tapped, so chip 0 is cleared, chip 2 set, rows 2 and 0
     * notified, and true returned. Only the first selected chip found is cleared.
     */
    private boolean selectCategory(int position) {
        if (position < 0 || position >= categories.size()) {
            return true;
        }

        int categoryCount = categories.size();
        int selected = -1;
        for (int i = 0; i < categoryCount; i++) {
            CategoryBeanList.CategoryBean item = categories.get(i);
            if (item.isSelected()) {
                selected = i;
                if (i == position) {
                    return false;
                }

                item.setSelected(false);
                break;
            }
        }
        CategoryBeanList.CategoryBean item = categories.get(position);
        item.setSelected(true);
        categoryName.setText(item.getName());
        categoryAdapter.notifyItemChanged(position);
        if (selected != -1) {
            categoryAdapter.notifyItemChanged(selected);
        }
        return true;
    }

    private void applyCategory(int position) {
        if (position < 0 || position >= categories.size()) {
            return;
        }

        CategoryBeanList.CategoryBean item = categories.get(position);
        // The "all" entry maps back to noCategory, which turns filtering off in loadGames.
        if (item.getCategoryItemType() == categoryTypeAll) {
            selectedCategoryId = noCategory;
        } else {
            selectedCategoryId = item.getId();
        }

        // Clearing before refresh empties the grid at once, while the new request is still
        // running.
        games.clear();
        gameAdapter.notifyDataSetChanged();
        refresh();
    }

    private void loadData() {
        // Both requests start at once; the game grid does not wait for the category strip.
        loadCategories();
        refresh();
    }

    private void loadCategories() {

        // child 1: loading, 0: content, 2: load failed
        contentFlipper.setDisplayedChild(1);
        // Registered through addSubscription, which lets the base activity manage this request
        // alongside the others.
        addSubscription(
                GameService.getInstanceWithClass(MainApi.class)
                        .requestCategories(new ErrorSubscriber<CategoryBeanList>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(CategoryBeanList allList) {
                                contentFlipper.setDisplayedChild(0);

                                // Rebuilding from scratch keeps exactly one "all" entry first and
                                // one "upload" entry last, even after a retry; the "all" entry
                                // comes back selected.
                                categories.clear();
                                addAllCategory();
                                categories.addAll(allList.getList());
                                addUploadCategory();
                                categoryAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // Failure shows the flipper's failed child, whose text view
                                // retries only the category request.
                                contentFlipper.setDisplayedChild(2);
                            }
                        }));
    }

    private void addAllCategory() {
        CategoryBeanList.CategoryBean allItem = new CategoryBeanList.CategoryBean();
        allItem.setId(noCategory);
        allItem.setCategoryItemType(categoryTypeAll);
        allItem.setName(getString(R.string.category_all));
        allItem.setSelected(true);
        categories.add(allItem);
    }

    private void addUploadCategory() {
        CategoryBeanList.CategoryBean uploadItem = new CategoryBeanList.CategoryBean();
        uploadItem.setCategoryItemType(categoryTypeUpload);
        uploadItem.setName(getString(R.string.category_upload_game));
        categories.add(uploadItem);
    }

    private void refresh() {
        // Resets all paging state and reinstalls the game adapter, undoing any empty or error
        // placeholder before asking for the first page again.
        currentPage = firstPage;
        dataPages.clear();
        games.clear();
        gameAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        showingEmpty = false;
        contentRecycler.setAdapter(gameAdapter);

        // Passing append as false makes the reply replace games instead of extending it.
        loadGames(currentPage, false, selectedCategoryId);
    }

    private void loadMore() {
        loadGames(currentPage, true, selectedCategoryId);
    }

    private void loadGames(final int page, final boolean append, int categoryId) {
        // pages already loaded are not requested again
        if (dataPages.indexOfKey(page) >= 0) {
            if (gameAdapter != null) {
                gameAdapter.setFooterVisible(false);
            }
            return;
        }

        // A new request cancels the previous one, so a late reply for an older category or page
        // cannot be merged.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        // The filter flag is set only for a real category id, so noCategory asks for all games.
        loadSubscription = GameService.getInstanceWithClass(MainApi.class)
                .requestGames(contentType, categoryId, categoryId != noCategory, page,
                        pageSize, new ErrorSubscriber<List<GameInfo>>() {

                            @Override
                            public void onCompleted() {
                                // Footer is hidden when the stream completes, which lets the
                                // scroll listener start the next page.
                                if (gameAdapter.isFooterVisible()) {
                                    gameAdapter.setFooterVisible(false);
                                }

                                // Only a first-page load turned the refresh spinner on, so only it
                                // turns it off here.
                                if (page == firstPage) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onNext(List<GameInfo> list) {


                                if (!append) {
                                    games.clear();
                                }

                                // First-page replies decide between the game grid and the empty
                                // placeholder; later pages never switch adapters.
                                if (page == firstPage) {
                                    if (list == null || list.isEmpty()) {
                                        showingEmpty = true;
                                        contentRecycler.setAdapter(emptyAdapter);
                                    } else {
                                        showingEmpty = false;
                                    }
                                }


                                // A reply without a list adds nothing.
                                if (list == null) {
                                    return;
                                }
                                // Marking the page and advancing currentPage happen only after a
                                // non-null list, so a null reply leaves the same page to be asked
                                // for again.
                                dataPages.put(page, page);
                                currentPage++;

                                GameInfo lastItem = null;
                                if (!games.isEmpty()) {
                                    lastItem = games.getLast();
                                }

                                // new items go before a trailing footer item
                                if (lastItem != null && lastItem.getGroupType() == GameListAdapter.GROUP_TYPE_FOOTER) {
                                    // Example: games holds 12 games plus a footer at index 12 and
                                    // the reply has 12 items, so they are inserted at indices 12
                                    // to 23 and the footer moves to index 24.
                                    GameCategoryActivity.this.games.addAll(games.size() - 1, list);
                                } else {
                                    GameCategoryActivity.this.games.addAll(list);
                                }
                                gameAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                t.printStackTrace();

                                // A failed first page shows the error adapter with its retry; a
                                // failed later page keeps the games already shown.
                                if (page == firstPage) {
                                    showingEmpty = true;
                                    contentRecycler.setAdapter(errorAdapter);
                                }
                            }
                        });
        addSubscription(loadSubscription);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(searchButton)) {
            startActivity(new Intent(this, GameSearchActivity.class));
        } else if (v.equals(failedText)) {
            // Retries only the category request; the game grid has its own retry in the error
            // adapter.
            loadCategories();
        }
    }


    private class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same gap above it, including the first row.
            outRect.top = topSpacing;
        }
    }

    /**
     * Renders the categories list as chips; each chip's selected state follows its entry's
     * selected flag so the layout can style the highlighted one.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private ItemClickCallback clickListener;

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_game_category_list, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
            holder.nameView.setText(categories.get(position).getName());
            if (categories.get(position).isSelected()) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reads the holder's position at click time rather than the bound
                        // position, so the callback gets the row's current index.
                        int pos = holder.getLayoutPosition();
                        clickListener.onItemClick(v, pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public void setClickListener(ItemClickCallback clickListener) {
            this.clickListener = clickListener;
        }
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name_category);
        }
    }
}
