/*
 * Builds the introduction tab of a game's detail screen. The game and the list of recommended
 * games are passed as arguments, turned into a flat list of typed IntroduceItems on a background
 * thread, and shown by a multi-type adapter with one delegate for each type. Type 1 is a
 * horizontal screenshot strip, 2 is an expandable description, 3 is a section title and 4 is a
 * recommended game row. Tapping a screenshot opens the picture viewer with all of the game's image
 * URLs, and tapping a recommended game opens its detail screen and records an analytics event.
 */
package com.dallevex.biuu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.google.android.flexbox.FlexboxLayout;
import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.GameDetailPictureActivity;
import com.dallevex.biuu.bean.IntroduceItem;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.view.ColorTextView;
import com.dallevex.biuu.view.ExpandableTextView;
import com.apkfuns.logutils.LogUtils;
import com.squareup.picasso.Picasso;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情-简介
 */
public class GameDetailIntroduceFragment extends BaseFragment {
  private RecyclerView recyclerView;

  /**
   * Either argument may be null. buildItems skips whatever is missing.
   */
  public static GameDetailIntroduceFragment newInstance(GameInfo info, ArrayList<GameInfo> recomList) {
    GameDetailIntroduceFragment fragment = new GameDetailIntroduceFragment();
    Bundle data = new Bundle();
    data.putParcelable("gameInfo", info);
    data.putParcelableArrayList("recomList", recomList);
    fragment.setArguments(data);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_game_detail_introduce;
  }

  @Override
  protected void initViews(View rootView) {
    recyclerView = rootView.findViewById(R.id.recycler_view);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
  }

  @Override protected void initData() {
  }

  @Override
  protected void onViewReady() {
    // buildItems runs on the io scheduler and showList on the main thread, so the list stays empty
    // until the adapter arrives. Errors are only logged.
    Observable.just(getArguments())
        .map(GameDetailIntroduceFragment::buildItems)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showList,
            GameDetailIntroduceFragment::logError,
            GameDetailIntroduceFragment::onLoadCompleted);
  }

  // 将参数中的游戏信息和推荐列表转换为列表项
  static List<IntroduceItem> buildItems(Bundle bundle) {
    // A game with images and 2 recommended games gives six items: pictures(1), title(3), text(2),
    // title(3), game(4), game(4). Without a game the list is empty. Null images skip the strip,
    // and a null recommendation list skips its title, but an empty recommendation list still adds
    // the title.
    List<IntroduceItem> items = new ArrayList<>();
    if (bundle != null) {
      GameInfo info = (GameInfo) bundle.getParcelable("gameInfo");
      if (info != null) {
        if (info.imgs != null) {
          // info.display is passed on to PictureAdapter as its displayType.
          items.add(new IntroduceItem(1, info.imgs, info.display));
        }
        ArrayList<GameInfo> recomList = bundle.getParcelableArrayList("recomList");
        items.add(new IntroduceItem(3, R.string.game_introduce));
        items.add(new IntroduceItem(2, info.description));
        if (recomList != null) {
          items.add(new IntroduceItem(3, R.string.game_recom));
          for (GameInfo game : recomList) {
            items.add(new IntroduceItem(4, game));
          }
        }
      }
    }
    return items;
  }

  void showList(List<IntroduceItem> data) {
    // A new adapter is built from the application context each time a result is delivered.
    IntroduceAdapter adapter = new IntroduceAdapter(AppUtils.getAppContext(), data);
    recyclerView.setAdapter(adapter);
  }

  static void logError(Throwable e) {
    LogUtils.e(e);
  }

  static void onLoadCompleted() {}

  /**
   * Each delegate claims items through isForViewType by comparing the item's type number.
   */
  private class IntroduceAdapter extends MultiItemTypeAdapter<IntroduceItem> {

    public IntroduceAdapter(Context context, List<IntroduceItem> datas) {
      super(context, datas);
      addItemViewDelegate(new PicturesDelegate());
      addItemViewDelegate(new TitleDelegate());
      addItemViewDelegate(new TextDelegate());
      addItemViewDelegate(new OtherGameDelegate());
    }
  }

  // 图集
  private class PicturesDelegate implements ItemViewDelegate<IntroduceItem> {
    @Override
    public int getItemViewLayoutId() {
      return R.layout.item_gdi_pictures;
    }

    @Override
    public boolean isForViewType(IntroduceItem item, int position) {
      return item.type == 1;
    }

    @Override
    public void convert(ViewHolder holder, IntroduceItem item, int position) {
      // Nested scrolling is off so the horizontal strip does not take over the outer list's
      // vertical scrolling. A new layout manager and adapter are set on every bind.
      RecyclerView pictureList = holder.getView(R.id.recycler_view);
      LinearLayoutManager layoutManager = new LinearLayoutManager(AppUtils.getAppContext());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      pictureList.setNestedScrollingEnabled(false);
      pictureList.setHasFixedSize(true);
      pictureList.setLayoutManager(layoutManager);
      pictureList.setAdapter(new PictureAdapter(AppUtils.getAppContext(), item.images, item.display));
    }
  }

  // 标题
  private class TitleDelegate implements ItemViewDelegate<IntroduceItem> {
    @Override
    public int getItemViewLayoutId() {
      return R.layout.item_gdi_title;
    }

    @Override
    public boolean isForViewType(IntroduceItem item, int position) {
      return item.type == 3;
    }

    @Override
    public void convert(ViewHolder holder, IntroduceItem item, int position) {
      TextView titleView = holder.getView(R.id.tv_title);
      titleView.setText(item.titleRes);
    }
  }


  // 文本
  class TextDelegate implements ExpandableTextView.ExpandListener, ItemViewDelegate<IntroduceItem> {

    /**
     * Stays 0 until the first bound view has been measured.
     */
    private int textWidth;
    /**
     * Keyed by adapter position. A position with no entry is shown collapsed.
     */
    private SparseArray<Integer> expandStates;

    private TextDelegate() {
      expandStates = new SparseArray<>();
    }

    @Override
    public int getItemViewLayoutId() {
      return R.layout.item_gdi_texts;
    }

    @Override
    public boolean isForViewType(IntroduceItem item, int position) {
      return item.type == 2;
    }

    @Override
    public void convert(ViewHolder holder, IntroduceItem item, int position) {
      ExpandableTextView textView = holder.getView(R.id.etv);
      // The width is unknown on the first bind, so it is read after layout through post. That post
      // only stores the width, so this bind passes the current value of 0.
      if (textWidth == 0) {
        textView.post(() -> updateWidth(textView));
      }
      // The position tag tells the expand and collapse callbacks which entry of expandStates to
      // write.
      textView.setTag(position);
      textView.setExpandListener(this);
      Integer state = expandStates.get(position);
      textView.setContent(item.text, textWidth, state == null ? ExpandableTextView.STATE_COLLAPSED : state);
    }

    void updateWidth(ExpandableTextView textView) {
      textWidth = textView.getWidth();
    }

    @Override
    public void onExpandStateChanged(ExpandableTextView textView) {
      // Both callbacks store whatever state the view reports, so one rule covers expanding and
      // collapsing.
      Object tag = textView.getTag();
      if (tag != null && tag instanceof Integer) {
        expandStates.put((Integer) tag, textView.getExpandState());
      }
    }

    @Override
    public void onCollapseStateChanged(ExpandableTextView textView) {
      Object tag = textView.getTag();
      if (tag != null && tag instanceof Integer) {
        expandStates.put((Integer) tag, textView.getExpandState());
      }
    }
  }

  class PictureAdapter extends CommonAdapter<String> implements View.OnClickListener {
    /**
     * A value of 1 forces each image to 234×133 dp. Other values keep the layout's own size.
     */
    private int displayType;

    PictureAdapter(Context context, List<String> datas, int displayType) {
      super(context, R.layout.item_gdi_pictures_img_h, datas);
      this.displayType = displayType;
    }

    @Override
    protected void convert(ViewHolder holder, String url, int position) {
      ImageView imageView = holder.getView(R.id.image_view);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
      if (displayType == 1) {
        layoutParams.height = UiHelper.dpToPx(133);
        layoutParams.width = UiHelper.dpToPx(234);
      }
      // The margins are set on every bind because recycled holders keep the previous values: 16 dp
      // before the first image and 6 dp before each of the others.
      if (position == 0) {
        layoutParams.leftMargin = UiHelper.dpToPx(16);
      } else {
        layoutParams.leftMargin = UiHelper.dpToPx(6);
      }
      if (TextUtils.isEmpty(url)) {
        Picasso.with(AppUtils.getAppContext())
            .load(R.drawable.image_default)
            .into(imageView);
      } else {
        Picasso.with(AppUtils.getAppContext())
            .load(url)
            .placeholder(R.drawable.image_default)
            .into(imageView);
      }
      // 第一张图片被展示过后，后面的图片在后台开始缓存
      if (position == 0) {
        // With 5 URLs, binding position 0 prefetches indices 2, 3 and 4 into Picasso's cache.
        // Empty URLs are skipped.
        for (int i = 2; i < getItemCount(); i += 1) {
          if (!TextUtils.isEmpty(mDatas.get(i))) {
            Picasso.with(AppUtils.getAppContext()).load(mDatas.get(i)).fetch();
          }
        }
      }
      // The stored position becomes the viewer's starting index in onClick.
      imageView.setTag(position);
      imageView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      int position = (int) view.getTag();
      Intent intent = new Intent(view.getContext(), GameDetailPictureActivity.class);
      // The cast requires mDatas to be an ArrayList. Any other List type throws ClassCastException
      // here.
      intent.putStringArrayListExtra("param_urls", (ArrayList<String>) mDatas);
      // The viewer gets every URL plus the tapped index, so it can open at that image.
      intent.putExtra("param_index", position);
      startActivity(intent);
    }
  }

  // 其它游戏
  private class OtherGameDelegate implements View.OnClickListener, ItemViewDelegate<IntroduceItem> {
    @Override
    public int getItemViewLayoutId() {
      return R.layout.item_gdi_other_game;
    }

    @Override
    public boolean isForViewType(IntroduceItem item, int position) {
      return item.type == 4;
    }

    @Override
    public void convert(ViewHolder holder, IntroduceItem item, int position) {
      ImageView iconView = holder.getView(R.id.img_icon);
      // An empty icon URL loads the default drawable. Otherwise the URL is loaded with that
      // drawable as placeholder. Both are cropped to the small icon size and given a rounded 1-px
      // border.
      if (TextUtils.isEmpty(item.game.icon)) {
        Picasso.with(AppUtils.getAppContext())
            .load(R.drawable.image_default_middle)
            .resize(UiHelper.getIconLengthSmall(), UiHelper.getIconLengthSmall())
            .centerCrop()
            .transform(new BorderTransform(UiHelper.getIconCornersSmall(), 1,
                getResources().getColor(R.color.line_color_e5e5e5)))
            .into(iconView);
      } else {
        Picasso.with(AppUtils.getAppContext())
            .load(item.game.icon)
            .resize(UiHelper.getIconLengthSmall(), UiHelper.getIconLengthSmall())
            .centerCrop()
            .placeholder(R.drawable.image_default_middle)
            .transform(new BorderTransform(UiHelper.getIconCornersSmall(), 1,
                getResources().getColor(R.color.line_color_e5e5e5)))
            .into(iconView);
      }
      View rootView = holder.getView(R.id.root);
      TextView nameView = holder.getView(R.id.tv_name);
      TextView descView = holder.getView(R.id.tv_desc);
      FlexboxLayout flexLayout = holder.getView(R.id.flexbox_layout);
      // At most 4 tags are shown. Existing children are reused, missing ones are created, and
      // slots beyond the tag count or of a null tag are hidden.
      int length = item.game.tags == null ? 0 : item.game.tags.size();
      for (int i = 0; i < 4; i++) {
        if (i < length && item.game.tags.get(i) != null) {
          if (flexLayout.getChildAt(i) != null) {
            View child = flexLayout.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            if (child instanceof ColorTextView) {
              ColorTextView colorTextView = (ColorTextView) child;
              colorTextView.setText(item.game.tags.get(i).name);
              colorTextView.setColor(item.game.tags.get(i).color);
            }
          } else {
            // A new child is built from the tag object itself and added at the end of the layout.
            ColorTextView textView = new ColorTextView(AppUtils.getAppContext(),item.game.tags.get(i));
            flexLayout.addView(textView);
          }
        } else {
          if (flexLayout.getChildAt(i) != null) {
            flexLayout.getChildAt(i).setVisibility(View.GONE);
          }
        }
      }
      nameView.setText(item.game.name);
      descView.setText(item.game.shortDesc);
      // The game goes in the view's plain tag and the position under tag_first. onClick reads
      // both.
      rootView.setTag(item.game);
      rootView.setTag(R.id.tag_first, position);
      rootView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      GameInfo info = (GameInfo) view.getTag();
      if (info != null) {
        Intent intent = new Intent(AppUtils.getAppContext(), GameDetailActivity.class);
        intent.putExtra("param_id", info.getGameId());
        startActivity(intent);
        // The detail screen opens whether or not a position was stored. The analytics event is
        // only sent when there is one, with the game id and the position as strings.
        if (view.getTag(R.id.tag_first) != null) {
          int position = (int) view.getTag(R.id.tag_first);
          Analytics.onEvent(StatConstants.GAME_DETAILE_INTRODUCE_ITEM_CLICK, "gameid", info.getGameId(), "position", String.valueOf(position));
        }
      }
    }
  }
}
