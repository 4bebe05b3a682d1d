/*
 * Shows recently played games in a horizontal list capped at eight tiles, plus a trailing "more"
 * tile that opens GameFavoriteActivity. onViewReady reads the history off the main thread into
 * historyList, which HistoryAdapter reads. Edit events from the event bus change the same list
 * through a block posted to the main thread. Tapping a game consults statusMap, a cache of server
 * status codes by game id, and then opens the game, shows a toast, or first asks the server
 * through checkGameStatus.
 */
package com.dallevex.biuu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameFavoriteActivity;
import com.dallevex.biuu.bean.GameEditHistoryBus;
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
import com.dallevex.biuu.rx.RxUtils;
import com.apkfuns.logutils.LogUtils;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史游戏碎片
 *
 */
public class HistoryFragment extends BaseFragment {

    /**
     * Example: with 10 games in history, getItemCount returns 9 and position 8 becomes the more
     * tile.
     */
    private static final int MAX_DISPLAY_COUNT = 8;

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;

    private ViewFlipper viewFlipper;
    private TextView failedText;

    /**
     * Backing list for HistoryAdapter, changed by showHistory and by the block that
     * receiveEditModeBus posts to the main thread.
     */
    private LinkedList<PlayedHistory.PlayedGame> historyList = new LinkedList<PlayedHistory.PlayedGame>();

    /**
     * Tag on the Picasso loads of game images, so onDestroyView can cancel all pending ones
     * together.
     */
    private Object requestTag = new Object();

    /**
     * Server status per game id, filled by checkGameStatus and read on taps. It lives as long as
     * the fragment, so a game once found invalid keeps showing the toast without a new request.
     */
    private HashMap<String, Integer> statusMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so receiveEditModeBus checks adapter and isAdded
        // before acting.
        EventBusHelper.register(this);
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
        recyclerView.addItemDecoration(new HistorySpacingDecoration());
    }

    /**
     * Retry reruns the history load, which shows the loading child again.
     */
    void onRetryClick(View view){
        onViewReady();
    }

    @Override
    protected void initData() {
        adapter = new HistoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onViewReady() {
        // Child 1 is shown while the history loads; showHistory switches back to child 0.
        viewFlipper.setDisplayedChild(1);
        // Reads the play history on an io thread and shows it on the main thread
        Observable.create(subscriber -> subscriber.onNext(PlayedHistory.getAll(AppUtils.getAppContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> showHistory((List<PlayedHistory.PlayedGame>) items),
                        throwable -> LogUtils.e(throwable));
    }

    void showHistory(List<PlayedHistory.PlayedGame> items) {
        viewFlipper.setDisplayedChild(0);
        // A null or empty result leaves the previous list and adapter untouched, though child 0 is
        // still shown.
        if (items != null && !items.isEmpty()) {
            historyList.clear();
            historyList.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds historyList to square tiles sized from the screen width; positions from
     * MAX_DISPLAY_COUNT onward get the more tile.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        private Activity activity;

        private int itemWidth;
        private int itemHeight;

        /**
         * The screen width, less 90 dp of margins, is split across this many tiles.
         */
        private final int columnCount = 3;

        public HistoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // updateItemSize reads the screen width from activity, so with a non-Activity context
            // activity stays null and the constructor only logs it.
            if (context instanceof Activity) {
                this.activity = (Activity) context;
            } else {
                LogUtils.e(new Throwable());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_recommend_game_adapter, parent, false);
            return new GameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final GameViewHolder gameViewHolder = (GameViewHolder) holder;
            // Size is computed on the first bind and reused; it is recomputed only while a
            // dimension is still zero or less.
            updateItemSize();
            if (position >= MAX_DISPLAY_COUNT) {
                bindMoreItem(gameViewHolder);
            } else {
                final PlayedHistory.PlayedGame item = historyList.get(position);
                gameViewHolder.gameName.setText(item.gameName);
                // The image's layout params are resized in place and set back, which makes the
                // view lay out again with the tile size.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gameViewHolder.gameImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                }
                gameViewHolder.gameImage.setLayoutParams(layoutParams);
                // The tag carries the game to GameViewHolder.onClick.
                gameViewHolder.gameImage.setTag(item);
                // Games without an image URL get the gray default drawable and no requestTag, so
                // cancelling that tag leaves these loads alone.
                if (TextUtils.isEmpty(item.gameImage)) {
                    Picasso.with(context).load(R.drawable.image_default_gray).fit()
                            .into(gameViewHolder.gameImage);
                } else {
                    Picasso.with(context).load(item.gameImage).tag(requestTag)
                            .placeholder(R.drawable.image_default_gray).fit()
                            .into(gameViewHolder.gameImage);
                }
            }
        }

        private void bindMoreItem(GameViewHolder viewHolder) {
            viewHolder.gameName.setText("");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.gameImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            viewHolder.gameImage.setLayoutParams(layoutParams);
            // A null tag is how the click handler recognises the more tile.
            viewHolder.gameImage.setTag(null);
            Picasso.with(context).load(R.drawable.more_item).fit().into(viewHolder.gameImage);
        }

        @Override
        public int getItemCount() {
            // Example: 3 games give 3 items, 8 give 8, and 9 or more give 9, which is eight games
            // plus the more tile.
            return historyList.size() > MAX_DISPLAY_COUNT ? MAX_DISPLAY_COUNT + 1 : historyList.size();
        }

        private void updateItemSize() {
            // Example: a 1080 px wide screen at density 3 gives a 270 px margin and tiles of (1080
            // - 270) / 3 = 270 px square.
            if (UiHelper.getScreenWidth(activity) > 0 && (itemWidth <= 0 || itemHeight <= 0)) {
                int itemMargin = (int) AppUtils.dpToPx(activity, 30 * 3);
                itemWidth = (UiHelper.getScreenWidth(activity) - itemMargin) / columnCount;
                itemHeight = itemWidth;
            }
        }
    }

    private class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView gameImage;

        public TextView gameName;

        public GameViewHolder(View itemView) {
            super(itemView);
            gameImage = itemView.findViewById(R.id.game_img);
            gameName = itemView.findViewById(R.id.game_name);
            gameImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                startActivity(new Intent(getActivity(), GameFavoriteActivity.class));
            } else {
                PlayedHistory.PlayedGame item = (PlayedHistory.PlayedGame) v.getTag();
                // A cached status decides without a request. Either negative code shows the
                // invalid-game toast, and 200 opens the game and logs the history click.
                if (statusMap.containsKey(item.gameId)){
                    if (statusMap.get(item.gameId) == -901) {
                        UiHelper.showShortToast(R.string.game_status_invalidate);
                        return;
                    } else if (statusMap.get(item.gameId) == -902) {
                        UiHelper.showShortToast(R.string.game_status_invalidate);
                        return;
                    } else if (statusMap.get(item.gameId) == 200) {
                        openGameInfo(item);
                        Analytics.onEvent(StatConstants.MY_GAME_HISTORY_CLICK);
                        return;
                    }
                }
                // Without a network, the game opens with no status check.
                if (NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
                    checkGameStatus(item.gameId);
                } else {
                    openGameInfo(item);
                }
            }
        }
    }

    /**
     * Asks the server for the game's status. A failed request or any status other than the two
     * negative codes opens the game. Only the negative codes and 200 are cached, so other statuses
     * are asked again on the next tap.
     */
    private void checkGameStatus(final String gameId) {
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getGameStatus(gameId, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                openGameById(gameId);
            }

            @Override
            public void onNext(BaseResponse tBaseResponse) {
                handleResponse(tBaseResponse);
            }

            public void handleResponse(BaseResponse response) {
                if (response != null) {
                    if (response.getStatus() == -901) {
                        statusMap.put(gameId, response.getStatus());
                        UiHelper.showShortToast(R.string.game_status_invalidate);
                    } else if (response.getStatus() == -902) {
                        statusMap.put(gameId, response.getStatus());
                        UiHelper.showShortToast(R.string.game_status_invalidate);
                    } else if (response.getStatus() == 200) {
                        statusMap.put(gameId, 200);
                        openGameById(gameId);
                    } else {
                        openGameById(gameId);
                    }
                } else {
                    openGameById(gameId);
                }
            }
        }));
    }

    /**
     * The callback only holds the id, so the game is looked up again in historyList. If it was
     * removed from the list meanwhile, nothing opens.
     */
    private void openGameById(String gameId) {
        for (PlayedHistory.PlayedGame item : historyList) {
            if (item.gameId.equals(gameId)) {
                openGameInfo(item);
                break;
            }
        }
    }

    /**
     * Copies the history record into the GameInfo fields the launcher reads.
     */
    private void openGameInfo(PlayedHistory.PlayedGame item) {
        GameInfo gameInfo = new GameInfo();
        gameInfo.gameId = item.gameId;
        gameInfo.url = item.gameUrl;
        gameInfo.display = item.gameOrientation;
        gameInfo.name = item.gameName;
        gameInfo.shortDesc = item.shortDesc;
        gameInfo.icon = item.gameImage;
        UiHelper.launchGame(getActivity(), gameInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the image loads still pending under requestTag, so they are not delivered into
        // views of the destroyed layout.
        Picasso.with(AppUtils.getAppContext()).cancelTag(requestTag);
    }

    private class HistorySpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first tile sits flush left; each later tile gets a 15 dp gap before it.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = UiHelper.dpToPx(15);
            }
        }
    }

    /**
     * Runs on a background thread, then posts the change of historyList with the redraw to the main
     * thread, where the adapter reads the list.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void receiveEditModeBus(GameEditHistoryBus event) {
        // Events are ignored when they carry no games, when initData has not yet created the
        // adapter, or when the fragment is not added.
        if (event != null && event.getGameInfos() != null && event.getGameInfos().size() != 0 && historyList != null && adapter != null && this.isAdded()) {
            if (!event.isDetele()) {
                // Holds this background thread for 250 ms before the change is posted.
                AppUtils.sleep(250);
            }
            RxUtils.scheduleOnMainThread(() -> {
                // Removing first, then inserting at index 0, moves an existing entry to the front
                // instead of duplicating it. This relies on PlayedGame equality.
                historyList.removeAll(event.getGameInfos());
                if (!event.isDetele()) {
                    historyList.addAll(0, event.getGameInfos());
                }
                refreshAdapter();
            });
        }
    }

    /**
     * Redraws every tile, because the posted edit can move or remove entries anywhere in the list.
     */
    void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
