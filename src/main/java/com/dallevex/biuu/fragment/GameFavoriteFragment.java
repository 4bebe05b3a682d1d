/*
 * Shows the signed-in user's favorite games in a three-column grid and lets them select and remove
 * favorites. A ViewFlipper switches among loading, error, content, empty and not-logged-in
 * children. onCreate registers for bus events, initViews sets up the grid, and initData attaches
 * the adapter and its click callback. onViewReady then either fetches the list or shows the login
 * prompt. The fetched games go into gameList, which the inner GameAdapter reads directly, and
 * editMode plus selectedPositions, shared by fragment and adapter, drive selection. A confirmed
 * delete sends the selected ids, removes the rows on success and posts an event that turns edit
 * mode off.
 */
package com.dallevex.biuu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.bean.GamePlayEditMessageBus;
import com.dallevex.biuu.bean.ItemClickCallback;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.retrofit.func.ApiException;
import com.dallevex.biuu.user.LoginActivity;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.AlertDialogBuilder;
import com.dallevex.biuu.view.RoundImageView;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏收藏页面展示。
 */
public class GameFavoriteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values passed to showState, which maps each to a fixed ViewFlipper child; they are not the
     * child indices themselves, e.g. STATE_CONTENT (3) shows child 0 and STATE_LOADING (1) shows
     * child 1.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_CONTENT = 3;
    private static final int STATE_EMPTY = 4;
    private static final int STATE_NOT_LOGIN = 5;
    /**
     * 视图状态切换器
     */
    private ViewFlipper stateFlipper;
    /**
     * 收藏游戏列表
     */
    private RecyclerView recyclerView;
    /**
     * Shown only while edit mode is on (see receiveEditModeBus); a tap opens the confirmation
     * dialog only when at least one position is selected.
     */
    private TextView deleteButton;
    private GameAdapter adapter;

    private TextView loginButton;
    private TextView failedText;
    /**
     * Single backing list read by the adapter, the span lookup and the item click handler;
     * setLoadingMore may append a footer pseudo-entry whose group type is GROUP_FOOTER, always
     * kept at the tail. LinkedList gives getLast and addLast.
     */
    private LinkedList<GameInfo> gameList = new LinkedList<>();
    /**
     * Three columns, used by the grid manager, the span lookup (the footer spans all three), the
     * item width split and the left/center/right alignment in bind.
     */
    private final int spanCount = 3;
    /**
     * 游戏编辑状态
     */
    private boolean editMode;
    /**
     * Holds gameList indices captured at click time, boxed as Integer; filled only by
     * toggleSelection and cleared on leaving edit mode or after a successful delete.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    public static int TYPE_NORMAL = 1;
    /**
     * Compared with GameInfo.getGroupType to recognize the footer entry in gameList.
     */
    public static int GROUP_FOOTER = 2;

    /**
     * Set in initViews to 2 * topOffset + 2 * sideMargin and subtracted from the screen width
     * before it is split into columns.
     */
    private int totalSpacing;
    /**
     * Payload sent by toggleSelection so a partial bind refreshes only the selection marker
     * instead of the icon, size and alignment.
     */
    private final String selectPayload = "select_payload";
    /**
     * Every request in the shown code asks for page 1; together with the large page size the whole
     * list comes back in one response.
     */
    private final int initialPage = 1;
    private final int pageSize = 1000;/*一次展示全部*/
    /**
     * Shared tag on remote icon loads so onDestroyView can cancel all pending ones with one
     * cancelTag call; the default-icon load in bind carries no tag.
     */
    private Object picassoTag = new Object();
    /**
     * Zero until computeItemSize first runs with a known screen width; itemHeight always equals
     * itemWidth, so tiles are square.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Pixel values converted in initViews from 15 dp and 27 dp.
     */
    private int topOffset;
    private int sideMargin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets receiveEditModeBus and receiveLoginInfoBus receive posted events on
        // the main thread.
        EventBusHelper.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_favorite;
    }

    @Override
    protected void initViews(View rootView) {
        stateFlipper = findView(R.id.game_favorite_viewflipper);
        recyclerView = findView(R.id.game_favorite_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The grid's own size does not depend on adapter contents, so item changes need not
        // trigger a relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Games take one of three columns while the footer entry takes the full width, so it sits
        // on its own row; the isEmpty check avoids calling get on an empty list.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //底部加载更多
                return gameList.isEmpty() || gameList.get(position).getGroupType() != GROUP_FOOTER ? 1 : spanCount;
            }
        });
        deleteButton = findView(R.id.game_favorite_delete_btn);
        deleteButton.setOnClickListener(this);
        loginButton = findView(R.id.login_btn);
        loginButton.setOnClickListener(this);
        failedText = findView(R.id.failed_txt);
        failedText.setOnClickListener(this);
        // Example: at a density of 2, topOffset is 30 px and sideMargin 54 px, so totalSpacing
        // becomes 30 * 2 + 54 * 2 = 168.
        topOffset = (int) AppUtils.dpToPx(getActivity(), 15);
        sideMargin = (int) AppUtils.dpToPx(getActivity(), 27);
        // Adds topOffset of empty space above every item, footer included.
        recyclerView.addItemDecoration(new TopOffsetDecoration());
        totalSpacing = topOffset * 2 + sideMargin * 2;
    }

    @Override
    protected void initData() {
        // The adapter must exist before any request, because onCompleted and the result handler
        // call into it.
        adapter = new GameAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // Outside edit mode a tap opens the game; in edit mode it toggles the selection.
                // The position comes from getLayoutPosition at tap time and may be out of range,
                // which is reported through reportError.
                if (!editMode) {
                    if (position >= 0 && position < gameList.size()) {
                        GameInfo gameInfo = gameList.get(position);
                        // Only entries whose status field equals 2 are opened; any other value
                        // shows the invalid-game toast and logs no event.
                        if (gameInfo.status == 2) {
                            openGame(gameInfo);
                            Analytics.onEvent(StatConstants.MY_GAME_FAVORITE_CLICK);
                        } else {
                            UiHelper.showShortToast(R.string.game_status_invalidate);
                        }
                    } else {
                        AppInitHelper.reportError();
                    }
                } else {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemsChanged() {
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
    }

    @Override
    protected void onViewReady() {
        // When no user is signed in, the login prompt shows; a later login event reaches
        // receiveLoginInfoBus, which starts the fetch.
        if (UserManager.getInstance().isLoggedIn()) {
            fetchFavorites();
        } else {
            showState(STATE_NOT_LOGIN);
        }
    }

    private void fetchFavorites() {
        // Every fetch starts at the first page as a fresh load, so the list is replaced rather
        // than appended to.
        requestFavorites(initialPage, false);
    }

    private void requestFavorites(final int currPage, final boolean isLoadMore) {
        // The loading child shows until a callback switches to content, empty, error or
        // not-logged-in.
        showState(STATE_LOADING);
        ErrorSubscriber subscriber = new ErrorSubscriber<List<GameInfo>>() {
            @Override
            public void onCompleted() {
                // Clears the loading-more flag, which also hides the footer view through
                // setLoadingMore(false).
                if (adapter.isLoadingMore()) {
                    adapter.setLoadingMore(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // Status -304 switches to the not-logged-in view, any other status to the error
                    // view. Errors that are not ApiException show either the not-logged-in view or
                    // the error view, depending on the current login state.
                    if (apiException.getStatus() == -304) {
                        showState(STATE_NOT_LOGIN);
                    } else {
                        showState(STATE_ERROR);
                    }
                } else {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        showState(STATE_NOT_LOGIN);
                    } else {
                        showState(STATE_ERROR);
                    }
                }
            }

            @Override
            public void onNext(List<GameInfo> gameList) {
                // The parameter shadows the field, so the handler reaches the fragment's list
                // through GameFavoriteFragment.this.
                handleGameList(gameList);
            }

            public void handleGameList(List<GameInfo> gameList) {
                // Content is shown first and replaced by the empty child when the response is null
                // or has no games.
                showState(STATE_CONTENT);
                if (gameList != null && !gameList.isEmpty()) {
                    // A fresh load clears the old games before merging; a load-more keeps them and
                    // appends.
                    if (!isLoadMore) {
                        GameFavoriteFragment.this.gameList.clear();
                    }
                    GameInfo footerGame = null;
                    if (!GameFavoriteFragment.this.gameList.isEmpty()) {
                        footerGame = GameFavoriteFragment.this.gameList.getLast();
                    }
                    // When a footer entry sits at the tail, new games are inserted before it so it
                    // stays last, e.g. [A, B, footer] plus [C] becomes [A, B, C, footer]; after a
                    // clear no footer is present, so this applies only to load-more.
                    if (footerGame != null && footerGame.getGroupType() == GROUP_FOOTER) {
                        GameFavoriteFragment.this.gameList.addAll(GameFavoriteFragment.this.gameList.size() - 1, gameList);
                    } else {
                        GameFavoriteFragment.this.gameList.addAll(gameList);
                    }
                    // A full refresh is used because the insertion point and count vary.
                    adapter.notifyDataSetChanged();
                } else {
                    showState(STATE_EMPTY);
                }
            }
        };
        // The request's subscription is handed to addSubscription from the base fragment.
        addSubscription(GameService.getInstanceWithClass(MainApi.class)
                .listFavoritesPage(currPage, pageSize, subscriber));
    }

    /**
     * Content is child 0, loading 1, error 2, empty 3 and not-logged-in 4; any other value leaves
     * the current child shown.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_LOADING:
                stateFlipper.setDisplayedChild(1);
                break;
            case STATE_ERROR:
                stateFlipper.setDisplayedChild(2);
                break;
            case STATE_CONTENT:
                stateFlipper.setDisplayedChild(0);
                break;
            case STATE_EMPTY:
                stateFlipper.setDisplayedChild(3);
                break;
            case STATE_NOT_LOGIN:
                stateFlipper.setDisplayedChild(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by equality with the stored buttons. Tapping the failed text retries
        // the fetch, and the login button opens LoginActivity.
        if (v.equals(deleteButton)) {
            if (selectedPositions.size() > 0) {
                confirmDelete();
            }
        } else if (v.equals(loginButton)) {
            startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
        } else if (v.equals(failedText)) {
            fetchFavorites();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEditModeBus(GamePlayEditMessageBus messageBus) {
        // The selection is cleared whenever the previous state was edit mode. Turning edit mode
        // off, or a repeated "on" event, therefore drops any selected positions.
        boolean editMode = messageBus.isEditMode();
        if (this.editMode) {
            this.selectedPositions.clear();//清理选中的位置
        }
        this.editMode = editMode;
        if (this.editMode) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // A full rebind shows or hides the selection marker on every visible tile.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginInfoBus(UserManager.UserEvent userEvent) {
        // Only login events trigger a refetch; other user events are ignored.
        if (userEvent.type == UserManager.UserEvent.TYPE_LOGIN) {
            fetchFavorites();
        }
    }

    /**
     * 添加或移除选中的位置
     */
    private void toggleSelection(int position) {
        // The bounds check skips stale positions. remove(Integer.valueOf(...)) removes by value,
        // whereas remove(int) would remove by index from selectedPositions.
        if (position >= 0 && position < gameList.size()) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(Integer.valueOf(position));
            } else {
                selectedPositions.add(position);
            }
            // The payload makes the adapter redraw only the marker of this one tile.
            adapter.notifyItemChanged(position, selectPayload);
        }
    }

    /**
     * 是否已选中
     */
    private boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * 删除确认
     */
    private void confirmDelete() {
        // Builds a yes/no dialog; "no" only dismisses it and leaves the selection as it was.
        if (selectedPositions.size() > 0) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitleRes(R.string.game_favorite_delete_confirm);
            builder.setCancelTextRes(R.string.no);
            builder.setOkTextRes(R.string.yes);
            builder.setCancelClickListener(v -> builder.dismiss());
            builder.setOkClickListener(v -> onDeleteConfirmed(builder, v));
            builder.show();
        }
    }

    /**
     * 删除行为确定
     */
    void onDeleteConfirmed(AlertDialogBuilder builder, View v) {
        // The dialog is closed before the request starts. Selected positions stay untouched until
        // the server confirms.
        builder.dismiss();
        deleteSelectedGames();
        Analytics.onEvent(StatConstants.MY_GAME_DELETE_MY_COLLECTION);
    }

    /**
     * 删除已选择的游戏
     */
    private void deleteSelectedGames() {
        if (selectedPositions.size() > 0) {
            // Collects the GameInfo for each selected position in the order the tiles were tapped.
            ArrayList<GameInfo> deleteGames = new ArrayList<>(selectedPositions.size());
            int selectPositionSize = selectedPositions.size();
            for (int i = 0; i < selectPositionSize; ++i) {
                deleteGames.add(gameList.get(selectedPositions.get(i)));
            }
            //拼接要删除的游戏id
            StringBuilder ids = new StringBuilder();
            // Joins the game ids with commas and no trailing separator, e.g. ids 7 and 12 give
            // "7,12".
            int deleteGameSize = deleteGames.size();
            for (int i = 0; i < deleteGameSize; i++) {
                ids.append(deleteGames.get(i).gameId);
                if (i != deleteGames.size() - 1) {
                    ids.append(",");
                }
            }
            if (TextUtils.isEmpty(ids.toString())) {
                AppInitHelper.reportError();
            }
            ErrorSubscriber subscriber = new ErrorSubscriber<BaseResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Shows the server's message when it is non-empty, otherwise the generic
                    // cancel-failed text; the list and the selection stay as they were.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        if (!TextUtils.isEmpty(apiException.getMessage())) {
                            UiHelper.showToast(apiException.getMessage());
                        } else {
                            UiHelper.showShortToast(R.string.game_favorite_cancel_failed);
                        }
                    } else {
                        UiHelper.showShortToast(R.string.game_favorite_cancel_failed);
                    }
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    handleCancelResponse(baseResponse);
                }

                public void handleCancelResponse(BaseResponse response) {
                    if (response != null) {
                        // Only status 200 removes the rows locally; any other status leaves
                        // gameList unchanged and shows a toast.
                        if (response.getStatus() == 200) {
                            removeDeletedItems();
                        } else if (!TextUtils.isEmpty(response.getMessage())) {
                            UiHelper.showToast(response.getMessage());
                        } else {
                            UiHelper.showShortToast(R.string.game_favorite_cancel_failed);
                        }
                    } else {
                        UiHelper.showShortToast(R.string.game_favorite_cancel_failed);
                    }
                }
            };
            addSubscription(GameService.getInstanceWithClass(MainApi.class)
                    .removeFavoritesWithCallback(ids.toString(), subscriber));
        }
    }

    private void removeDeletedItems() {
        // Sorting ascending lets the backward loop remove the highest index first. Removing 2
        // before 5 would shift the old index 5 to 4; with selections [5, 2], sorting gives [2, 5],
        // and the loop removes 5 and then 2.
        Collections.sort(selectedPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.intValue() - rhs.intValue();
            }
        });
        for (int i = selectedPositions.size() - 1; i >= 0; --i) {//从后往前移除，避免影响其他游戏的位置
            int position = selectedPositions.get(i);
            // Positions outside the current list are skipped instead of throwing.
            if (position >= 0 && position < gameList.size()) {
                gameList.remove(position);
                adapter.notifyItemRemoved(position);//更新该游戏位置的UI
                // Rebinds the items after the removed one, so their left/center/right alignment,
                // derived from position, is recomputed.
                adapter.notifyItemRangeChanged(position, gameList.size());
            }
        }
        // The posted message turns edit mode off, and this fragment's own receiveEditModeBus then
        // hides the delete button. An empty list also shows the empty child and sets the
        // hide-button flag on the message.
        selectedPositions.clear();//清理选中的位置
        GamePlayEditMessageBus messageBus = new GamePlayEditMessageBus(false);
        if (gameList.isEmpty()) {
            showState(STATE_EMPTY);
            messageBus.setHideButton(true);
        }
        EventBusHelper.post(messageBus);
    }

    private void computeItemSize() {
        // Runs only once a screen width is known and the sizes are unset, e.g. a 1080 px screen
        // with totalSpacing 168 gives (1080 - 168) / 3 = 304 px square tiles.
        if (UiHelper.getScreenWidth(getActivity()) > 0 && (itemWidth <= 0 || itemHeight <= 0)) {
            itemWidth = (UiHelper.getScreenWidth(getActivity()) - totalSpacing) / spanCount;
            itemHeight = itemWidth;
        }
    }

    private void openGame(GameInfo gameInfo) {
        // Launching is delegated to UiHelper.launchGame with the hosting activity.
        UiHelper.launchGame(getActivity(), gameInfo);
    }

    /**
     * Views of one game tile; the time text is hidden for every favorite. Tapping the icon area
     * plays or selects the game, and tapping the name opens its detail page.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundImageView gameImage;
        RelativeLayout imageLayout;
        TextView nameText;
        TextView timeText;
        ImageView selectImage;
        LinearLayout itemLayout;

        public GameViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.game_item_layout);
            imageLayout = itemView.findViewById(R.id.game_img_layout);
            gameImage = itemView.findViewById(R.id.game_img);
            nameText = itemView.findViewById(R.id.game_name);
            timeText = itemView.findViewById(R.id.game_time);
            timeText.setVisibility(View.GONE);
            selectImage = itemView.findViewById(R.id.game_edit_select_img);
            // The icon area gets its play/select listener in bind; the name opens the detail.
            nameText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The game comes from the tag set on gameImage in bind and is null for a tile never
            // bound. The detail screen receives its url and id, and the click is logged with the
            // game id.
            GameInfo gameInfo = (GameInfo) gameImage.getTag();
            if (gameInfo != null) {
                Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                intent.putExtra("param_url", gameInfo.getUrl());
                intent.putExtra("param_id", gameInfo.getGameId());
                getActivity().startActivity(intent);
                Analytics.onEvent(StatConstants.MY_GAME_COLLECTION_ITEM_CLICK, "gameid", gameInfo.getGameId());
            }
        }
    }

    /**
     * Wraps the footer layout. Bind leaves it untouched, and setLoadingMore controls its
     * visibility through footerView.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView loadText;
        private ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.footer_load_progressBar_small);
            loadText = itemView.findViewById(R.id.footer_load_text);
        }
    }

    /**
     * Puts topOffset above every item and no space on the other sides.
     */
    private class TopOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topOffset;
        }
    }

    /**
     * Reads the fragment's gameList directly rather than a copy, so each change to that list must
     * be followed by a notify call.
     */
    public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private View footerView;
        private Context context;
        private boolean loadingMore;
        /**
         * View-type ids returned by getItemViewType; they are separate from the GROUP_FOOTER value
         * stored on entries.
         */
        private int TYPE_ITEM = 0;
        private int TYPE_FOOTER = 1;
        ItemClickCallback itemClickListener;

        public GameAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(ItemClickCallback itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Footer entries get the footer layout and every other entry the game tile.
            return (gameList.get(position).getGroupType() == GROUP_FOOTER) ? TYPE_FOOTER : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // Only the most recently inflated footer view is kept, and setLoadingMore toggles
                // its visibility.
                footerView = inflater.inflate(R.layout.item_listview_footer, parent, false);
                return new FooterViewHolder(footerView);
            }
            View view = inflater.inflate(R.layout.item_game_played_list, parent, false);
            return new GameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof GameViewHolder) {
                // No payload means a full bind and selectPayload refreshes only the marker; any
                // other payload also gets a full bind. Footer holders are ignored here.
                if (payloads == null || payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else if (payloads.get(0).equals(selectPayload)) {
                    GameViewHolder baseHolder = (GameViewHolder) holder;
                    GameInfo gameInfo = gameList.get(position);

                    if (editMode) {
                        baseHolder.selectImage.setVisibility(View.VISIBLE);
                        if (isSelected(position)) {
                            baseHolder.selectImage.setImageResource(R.drawable.ic_edit_selected);
                        } else {
                            baseHolder.selectImage.setImageResource(R.drawable.ic_edit_normal);
                        }
                    } else {
                        baseHolder.selectImage.setVisibility(View.GONE);
                    }
                } else {
                    onBindViewHolder(holder, position);
                }
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GameViewHolder) {
                GameViewHolder baseHolder = (GameViewHolder) holder;
                GameInfo gameInfo;
                // Cheap after the first bind, because sizes are computed only while still unset.
                computeItemSize();

                gameInfo = gameList.get(position);
                baseHolder.nameText.setText(gameInfo.name);
                baseHolder.gameImage.setTag(gameInfo);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) baseHolder.imageLayout.getLayoutParams();
                if (params != null) {
                    // Layout params are reset only when the width differs, which avoids a layout
                    // request on every bind.
                    if (params.width <= 0 || params.width != itemWidth) {
                        params.width = itemWidth;
                        params.height = itemHeight;
                        baseHolder.imageLayout.setLayoutParams(params);
                    }
                }
                // Games without an icon get the gray default drawable. Others load remotely with
                // it as placeholder, and fit() scales the image to the view.
                if (TextUtils.isEmpty(gameInfo.icon)) {
                    Picasso.with(context).load(R.drawable.image_default_gray).fit().into(baseHolder.gameImage);
                } else {
                    Picasso.with(context).load(gameInfo.icon).tag(picassoTag).placeholder(R.drawable.image_default_gray)
                            .fit().into(baseHolder.gameImage);
                }
                // The listener reads getLayoutPosition at click time, so it still reports the
                // correct index after earlier rows were removed.
                baseHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, holder.getLayoutPosition());
                        }
                    }
                });

                if (editMode) {
                    baseHolder.selectImage.setVisibility(View.VISIBLE);
                    if (isSelected(position)) {
                        baseHolder.selectImage.setImageResource(R.drawable.ic_edit_selected);
                    } else {
                        baseHolder.selectImage.setImageResource(R.drawable.ic_edit_normal);
                    }
                } else {
                    baseHolder.selectImage.setVisibility(View.GONE);
                }

                // Aligns each tile by column: position % 3 == 0 is left, 1 is center and 2 is
                // right. For example, position 4 has (4 - 1) % 3 == 0 and is centered, while
                // position 5 has (5 + 1) % 3 == 0 and is aligned right.
                if (position % spanCount == 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    baseHolder.itemLayout.setLayoutParams(layoutParams);
                } else if ((position - 1) % spanCount == 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    baseHolder.itemLayout.setLayoutParams(layoutParams);
                } else if ((position + 1) % spanCount == 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    baseHolder.itemLayout.setLayoutParams(layoutParams);
                }
            } else if (holder instanceof FooterViewHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the footer entry when one is present.
            return gameList.size();
        }

        public boolean isLoadingMore() {
            return loadingMore;
        }

        /**
         * Turning it on appends a footer entry once, when the list is non-empty and has none, or
         * else shows the existing footer view. Turning it off only makes the footer view
         * invisible, keeping its space, and leaves the entry in gameList.
         */
        public void setLoadingMore(boolean loadingMore) {
            this.loadingMore = loadingMore;
            if (loadingMore) {
                if (!gameList.isEmpty() && gameList.getLast().getGroupType() != GROUP_FOOTER) {
                    GameInfo footerGame = new GameInfo();
                    footerGame.setGroupType(GROUP_FOOTER);
                    gameList.addLast(footerGame);
                    notifyDataSetChanged();
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                } else if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (!gameList.isEmpty() && gameList.getLast().getGroupType() == GROUP_FOOTER) {
                    if (footerView != null) {
                        footerView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every icon load still pending under picassoTag, so none completes into a
        // destroyed view.
        Picasso.with(AppUtils.getAppContext()).cancelTag(picassoTag);
    }

    /**
     * Returns the live list itself, so callers see and affect the fragment's own data.
     */
    public List getGameList() {
        return gameList;
    }
}
