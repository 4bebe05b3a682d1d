/*
 * Lays out recommended games as square icon tiles with names, sized so three fit across the screen
 * width. Bind reads the GameInfo at the position and sizes the image from the screen width. It
 * stores the GameInfo and the position as view tags, then loads the icon through Picasso under the
 * adapter's tag. A tap reads those tags back and opens the game detail screen with the game's url
 * and id. It then records a click event whose name depends on whether the host Activity is the
 * main or the search screen.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.GameSearchActivity;
import com.dallevex.biuu.activity.MainActivity;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @description 推荐游戏列表Adapter
 */
public class RecommendGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<GameInfo> games;
    private Context context;
    /**
     * Set through setPicassoTag, which should be called before binding so icon loads carry a tag.
     */
    private Object picassoTag;

    //列数
    private final int columns = 3;

    //item宽高
    private int itemWidth;
    /**
     * Both sizes stay 0 until updateItemSize succeeds once, then are kept for the adapter's
     * lifetime.
     */
    private int itemHeight;

    /**
     * Null when the adapter was given a non-Activity context; then no click events are recorded.
     */
    private Activity activity;


    public RecommendGameAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.games = games;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            AppInitHelper.handleError();
        }
    }

    /**
     * Replaces the list reference only; the caller must still notify the adapter for the change to
     * show.
     */
    public void setGames(List<GameInfo> games) {
        this.games = games;
    }

    public List<GameInfo> getGames() {
        return games;
    }

    /**
     * A null tag is replaced with a fresh Object, so loads are still grouped under one tag.
     */
    public void setPicassoTag(Object tag) {
        if (tag != null) {
            picassoTag = tag;
        } else {
            picassoTag = new Object();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView = inflater.inflate(R.layout.item_recommend_game_adapter, parent, false);
        return new GameViewHolder(normalView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GameViewHolder gameHolder = (GameViewHolder) holder;
        // Computes the tile size on the first bind at which the screen width is known; later calls
        // return at once.
        updateItemSize();
        GameInfo gameInfo = games.get(position);
        //set  name
        gameHolder.name.setText(gameInfo.getName());
        //set image size
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) gameHolder.image.getLayoutParams();
        if (imgParams != null) {
            imgParams.width = itemWidth;
            imgParams.height = itemHeight;
        }
        gameHolder.image.setLayoutParams(imgParams);
        // The GameInfo goes in the default tag and the position under tag_first;
        // GameViewHolder.onClick reads both back.
        gameHolder.image.setTag(gameInfo);
        gameHolder.image.setTag(R.id.tag_first, position);
        // An empty icon URL loads the grey default drawable, without the adapter's tag.
        if (TextUtils.isEmpty(gameInfo.getIcon())) {
            Picasso.with(context).load(R.drawable.image_default_gray).fit().into(gameHolder.image);
        } else {
            Picasso.with(context).load(gameInfo.getIcon()).tag(picassoTag).placeholder(R.drawable.image_default_gray).fit().into(gameHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        // games must be non-null, as it comes straight from the constructor or setGames.
        return games.size() ;
    }

    private void updateItemSize() {
        // Returns while the screen width is unknown, leaving the size at 0 so a later bind tries
        // again.
        if (UiHelper.getScreenWidth(context) <= 0) {
            return;
        }
        if (itemWidth > 0 && itemHeight > 0) {
            return;
        }
        // Example: if 90 dp converts to 270 px on a 1080 px screen, each tile is (1080 - 270) / 3
        // = 270 px square.
        int margin = (int) AppUtils.dpToPx(context, 90);
        itemWidth = (UiHelper.getScreenWidth(context) - margin) / columns;
        itemHeight = itemWidth;
    }

    /**
     * 普通item区域
     */
    private  class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        public TextView name;

        public GameViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.game_img);
            name = itemView.findViewById(R.id.game_name);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            // Views with no GameInfo tag do nothing.
            if (gameInfo == null) {
                return;
            }
            //打开游戏详情
            Intent intent = new Intent(context, GameDetailActivity.class);
            intent.putExtra("param_url", gameInfo.getUrl());
            intent.putExtra("param_id", gameInfo.getGameId());
            context.startActivity(intent);
            //计数
            if (v.getTag(R.id.tag_first) != null) {
                // The stored position is reported 1-based, so the first tile logs index 1.
                int index = (int)v.getTag(R.id.tag_first);
                // Host screens other than these two log nothing.
                if (activity instanceof MainActivity) {
                    Analytics.onEvent(StatConstants.MAIN_RECOMMEND_CLICK, "index", String.valueOf(index + 1), "gameid", gameInfo.getGameId());
                } else if (activity instanceof GameSearchActivity) {
                    Analytics.onEvent(StatConstants.SEARCH_RECOMMEND_CLICK, "index", String.valueOf(index + 1), "gameid", gameInfo.getGameId());
                }
            }
        }
    }
}
