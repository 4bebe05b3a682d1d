/*
 * Shows the user's played-game history as a three-column grid and lets them open, inspect or
 * delete entries. onViewReady reads the history from PlayedHistory on an io thread and
 * showPlayedGames fills playedGames, which the inner adapter reads directly together with editMode
 * and selectedPositions. Tapping an icon opens the game, first asking the server for its status
 * when a network is available and caching that answer per game id; tapping the name opens a detail
 * screen. GamePlayEditMessageBus events switch edit mode, in which taps toggle selections that a
 * confirmed delete removes through ItemSaver and then from the grid. initViews must run before
 * initData, because the adapter is attached to the RecyclerView found there.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.bean.GamePlayEditMessageBus;
import com.dallevex.biuu.bean.ItemClickCallback;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.provider.PlayedHistory;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.storage.ItemSaver;
import com.dallevex.biuu.view.AlertDialogBuilder;
import com.dallevex.biuu.view.RoundImageView;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已玩过的游戏Fragment
 */
public class GamePlayedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Child 0 holds the grid, child 1 the loading state and child 2 the empty state; onViewReady,
     * showPlayedGames and removeSelectedItems switch between them.
     */
    private ViewFlipper viewFlipper;
    private RecyclerView recyclerView;
    private TextView deleteButton;

    private GamePlayedAdapter gamePlayedAdapter;
    /**
     * Backing list for the adapter: every adapter position and every entry of selectedPositions is
     * an index into it, so it must only change together with an adapter notification.
     */
    private LinkedList<PlayedHistory.PlayedGame> playedGames = new LinkedList<>();
    /**
     * Holds adapter positions, not games, which is why deletes must map them to games before the
     * list changes.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * bindItem's alignment code uses a literal 3 for the column, so both values must change
     * together.
     */
    private final int spanCount = 3;
    /**
     * Set lazily by updateItemSize and kept once positive, so the size is computed at most once
     * per fragment instance.
     */
    private int itemWidth; //游戏图片宽度
    private int itemHeight;//游戏图片高度

    private int topSpacing; //列表item顶部的间距
    private int horizontalSpacing; //列表item水平间距
    /**
     * Pixel width subtracted from the screen before splitting it into columns; at density 2 it is
     * 2*30 + 2*54 = 168 px.
     */
    private int totalSpacing;  //列表item总的间距

    /**
     * Decides whether an icon tap opens the game or toggles its selection, and whether the select
     * icon is shown.
     */
    private boolean editMode; //编辑模式标志
    /**
     * Passed to notifyItemChanged so bindPayload refreshes only the select icon instead of
     * rebinding the whole item.
     */
    private final String payloadSelect = "select_payload";

    /**
     * Groups the URL image loads so onDestroyView can cancel them all at once.
     */
    private Object picassoTag = new Object();

    /**
     * Caches only the statuses -901, -902 and 200 from checkGameStatus; any other answer is not
     * stored, so the next tap on that game asks the server again.
     */
    private HashMap<String, Integer> statusByGameId = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets receiveEditModeBus receive edit-mode events, including the ones this
        // fragment posts itself.
        EventBusHelper.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_played;
    }

    @Override
    protected void initViews(View parentView) {
        viewFlipper = findView(R.id.game_played_viewflipper);
        recyclerView = findView(R.id.game_played_recyclerview);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        deleteButton = findView(R.id.game_played_delete_btn);
        deleteButton.setOnClickListener(this);

        // Converted from dp so the gaps scale with screen density; the values feed
        // SpaceItemDecoration and totalSpacing.
        topSpacing = (int) AppUtils.dpToPx(getActivity(), 15.0F);
        horizontalSpacing = (int) AppUtils.dpToPx(getActivity(), 27.0F);

        //设置item间距
        recyclerView.addItemDecoration(new SpaceItemDecoration());

        totalSpacing = 2 * topSpacing + 2 * horizontalSpacing;
    }

    @Override
    protected void initData() {
        // Needs the recyclerView found in initViews, and it reads playedGames, which stays empty
        // until onViewReady delivers data.
        gamePlayedAdapter = new GamePlayedAdapter(getActivity());
        recyclerView.setAdapter(gamePlayedAdapter);
        gamePlayedAdapter.setItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside edit mode a tap tries to open the game; inside it only toggles the
                // selection.
                if (!editMode) {
                    //非编辑模式下打开游戏
                    if (position >= 0 && position < playedGames.size()) {
                        final PlayedHistory.PlayedGame playedGame = playedGames.get(position);
                        // Every cached value is one of the three checked below, so a cached game
                        // always returns here and never reaches the network check.
                        if (statusByGameId.containsKey(playedGame.gameId)) {
                            // -901 and -902 mean the game can't be played: a toast is shown and
                            // nothing opens.
                            if (statusByGameId.get(playedGame.gameId) == -901) {
                                UiHelper.showShortToast(R.string.game_status_invalidate);
                                return;
                            } else if (statusByGameId.get(playedGame.gameId) == -902) {
                                UiHelper.showShortToast(R.string.game_status_invalidate);
                                return;
                            } else if (statusByGameId.get(playedGame.gameId) == 200) {
                                openGame(playedGame);
                                Analytics.onEvent(StatConstants.MY_GAME_HISTORY_CLICK);
                                return;
                            }
                        }

                        // Without a network the status can't be checked, so the game opens
                        // directly; otherwise checkGameStatus opens it asynchronously if the
                        // status allows.
                        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
                            //无网络的时候直接打开游戏
                            openGame(playedGame);
                        } else {
                            checkGameStatus(playedGame.gameId);
                        }
                    } else {
                        // A position outside the list triggers AppInitHelper.reload instead of
                        // opening anything.
                        AppInitHelper.reload();
                    }

                } else {
                    //toggle 选择模式
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void onViewReady() {
        // Child 1 is shown while the history loads. showPlayedGames switches to child 0 when there
        // are games, and child 2 when there are none or the read fails.
        viewFlipper.setDisplayedChild(1);
        // The observable emits the whole history once and never calls onCompleted.
        final Observable<List<PlayedHistory.PlayedGame>> observable = Observable
                .create(new Observable.OnSubscribe<List<PlayedHistory.PlayedGame>>() {
                    @Override
                    public void call(Subscriber<? super List<PlayedHistory.PlayedGame>> subscriber) {
                        subscriber.onNext(PlayedHistory.getAll(AppUtils.getAppContext()));
                    }
                });

        // The history is read on an io thread and delivered on the main thread, where the views
        // and playedGames are touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PlayedHistory.PlayedGame>>() {
                    @Override
                    public void onNext(List<PlayedHistory.PlayedGame> playedGames) {
                        showPlayedGames(playedGames);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed read takes the same path as an empty history and shows the
                        // empty child.
                        showPlayedGames(null);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Only the delete button registers this fragment as its click listener.
        if (v.equals(deleteButton)) {
            //删除玩过的游戏
            showDeleteConfirm();
        }
    }

    /**
     * The fragment also posts this event from showPlayedGames and removeSelectedItems to leave
     * edit mode after loading or deleting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEditModeBus(GamePlayEditMessageBus bus) {
        boolean editFlag = bus.isEditMode();
        // Tests the previous mode, so selections are dropped whenever edit mode is left, and also
        // when an edit event arrives while already editing.
        if (this.editMode) {
            //清空选择记录
            selectedPositions.clear();
        }
        this.editMode = editFlag;

        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // A full rebind is needed because every visible item must show or hide its select icon.
        gamePlayedAdapter.notifyDataSetChanged();
    }

    /**
     * Every outcome except -901 and -902 opens the game: status 200, any other status, a null
     * response and a request error all call openGameById.
     */
    private void checkGameStatus(final String gameId) {
        //检测游戏的状态
        addSubscription(GameService.getInstanceWithClass(MainApi.class)
                .getGameStatus(gameId,
                        new Observer<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                if (baseResponse != null) {
                                    if (baseResponse.getStatus() == -901) {
                                        statusByGameId.put(gameId, baseResponse.getStatus());
                                        UiHelper.showShortToast(R.string.game_status_invalidate);
                                    } else if (baseResponse.getStatus() == -902) {
                                        statusByGameId.put(gameId, baseResponse.getStatus());
                                        UiHelper.showShortToast(R.string.game_status_invalidate);
                                    } else if (baseResponse.getStatus() == 200) {
                                        statusByGameId.put(gameId, 200);
                                        openGameById(gameId);
                                    } else {
                                        //其他的状态也进行处理
                                        openGameById(gameId);
                                    }
                                } else {
                                    openGameById(gameId);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                openGameById(gameId);
                            }
                        }));
    }

    /**
     * Looks the game up again by id because the list may have changed while the status request
     * ran; if it is no longer there, nothing opens.
     */
    private void openGameById(String gameId) {
        for (PlayedHistory.PlayedGame playedGame : playedGames) {
            if (playedGame.gameId.equals(gameId)) {
                openGame(playedGame);
                break;
            }
        }
    }

    /**
     * Positions outside playedGames are ignored, so a stale tap can't add an invalid index.
     */
    private void toggleSelection(int postion) {
        if (postion >= 0 && postion < playedGames.size()) {
            if (selectedPositions.contains(postion)) {
                // The Integer cast calls remove(Object), which removes by value; remove(int) would
                // remove by index, so deselecting position 4 in a one-entry list [4] would throw.
                selectedPositions.remove((Integer) postion);
            } else {
                selectedPositions.add(postion);
            }
            //只更新这部分
            gamePlayedAdapter.notifyItemChanged(postion, payloadSelect);
        }
    }

    private boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    private void showDeleteConfirm() {
        // The dialog is shown only when at least one item is selected.
        if (selectedPositions.size() > 0) {
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
            dialogBuilder.setTitleRes(R.string.game_played_history_delete_confirm);
            dialogBuilder.setCancelTextRes(R.string.no);
            dialogBuilder.setOkTextRes(R.string.yes);
            dialogBuilder.setCancelClickListener(v -> dialogBuilder.dismiss());
            dialogBuilder.setOkClickListener(v -> onDeleteConfirmed(dialogBuilder, v));
            dialogBuilder.show();
        }
    }

    /**
     * Dismisses the dialog before deleting, then records the analytics event.
     */
    void onDeleteConfirmed(AlertDialogBuilder dialogBuilder, View v) {
        dialogBuilder.dismiss();
        deleteSelected();
        Analytics.onEvent(StatConstants.MY_GAME_DELETE_PLAY_HISTORY);
    }

    /**
     * Positions are turned into game objects now, before the asynchronous ItemSaver call, while
     * they still match playedGames.
     */
    private void deleteSelected() {
        if (selectedPositions.size() > 0) {
            final List itemsToRemove = new ArrayList(selectedPositions.size());
            int size = selectedPositions.size();
            for (int i = 0; i < size; i++) {
                itemsToRemove.add(playedGames.get(selectedPositions.get(i)));
            }
            // If ItemSaver reports an error, onError does nothing, so the list, the selection and
            // edit mode stay as they were.
            ItemSaver.removeItems(itemsToRemove, new Observer<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Boolean aBoolean) {
                    handleDeleted(aBoolean);
                }

                // The grid is pruned whatever Boolean ItemSaver delivers.
                private void handleDeleted(Boolean isAllDeleted) {
                    //列表中删除数据,刷新列表
                    removeSelectedItems();
                }
            });
        }
    }

    /**
     * Sorts the positions in ascending order and removes them from the end, so each removal leaves
     * the lower positions still valid; with [1, 3] selected, removing 1 first would shift the game
     * at 3 down to 2.
     */
    private void removeSelectedItems() {
        Collections.sort(selectedPositions,
                new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        // Subtraction can't overflow here because positions are small non-negative
                        // indexes.
                        return o1 - o2;
                    }
                });
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            int position = selectedPositions.get(i);
            if (position >= 0 && position < playedGames.size()) {
                playedGames.remove(position);
                gamePlayedAdapter.notifyItemRemoved(position);
                // Items after the removed one change position and therefore column, so they are
                // rebound to update their alignment and selection icon.
                gamePlayedAdapter.notifyItemRangeChanged(position, playedGames.size());
            }
        }
        selectedPositions.clear();
        // Posting false leaves edit mode; when the list is now empty the bus also asks for the
        // button to be hidden.
        GamePlayEditMessageBus bus = new GamePlayEditMessageBus(false);
        if (playedGames.isEmpty()) { //现有的数据已经是空了
            viewFlipper.setDisplayedChild(2);
            bus.setHideButton(true);
        }
        EventBusHelper.post(bus);
    }

    /**
     * Sizes are computed only when the screen width is known and no positive size has been stored
     * yet.
     */
    private void updateItemSize() {
        //计算具体的itemsize
        if (UiHelper.getScreenWidth(getActivity()) > 0) {
            //let's update item size
            if (itemWidth <= 0 || itemHeight <= 0) {
                //need calculate size
                itemWidth = (UiHelper.getScreenWidth(getActivity()) - totalSpacing) / spanCount;
                itemHeight = itemWidth;
            }
        }
    }

    /**
     * Adds only a top gap; horizontal placement comes from the left, center and right rules set in
     * bindItem.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topSpacing;
        }
    }

    /**
     * Copies the history fields into a new GameInfo; fields the history doesn't record keep their
     * defaults.
     */
    private void openGame(PlayedHistory.PlayedGame playedGame) {
        GameInfo gameInfo = new GameInfo();
        gameInfo.gameId = playedGame.gameId;
        gameInfo.url = playedGame.gameUrl;
        gameInfo.display = playedGame.gameOrientation;
        gameInfo.name = playedGame.gameName;
        gameInfo.shortDesc = playedGame.shortDesc;
        gameInfo.icon = playedGame.gameImage;
        UiHelper.launchGame(getActivity(), gameInfo);
    }

    /**
     * Replaces the list's contents rather than the list itself, since the adapter reads this same
     * playedGames instance.
     */
    private void showPlayedGames(List<PlayedHistory.PlayedGame> gameList) {
        if (gameList != null && !gameList.isEmpty()) {
            viewFlipper.setDisplayedChild(0);
            playedGames.clear();
            playedGames.addAll(gameList);
            gamePlayedAdapter.notifyDataSetChanged();
            EventBusHelper.post(new GamePlayEditMessageBus(false));
        } else {
            viewFlipper.setDisplayedChild(2);
            // The two-argument event marks the empty case, matching the event removeSelectedItems
            // posts when the last game is deleted.
            EventBusHelper.post(new GamePlayEditMessageBus(false, true));
        }
    }

    /**
     * Holds no data of its own: it reads playedGames, editMode and selectedPositions from the
     * fragment.
     */
    public class GamePlayedAdapter extends RecyclerView.Adapter<GameViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private ItemClickCallback itemClickListener;

        public void setItemClickListener(ItemClickCallback itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public GamePlayedAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(inflater.inflate(R.layout.item_game_played_list, parent, false));
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Overriding the payload variant routes every bind through bindPayload, which falls back
         * to a full bind when no known payload is present.
         */
        @Override
        public void onBindViewHolder(GameViewHolder holder, int position, List<Object> payloads) {
            bindPayload(holder, position, payloads);
        }

        public void bindPayload(GameViewHolder holder, int position, List<Object> payloads) {
            if (payloads != null && !payloads.isEmpty()) {
                // Only the first payload is checked; anything other than payloadSelect leads to a
                // full rebind.
                if (payloads.get(0).equals(payloadSelect)) {
                    //只更新选择的状态
                    final PlayedHistory.PlayedGame playedGame = playedGames.get(position);
                    if (editMode) {
                        //编辑模式,根据是否选中更新状态
                        holder.selectImage.setVisibility(View.VISIBLE);
                        if (isSelected(position)) {
                            holder.selectImage.setImageResource(R.drawable.ic_edit_selected);
                        } else {
                            holder.selectImage.setImageResource(R.drawable.ic_edit_normal);
                        }
                    } else {
                        holder.selectImage.setVisibility(View.GONE);
                    }
                } else {
                    //默认全部更新
                    bindItem(holder, position);
                }
            } else {
                bindItem(holder, position);

            }

        }

        /**
         * Runs on every bind, including rebinding a recycled holder, so each view state set here
         * has both branches covered.
         */
        public void bindItem(final GameViewHolder holder, int position) {
            updateItemSize();
            final PlayedHistory.PlayedGame playedGame = playedGames.get(position);
            holder.nameView.setText(playedGame.gameName);

            // The tag carries the game to GameViewHolder.onClick, which has no position of its own
            // to look it up.
            holder.gameImage.setTag(playedGame);
            //动态计算具体的大小
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
            // Layout params are changed only when the width differs from the computed size; a
            // width of zero or less also covers the wrap and match constants.
            if (params != null && (params.width <= 0 || params.width != itemWidth)) {
                params.width = itemWidth;
                params.height = itemHeight;
                holder.imageLayout.setLayoutParams(params);
            }

            // With no image URL the default drawable is loaded without picassoTag, so
            // onDestroyView does not cancel it.
            if (TextUtils.isEmpty(playedGame.gameImage)) {
                Picasso.with(context).load(R.drawable.image_default_gray).fit().into(holder.gameImage);
            } else {
                Picasso.with(context)
                        .load(playedGame.gameImage)
                        .tag(picassoTag)
                        .placeholder(R.drawable.image_default_gray)
                        .fit().into(holder.gameImage);
            }

            // A time of zero or less clears the text so a recycled holder doesn't keep a previous
            // game's time.
            if (playedGame.recordTime > 0) {
                //显示具体的时间
                holder.timeView.setText(AppUtils.formatTime(playedGame.recordTime));
            } else {
                holder.timeView.setText("");
            }

            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //游戏点击的具体事件
                    if (itemClickListener != null) {
                        // getLayoutPosition is read at click time, so after removals the callback
                        // gets the item's current position rather than the one it was bound with.
                        itemClickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });

            // Repeats bindPayload's select-icon logic so a full bind leaves the same icon state as
            // a payload bind.
            if (editMode) {
                //编辑模式,根据是否选中更新状态
                holder.selectImage.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    holder.selectImage.setImageResource(R.drawable.ic_edit_selected);
                } else {
                    holder.selectImage.setImageResource(R.drawable.ic_edit_normal);
                }
            } else {
                holder.selectImage.setVisibility(View.GONE);
            }

            //处理item的显示
            if (position % 3 == 0) {
                //第一个对齐到左边
                RelativeLayout.LayoutParams itemStyle = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemStyle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.itemLayout.setLayoutParams(itemStyle);
            } else if ((position - 1) % 3 == 0) {
                //水平居中
                RelativeLayout.LayoutParams itemStyle = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemStyle.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.itemLayout.setLayoutParams(itemStyle);
            } else if ((position + 1) % 3 == 0) {
                //对齐屏幕的右边
                RelativeLayout.LayoutParams itemStyle = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemStyle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.itemLayout.setLayoutParams(itemStyle);
            }
        }

        @Override
        public int getItemCount() {
            return playedGames.size();
        }
    }

    /**
     * The icon area gets its listener in bindItem; this holder itself handles only clicks on the
     * name.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout itemLayout;
        RoundImageView gameImage;
        TextView nameView;
        ImageView selectImage;
        TextView timeView;
        RelativeLayout imageLayout;

        public GameViewHolder(View parentView) {
            super(parentView);
            itemLayout = parentView.findViewById(R.id.game_item_layout);
            imageLayout = parentView.findViewById(R.id.game_img_layout);
            gameImage = parentView.findViewById(R.id.game_img);
            nameView = parentView.findViewById(R.id.game_name);
            timeView = parentView.findViewById(R.id.game_time);
            // The time view is forced visible for every holder; an empty time leaves it blank
            // instead of hiding it.
            timeView.setVisibility(View.VISIBLE);
            selectImage = parentView.findViewById(R.id.game_edit_select_img);
            // The icon area gets its play/select listener in bind; the name opens the detail.
            nameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is null until bindItem has run for this holder, and then nothing opens.
            PlayedHistory.PlayedGame playedGame = (PlayedHistory.PlayedGame) gameImage.getTag();
            if (playedGame != null) {
                // The name opens the detail screen even in edit mode, since this listener doesn't
                // check editMode.
                Intent gameDetailIntent = new Intent(getActivity(), GameDetailActivity.class);
                gameDetailIntent.putExtra("param_url", playedGame.gameUrl);
                gameDetailIntent.putExtra("param_id", playedGame.gameId);
                getActivity().startActivity(gameDetailIntent);
                Analytics.onEvent(StatConstants.MY_GAME_HISTORY_ITEM_CLICK, "gameid", playedGame.gameId);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the loads tagged with picassoTag so they don't target views that are being
        // destroyed.
        Picasso.with(AppUtils.getAppContext()).cancelTag(picassoTag);
    }

    /**
     * Returns the live backing list rather than a copy, so changing it bypasses the adapter
     * notifications.
     */
    public List getPlayedGames() {
        return playedGames;
    }
}
