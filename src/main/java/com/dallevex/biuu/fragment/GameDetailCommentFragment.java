/*
 * Shows a game's comments as a paged list, requesting pages of 10 from the server and switching a
 * ViewFlipper between the list (child 0), a retry in progress (child 1), a failure view (child 2)
 * and an empty view (child 3). onViewReady reads the game id and loads page 1, and load-more loads
 * the following pages; the shared page field tells each result callback whether it is handling the
 * first page or a later one. Event bus messages reload the list after a login and put a newly
 * posted comment at the top. Each row's praise and report buttons call the server, or open the
 * login screen when no user is signed in.
 */
package com.dallevex.biuu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observer;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.CommentInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.LoginActivity;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.CommentMoreDialog;
import com.dallevex.biuu.view.refreshview.BaseRefreshAdapter;
import com.dallevex.biuu.view.refreshview.BaseViewHolder;
import com.dallevex.biuu.view.refreshview.RefreshRecyclerView;
import com.apkfuns.logutils.LogUtils;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDetailCommentFragment extends BaseFragment{
  private ViewFlipper flipper;
  private TextView failedText;
  private RefreshRecyclerView recyclerView;
  private CommentAdapter adapter;

  /**
   * Pages are numbered from 1. The callbacks compare page with this value to tell a first load
   * from a load-more.
   */
  private final int initialPage = 1;
  private final int pageSize = 10;
  /**
   * Written by loadNextPage, by the error callback and by the login handler, and read by the
   * callbacks when a result arrives, so it must still hold the number of the request in flight.
   */
  private int page = initialPage;
  private String gameId;

  /**
   * A null info stores an empty id, so the "gameId" argument is always present and the later
   * request is made with that empty id.
   */
  public static GameDetailCommentFragment newInstance(GameInfo info) {
    GameDetailCommentFragment fragment = new GameDetailCommentFragment();
    Bundle data = new Bundle();
    data.putString("gameId", info == null ? "" : info.gameId);
    fragment.setArguments(data);
    return fragment;
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_game_detail_comment;
  }

  @Override protected void initViews(View rootView) {
    flipper = findView(R.id.main_topic_viewflipper);
    flipper.setDisplayedChild(0);
    failedText = findView(R.id.failed_txt);
    // The failure text is the retry control for a failed first page.
    failedText.setOnClickListener(this::retry);
    recyclerView = rootView.findViewById(R.id.recycler_view);
    adapter = new CommentAdapter(getActivity());
    recyclerView.setAdapter(adapter);
    RecyclerView.LayoutManager layoutManager =
        new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    // With change animations off, the notifyItemChanged after a praise redraws the row in place
    // instead of crossfading it.
    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    recyclerView.setItemAnimator(itemAnimator);
    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // The callbacks set this ready state again after a first page with comments and after a failed
    // later page.
    recyclerView.setLoadMoreState(RefreshRecyclerView.STATE_READY);
    recyclerView.setLoadMoreAction(this::loadNextPage);
    // Registration lets the two @Subscribe methods below receive login and new-comment events on
    // the main thread.
    EventBusHelper.register(this);
  }

  /**
   * The failure view is only shown while page equals initialPage, so a retry asks for page 1
   * again.
   */
  void retry(View view) {
    flipper.setDisplayedChild(1);
    loadComments(gameId);
  }

  /**
   * The page is raised before the request so the callbacks see the new number. If the request
   * fails, onError lowers it again: page 2 becomes 3, fails, goes back to 2, and the next
   * load-more asks for 3 again.
   */
  void loadNextPage() {
    page++;
    loadComments(gameId);
  }

  @Override protected void onViewReady() {
    // gameId must be set here, before the first loadComments call, because retry and load-more
    // reuse the field.
    gameId = getArguments().getString("gameId");
    loadComments(gameId);
  }

  @Override protected void initData() {

  }

  /**
   * The subscriber's callbacks read the page field when the result arrives, not when the request
   * is made. The request is registered through addSubscription.
   */
  private void loadComments(String gameId) {
    ErrorSubscriber subscriber = new ErrorSubscriber() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        // ErrorSubscriber's own error handling runs before the fragment updates its views.
        super.onError(e);
        LogUtils.e(e);
        // Only a first-page failure switches to child 2. A failed later page leaves the list that
        // is already shown untouched and is asked for again by the next load-more.
        if (page == initialPage) {
          flipper.setDisplayedChild(2);
        } else {
          page--;
          recyclerView.setLoadMoreState(RefreshRecyclerView.STATE_READY);
        }
      }

      @Override public void onNext(Object o) {
        // onNext receives an Object. A value that is not a List fails this cast with
        // ClassCastException.
        showComments((List<CommentInfo>) o);
      }

      public void showComments(List<CommentInfo> comments) {
        if (page == initialPage) {
          // An empty first page shows the empty view and leaves the load-more state as it was.
          if (comments.size() == 0) {// show empty
            flipper.setDisplayedChild(3);
          } else {// show comments
            flipper.setDisplayedChild(0);
            adapter.addItems(comments);
            recyclerView.setLoadMoreState(RefreshRecyclerView.STATE_READY);
          }
        } else {
          // Later pages are appended even when empty, and a full page of 10 leaves the load-more
          // state unchanged.
          adapter.addItems(comments);
          // A short page, such as 7 below 10, is taken as the last one. If the last row ends
          // within 5 px of the list's bottom, for example a height of 1200 and a bottom of 1197
          // giving 3, the no-more footer is shown. Otherwise load-more is hidden.
          if (comments.size() < pageSize) {
            if (recyclerView.getRecyclerViewHeight() > 0
                && recyclerView.getLastItemBottom() > 0
                && recyclerView.getRecyclerViewHeight() - recyclerView.getLastItemBottom() < 5) {
              recyclerView.showNoMoreData();
            } else {
              recyclerView.hideLoadMore();
            }
          }
        }
      }
    };
    addSubscription(GameService.getInstanceWithClass(MainApi.class).listComments(gameId, page,
        pageSize, subscriber));
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void receiveUserInfoBus(UserManager.UserEvent msg) {
    LogUtils.i(msg);
    if (msg.type == UserManager.UserEvent.TYPE_LOGIN) {
      // Loads the list again from page 1 for the signed-in user.
      page = initialPage;
      // page is reset first so the reply counts as a first page. The old rows are cleared so the
      // new ones are not appended after them.
      adapter.getData().clear();
      adapter.notifyDataSetChanged();
      loadComments(gameId);
    }
  }

  //添加了新评论执行回调
  @Subscribe(threadMode = ThreadMode.MAIN) public void receiveAddComment(GameDetailActivity.CommentEvent info) {
    LogUtils.e(info);
    if (info != null) {
      insertComment(info.comment);
    }
  }

  //插入一条新评论item
  private void insertComment(CommentInfo comment) {
    // The list child is shown so that a comment posted onto an empty list replaces the empty view.
    if (comment != null) {
      adapter.addItem(comment, 0);
      flipper.setDisplayedChild(0);
    }
  }

  /**
   * Every row uses the same CommentViewHolder, whatever the view type.
   */
  class CommentAdapter extends BaseRefreshAdapter<CommentInfo> {
    public CommentAdapter(Context context) {
      super(context);
    }

    @Override public BaseViewHolder<CommentInfo> onCreateItemHolder(ViewGroup parent, int viewType) {
      return new CommentViewHolder(parent);
    }
  }

  /**
   * One listener serves both buttons. onClick tells them apart by which tag key holds the
   * position.
   */
  class CommentViewHolder extends BaseViewHolder<CommentInfo> implements View.OnClickListener {

    private ImageView portraitView;
    private TextView nameView;
    private TextView praiseCountView;
    private ImageView moreButton;
    private ImageView praiseButton;
    private TextView timeView;
    private TextView contentView;

    public CommentViewHolder(ViewGroup parent) {
      super(parent, R.layout.item_gdc_comment);
    }

    @Override public void initViews() {
      super.initViews();
      portraitView = (ImageView) getView(R.id.img_user_portrait);
      nameView = (TextView) getView(R.id.tv_user_name);
      praiseCountView = (TextView) getView(R.id.tv_praise_count);
      moreButton = (ImageView) getView(R.id.btn_more);
      praiseButton = (ImageView) getView(R.id.btn_praise);
      timeView = (TextView) getView(R.id.tv_create_time);
      contentView = (TextView) getView(R.id.tv_content);
    }

    @Override public void onItemBound(CommentInfo data) {

    }

    @Override public void bindData(int position, CommentInfo comment) {
      int portraitSize =
          AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.user_portrait_length);
      // An empty portrait URL loads the default drawable directly. Otherwise the URL is loaded
      // with that drawable as placeholder. Both are cropped to a square of the portrait dimension
      // and given a 1-px border.
      if (TextUtils.isEmpty(comment.portrait)) {
        Picasso.with(AppUtils.getAppContext())
            .load(R.drawable.portrait_default_light)
            .resize(portraitSize, portraitSize)
            .centerCrop()
            .transform(
                new BorderTransform(0, 1, getResources().getColor(R.color.status_bar_start)))
            .into(portraitView);
      } else {
        Picasso.with(AppUtils.getAppContext())
            .load(comment.portrait)
            .resize(portraitSize, portraitSize)
            .centerCrop()
            .transform(
                new BorderTransform(0, 1, getResources().getColor(R.color.status_bar_start)))
            .placeholder(R.drawable.portrait_default_light)
            .into(portraitView);
      }
      nameView.setText(comment.nickname);
      praiseCountView.setText(String.valueOf(comment.praiseCount));
      timeView.setText(AppUtils.formatTime(comment.createdTime));
      contentView.setText(comment.content);
      // A praiseStatus of 1 selects and disables the button so the comment cannot be praised
      // twice. Because holders are recycled, any other value must enable it again.
      if (comment.praiseStatus == 1) {
        praiseButton.setSelected(true);
        praiseButton.setEnabled(false);
      } else {
        praiseButton.setSelected(false);
        praiseButton.setEnabled(true);
      }
      // The position is stored under a different tag key on each button, so onClick knows which
      // button was tapped.
      moreButton.setTag(R.id.tag_first, position);
      praiseButton.setTag(R.id.tag_second, position);
      moreButton.setOnClickListener(this);
      praiseButton.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      if (view.getTag(R.id.tag_first) != null) {
        int position = (int) view.getTag(R.id.tag_first);
        // The dialog's report action reports the comment at the position stored when this row was
        // bound.
        new CommentMoreDialog(getActivity()).setReportListener(v -> onMoreClick(position, v))
            .show();
      } else if (view.getTag(R.id.tag_second) != null) {
        int position = (int) view.getTag(R.id.tag_second);
        // The comment is looked up by the position stored when the row was bound.
        praiseComment(position, adapter.getData().get(position));
      }
    }

    void onMoreClick(int position, View view) {
      reportComment(adapter.getData().get(position));
    }

    // praise a comment
    private void praiseComment(final int position, final CommentInfo comment) {
      if (comment != null) {
        // check if user is login
        if (UserManager.getInstance().isLoggedIn()) {
          addSubscription(GameService.getInstanceWithClass(MainApi.class)
              .praiseComment(comment.id, new Observer() {
                @Override public void onCompleted() {
                }

                @Override public void onError(Throwable e) {
                  LogUtils.e(e);
                }

                @Override public void onNext(Object o) {
                  handleResponse((BaseResponse) o);
                }

                public void handleResponse(BaseResponse response) {
                  LogUtils.e(response);
                  // Status 200 marks the comment praised, adds 1 to its count and redraws the row,
                  // which disables the button. Status -559 only marks it praised and leaves the
                  // count unchanged. Status -304 opens the login screen, and any other status is
                  // ignored.
                  if (response.getStatus() == 200) {
                    UiHelper.showShortToast(R.string.praise_succ);
                    comment.praiseStatus = 1;
                    comment.praiseCount += 1;
                    adapter.notifyItemChanged(position);
                  } else if (response.getStatus() == -559) {
                    comment.praiseStatus = 1;
                    adapter.notifyItemChanged(position);
                  } else if (response.getStatus() == -304) {
                    startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
                  }
                }
              }));
        } else {
          startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
        }
      }
    }

    // report a comment
    private void reportComment(CommentInfo comment) {
      if (comment != null) {
        if (UserManager.getInstance().isLoggedIn()) {
          addSubscription(GameService.getInstanceWithClass(MainApi.class)
              .reportComment(comment.id, new Observer() {
                @Override public void onCompleted() {
                }

                @Override public void onError(Throwable e) {
                  LogUtils.e(e);
                }

                @Override public void onNext(Object o) {
                  handleResponse((BaseResponse) o);
                }

                public void handleResponse(BaseResponse response) {
                  LogUtils.e(response);
                  // Status 200 shows a success toast, -304 opens the login screen, and every other
                  // status shows a failure toast. A transport error is only logged.
                  if (response.getStatus() == 200) {
                    UiHelper.showShortToast(R.string.report_succ);
                  } else if (response.getStatus() == -304) {
                    startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
                  } else {
                    UiHelper.showShortToast(R.string.report_failed);
                  }
                }
              }));
        } else {
          startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
        }
      }
    }
  }
}
