/*
 * Feeds a grid RecyclerView of games from a LinkedList of GameInfo, where an entry with groupType
 * GROUP_FOOTER becomes a loading footer row. The host sets the span count, total spacing, Picasso
 * tag and click callback before items bind. The first bind then fixes a square cell size from the
 * screen width. Each bind sizes the icon and name, loads the icon, and aligns the cell within its
 * slot. setHasFooter appends the footer entry and toggles the footer view, and the start button
 * launches the game and logs it by sortType.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * @description 游戏库列表页Adapter
 */
public class HotGameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * Returned as-is by getGames(). When a footer is present, it is the last entry: a GameInfo
     * whose groupType is GROUP_FOOTER.
     */
    private LinkedList<GameInfo> gameList = new LinkedList<>();
    /**
     * Cast to Activity both for reading the screen width and when a game is launched.
     */
    private Context context;

    //网格item的宽和高
    private int itemWidth;
    /**
     * Equals itemWidth once computed. Both stay 0 until a bind finds a screen width, and then
     * never change.
     */
    private int itemHeight;

    //1对应GameInfo中的groupType
    public static int GROUP_NORMAL = 1; //正常item
    /**
     * Only GROUP_FOOTER is checked. Any other groupType renders as a normal game cell.
     */
    public static int GROUP_FOOTER = 2; //footer区域

    //recyclerview左右的总间距
    private int totalSpacing;
    //recyclerview的列数
    private int spanCount;
    //左右的间距
    private final int itemSpacing;

    private  View footerView;
    /**
     * Only records the last request for isHasFooter; the list entry and footerView's visibility
     * carry the actual effect.
     */
    private boolean hasFooter;
    /**
     * View-type ids returned by getItemViewType. They are separate from the GROUP_* values.
     */
    private int normalViewType = 0;
    /**
     * Both view types are fixed, so footer rows and game cells never share a recycled holder.
     */
    private int footerViewType = 1;

    private Object picassoTag;

    private ItemClickCallback itemClickListener;

    //1: main_hot, 2: main_time
    private int sortType = -1;

    public HotGameListAdapter(Context context) {
        this.context = context;
        inflater =LayoutInflater.from(context);
        // Gap beside the middle-column cells, e.g. 2.5dp at 3x density gives 7 px after
        // truncation.
        itemSpacing = (int) AppUtils.dpToPx(context, 2.5f);
    }

    /**
     * Callers editing this list must notify the adapter themselves; games added with addLast land
     * after any footer entry.
     */
    public LinkedList<GameInfo> getGames() {
        return gameList;
    }

    /**
     * Pixels subtracted from the screen width before it is divided into columns; only the first
     * successful size computation reads it.
     */
    public void setTotalSpacing(int spacing) {
        totalSpacing = spacing;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Never stores null; null becomes a fresh Object. Only network icon loads carry this tag, so
     * callers can pause or cancel them as a group.
     */
    public void setPicassoTag(Object tag) {
        if (tag != null) {
            picassoTag = tag;
        } else {
            picassoTag = new Object();
        }
    }

    public void setItemClickListener(ItemClickCallback callback) {
        itemClickListener = callback;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Every row, the footer included, is a gameList entry, so position must be inside the
        // list.
        if (gameList.get(position).getGroupType() == GROUP_FOOTER) {
            viewType = footerViewType;
        } else {
            viewType = normalViewType;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == normalViewType) {
            View normalView = inflater.inflate(R.layout.game_list_item, parent, false);
            // Each holder wires its start button in its constructor, so a bind only refreshes the
            // button's tag.
            holder = new GameViewHolder(normalView);
        } else {
            // Only the most recently created footer view is kept; setHasFooter toggles its
            // visibility.
            footerView = inflater.inflate(R.layout.item_listview_footer, parent, false);
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer rows take the empty branch below; their look comes entirely from footerView's
        // visibility, set by setHasFooter.
        if (holder instanceof GameViewHolder) {
            final GameViewHolder gameHolder = (GameViewHolder) holder;
            // The size is computed lazily here. spanCount and totalSpacing must be set before the
            // first bind.
            updateItemSize();
            // Footer entries get a FooterViewHolder and never reach here, so every GameInfo read
            // here is a real game.
            GameInfo gameInfo = gameList.get(position);
            //set name
            gameHolder.name.setText(gameInfo.getName());
            //set image size
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) gameHolder.image.getLayoutParams();
            // Params are rewritten only when the width differs, which avoids a relayout on every
            // bind.
            if (imgParams != null && (imgParams.width <= 0 || imgParams.width != itemWidth)) {
                // Cells are square: the icon's width and height both take itemWidth.
                imgParams.width = itemWidth;
                imgParams.height = itemHeight;
                gameHolder.image.setLayoutParams(imgParams);
            }
            //set  game name size
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) gameHolder.name.getLayoutParams();
            if (nameParams != null && (nameParams.width <= 0 || nameParams.width != itemWidth)) {
                // The name spans the cell's width and grows downward as its text wraps.
                nameParams.width = itemWidth;
                nameParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                gameHolder.name.setLayoutParams(nameParams);
            }
            //set image
            if (TextUtils.isEmpty(gameInfo.getIcon())) {
                // fit() delays loading until the ImageView is measured, then resizes the image to
                // its bounds, so it matches the size set above.
                Picasso.with(AppUtils.getAppContext()).load(R.drawable.image_default_gray).fit().into(gameHolder.image);
            } else {
                Picasso.with(AppUtils.getAppContext()).load(gameInfo.getIcon()).tag(picassoTag).placeholder(R
                        .drawable.image_default_gray).fit().into(gameHolder.image);
            }
            // The position is read at click time, because the bound position goes stale after
            // inserts or moves.
            gameHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        final int realPosition = holder.getLayoutPosition();
                        itemClickListener.onItemClick(v, realPosition);
                    }
                }
            });

            // GameViewHolder.onClick reads the game from this tag.
            gameHolder.startButton.setTag(gameInfo);

            //set margin
            if (position % spanCount == 0) {
                // Each branch builds fresh RelativeLayout params, which also clears margins left
                // on a recycled holder. With spanCount 4, positions 0 and 4 hug the left edge, 3
                // and 7 the right edge, 1 and 5 go left with a left gap, and 2 and 6 go right with
                // a right gap. A spanCount of 0 throws ArithmeticException at the modulo.
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(WindowManager
                        .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                gameHolder.itemLayout.setLayoutParams(itemParams);
            } else if ((position+1) % spanCount == 0) {
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(WindowManager
                        .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                gameHolder.itemLayout.setLayoutParams(itemParams);
            } else if ((position-1) % spanCount == 0) {//column == 1
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(WindowManager
                        .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                gameHolder.itemLayout.setLayoutParams(itemParams);
                // Reads back the params set just above, so the left margin is applied on top of
                // ALIGN_PARENT_LEFT.
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) gameHolder.itemLayout
                        .getLayoutParams();
                // Fresh params carry a zero margin, so this check passes whenever itemSpacing is
                // non-zero.
                if (layoutParams != null && layoutParams.leftMargin != itemSpacing) {
                    layoutParams.setMargins(itemSpacing, 0, 0, 0);
                    gameHolder.itemLayout.setLayoutParams(layoutParams);
                }
            } else if (position % 2 == 0) {//column == 2
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(WindowManager
                        .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                gameHolder.itemLayout.setLayoutParams(itemParams);
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) gameHolder.itemLayout
                        .getLayoutParams();
                if (layoutParams != null && layoutParams.rightMargin != itemSpacing) {
                    layoutParams.setMargins(0, 0, itemSpacing, 0);
                    gameHolder.itemLayout.setLayoutParams(layoutParams);
                }
            }
        } else if (holder instanceof FooterViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // Counts the footer entry too, since it lives in the list.
        return gameList.size();
    }

    //true将footer内容显示出来
    public void setHasFooter(boolean has) {
        hasFooter = has;
        if (has) {//添加footer区域
            // Adds at most one footer entry. An empty list gets none, so it never shows a footer
            // row.
            if (gameList.isEmpty() || gameList.getLast().getGroupType() == GROUP_FOOTER) {
                //列表数据为空，或者已经存在footer
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            } else {//添加footer数据
                // Only the group type is set, because this entry binds as a footer and its name
                // and icon are never read.
                GameInfo gameInfo = new GameInfo();
                gameInfo.setGroupType(GROUP_FOOTER);
                gameList.addLast(gameInfo);
                // A full refresh rather than a single insert, so every visible row rebinds.
                notifyDataSetChanged();
                // footerView is null until the first footer row is created, so an early call only
                // updates the list and the flag.
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        } else {//隐藏footer
            // Hiding keeps the footer entry in the list; INVISIBLE still reserves the row's space.
            if (gameList.isEmpty() || gameList.getLast().getGroupType() != GROUP_FOOTER) {
            } else {//隐藏footer区域
                // With no footer view created yet, hiding changes only the hasFooter flag.
                if (footerView != null) {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public boolean isHasFooter() {
        return hasFooter;
    }

    private void updateItemSize() {
        // context must be an Activity. With no width yet, the method returns and the next bind
        // retries.
        if (UiHelper.getScreenWidth((Activity)context) <= 0) {
            return;
        }
        // Cached after the first success, so later spanCount or totalSpacing changes are ignored.
        if (itemWidth > 0 && itemHeight > 0) {
            return;
        }
        // Square cells, e.g. (1080 - 30) / 3 = 350 px for a 1080 px screen, totalSpacing 30 and
        // spanCount 3.
        itemWidth = (UiHelper.getScreenWidth((Activity)context) - totalSpacing) / spanCount;
        itemHeight = itemWidth;
    }

    /**
     * Only 1 and 2 log a start-game event; the default -1 logs nothing.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * footer区域
     */
    private  class  FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView loadingText;
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.footer_load_progressBar_small);
            loadingText = itemView.findViewById(R.id.footer_load_text);
        }
    }

    /**
     * 普通item区域
     */
    private  class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View layout;
        RoundImageView image;//游戏图片
        TextView name; //游戏名字
        /**
         * The launch button; its tag holds the GameInfo set on each bind.
         */
        TextView startButton;
        LinearLayout itemLayout;

        public GameViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            itemLayout = itemView.findViewById(R.id.game_item_layout);
            image = itemView.findViewById(R.id.game_img);
            name = itemView.findViewById(R.id.game_name);
            // Lets the text wrap instead of running on one scrolling line.
            name.setHorizontallyScrolling(false);
            startButton = itemView.findViewById(R.id.game_start_btn);
            startButton.setHorizontallyScrolling(false);
            startButton.setOnClickListener(this);
        }

        /**
         * Reads the game from the clicked button's tag rather than from a position, so a click
         * launches the game the row currently shows.
         */
        @Override
        public void onClick(View v) {
            //开始游戏按钮
            GameInfo gameInfo = (GameInfo) v.getTag();
            // The tag is null until the holder is first bound.
            if (gameInfo == null) {
                return;
            }
            //启动游戏
            UiHelper.launchGame((Activity)context, gameInfo);
            // Logging runs after the launch call and names the page according to sortType.
            if (sortType == 1) {
                Analytics.onEvent(StatConstants.GAME_START_TYPE, "type", "button", "page", "main_hot");
            } else if (sortType == 2) {
                Analytics.onEvent(StatConstants.GAME_START_TYPE, "type", "button", "page", "main_time");
            }
        }
    }
}
