/*
 * Adapts a LinkedList of game records to a RecyclerView grid of spanCount columns. A record whose
 * group type is GROUP_TYPE_FOOTER becomes the loading footer row, and setFooterVisible appends
 * that record. getItemViewType reads each record's group type to choose the game or footer layout.
 * Game images are square cells, sized from the screen width minus the horizontal padding and
 * divided by the span count. That size is computed on the first bind and then cached, so the span
 * count and padding must be set before any bind. The context must be an Activity, because it is
 * cast for screen size and game launch.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.bean.ItemClickCallback;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are compared against GameInfo.getGroupType(), not against RecyclerView view types.
     */
    public static int GROUP_TYPE_NORMAL = 1;
    public static int GROUP_TYPE_FOOTER = 2;

    /**
     * getGames() hands out this same list, so callers who change it must call the notify methods
     * themselves.
     */
    private LinkedList<GameInfo> games = new LinkedList<>();

    private Context context;
    private LayoutInflater inflater;

    /**
     * These are the values getItemViewType returns; onCreateViewHolder treats any type other than
     * VIEW_TYPE_GAME as the footer.
     */
    private int VIEW_TYPE_GAME = 0;
    private int VIEW_TYPE_FOOTER = 1;
    private boolean footerVisible;

    private View footerView;
    private ItemClickCallback itemClickListener;

    private int horizontalPadding;
    private int spanCount;
    private Object requestTag;

    private int itemWidth;
    private int itemHeight;

    public GameListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public LinkedList<GameInfo> getGames() {
        return games;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setRequestTag(Object requestTag) {
        // A null tag is replaced by a new Object, so the Picasso loads below are always grouped
        // under some tag.
        if (requestTag != null) {
            this.requestTag = requestTag;
        } else {
            this.requestTag = new Object();
        }
    }

    public void setOnItemClickListener(ItemClickCallback callback) {
        itemClickListener = callback;
    }

    @Override
    public int getItemViewType(int position) {
        return games.get(position).getGroupType() == GROUP_TYPE_FOOTER ? VIEW_TYPE_FOOTER : VIEW_TYPE_GAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_GAME) {
            View gameView = inflater.inflate(R.layout.item_category_game_list, viewGroup, false);
            holder = new GameViewHolder(gameView);
        } else {
            // Only the most recently inflated footer is kept, so setFooterVisible can toggle it
            // later.
            footerView = inflater.inflate(R.layout.item_listview_footer, viewGroup, false);
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GameViewHolder) {
            final GameViewHolder gameHolder = (GameViewHolder) holder;
            // Runs on every bind but computes only while a cached size is still unset.
            calculateItemSize();
            GameInfo info = games.get(position);
            gameHolder.nameText.setText(info.getName());
            gameHolder.startButton.setTag(info);

            LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams)gameHolder.image.getLayoutParams();
            if (imgLayoutParams != null) {
                // Layout params are replaced only when the width differs from the cached size, so
                // a recycled view that is already sized is left alone.
                if (imgLayoutParams.width <= 0 || imgLayoutParams.width != itemWidth) {
                    imgLayoutParams.width = itemWidth;
                    imgLayoutParams.height = itemHeight;
                    gameHolder.image.setLayoutParams(imgLayoutParams);
                }
            }
            // With no icon URL the gray default drawable is loaded directly; otherwise it serves
            // as placeholder while the URL loads under requestTag.
            if (TextUtils.isEmpty(info.getIcon())) {
                Picasso.with(context).load(R.drawable.image_default_gray).fit().into(gameHolder.image);
            } else {
                Picasso.with(context).load(info.getIcon()).tag(requestTag)
                        .placeholder(R.drawable.image_default_gray).fit().into(gameHolder.image);
            }
            gameHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is read when the click happens, not captured at bind time,
                        // so it reflects any shifts in the list since binding.
                        int position = gameHolder.getLayoutPosition();
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });

            // Chooses horizontal alignment by column. With spanCount 3, positions 0 and 3 go left,
            // 1 and 4 centre ((p-1)%3==0), and 2 and 5 right ((p+1)%3==0). The tests run in this
            // order.
            if (position % spanCount == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                gameHolder.itemLayout.setLayoutParams(params);
            } else if ((position - 1) % spanCount == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                gameHolder.itemLayout.setLayoutParams(params);
            } else if ((position + 1) % spanCount == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                gameHolder.itemLayout.setLayoutParams(params);
            }
        } else if (holder instanceof FooterViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Showing appends a footer record only when the list is non-empty and does not already end
     * with one, so an empty list gets no footer row. Hiding keeps the record and makes the view
     * INVISIBLE, so the row still takes its space.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        if (visible) {
            if (!games.isEmpty() && games.getLast().getGroupType() != GROUP_TYPE_FOOTER) {
                GameInfo info = new GameInfo();
                info.setGroupType(GROUP_TYPE_FOOTER);
                games.addLast(info);
                notifyDataSetChanged();
                // The footer view may not exist yet right after notifyDataSetChanged; in that case
                // only the footer view inflated earlier, if any, is made visible.
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!games.isEmpty() && games.getLast().getGroupType() == GROUP_TYPE_FOOTER) {
                if (footerView != null) {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    private void calculateItemSize() {
        if (UiHelper.getScreenWidth((Activity) context) > 0
                && (itemWidth <= 0 || itemHeight <= 0)) {
            // Example: a 1080 px screen, 60 px padding and span 3 give (1080 - 60) / 3 = 340, and
            // the cell is 340 by 340.
            itemWidth = (UiHelper.getScreenWidth((Activity) context) - horizontalPadding) / spanCount;
            itemHeight = itemWidth;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView loadText;

        public FooterViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.footer_load_progressBar_small);
            loadText = itemView.findViewById(R.id.footer_load_text);
        }
    }

    /**
     * The start button's tag is set to the record on each bind, so a click launches the game that
     * is currently bound and logs a start event of type button on page allgame.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundImageView image;
        LinearLayout itemLayout;
        TextView nameText;
        TextView startButton;

        public GameViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.game_item_layout);
            image = itemView.findViewById(R.id.game_img);
            nameText = itemView.findViewById(R.id.game_name);
            startButton = itemView.findViewById(R.id.game_start_btn);

            startButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            GameInfo info = (GameInfo) view.getTag();
            if (info != null) {
                UiHelper.launchGame((Activity) context, info);
                Analytics.onEvent(StatConstants.GAME_START_TYPE,
                        "type", "button",
                        "page", "allgame");
            }
        }
    }
}
