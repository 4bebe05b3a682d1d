/*
 * Draggable floating button that sits in a FrameLayout parent and is placed only through its
 * margin layout params. onSizeChanged works out the drag bounds, moves the four-button menu into
 * the parent's parent and docks the button on the right. onTouch then drags the button within
 * those bounds and, on release, animates it through MarginProxy to the nearest of the four edges.
 * A tap toggles the menu, and applyDockLayout lays the menu out as a strip along the current edge
 * so that its own main button lines up with the real one. A Timer task posts to handler every 3 s,
 * and the handler dims the button and closes the menu once per idle period; touches stop and
 * restart that countdown, and the menu buttons post share, close and favorites events through
 * EventBusHelper.
 */
package com.dallevex.biuu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.UiHelper;

import hermeseventbus.EventBusHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮按钮 View
 */
public class FloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Message code shared by the idle timer task and dismiss; the handler acts on it only while
     * hideOnIdle is still true.
     */
    private final int MSG_HIDE_MENU = 10000; //隐藏菜单命令

    /**
     * Edge the button last snapped to, kept in dockState; the same values pick the menu
     * arrangement in applyDockLayout.
     */
    private final int DOCK_TOP = 1, DOCK_BOTTOM = 2, DOCK_LEFT = 3, DOCK_RIGHT = 4;

    /**
     * MENU_ITEM_COUNT times buttonLength, plus the SPACING_DP gap in pixels, is the long side of
     * the open menu; with 4 items and a 150 px button that is 600 px plus the gap.
     */
    private final int SPACING_DP = 12, MENU_ITEM_COUNT = 4; // 主按钮和子菜单按钮之间的距离dp

    /**
     * DOCK_NONE, 0, is the default of dockState and lastDockState; setting lastDockState to it
     * forces applyDockLayout to redo the menu layout.
     */
    private final int DOCK_NONE = 0,
            DOCK_TOP_STATE = 1,
            DOCK_BOTTOM_STATE = 2,
            DOCK_LEFT_STATE = 3;// 左侧停靠

    /**
     * mainButton is in the floating view; menuMainButton is the main button inside the menu,
     * placed where the floating button sits.
     */
    private ImageView mainButton, menuMainButton;

    private ImageView closeButton, shareButton, favoritesButton;

    private View menuView;

    /**
     * Button side in pixels, read from a dimension resource; every menu offset is a multiple of
     * it.
     */
    private int buttonLength; // 尺寸

    private long animDuration = 250; // 动画耗时，毫秒

    /**
     * Touch position inside the touched view at ACTION_DOWN, compared with later positions to tell
     * a real move of more than 3 px from a wobble.
     */
    private float downX, downY;

    private boolean isDragging;

    /**
     * Screen position of the previous touch event, so each move adds only the change since then.
     */
    private float lastRawX, lastRawY;

    private int parentWidth, parentHeight; //父控件的宽高

    /**
     * Working margins during a drag: loaded from the layout params on ACTION_DOWN, then shifted
     * and clamped on each move.
     */
    private int leftMargin, downTopMargin;

    /**
     * Bounds for the left margin, filled in by onSizeChanged; a 1080 px wide parent with no
     * padding or margins and a 150 px view gives 0 to 930.
     */
    private int minLeftMargin, maxLeftMargin;

    /**
     * Bounds for the top margin; a 1920 px tall parent and a 150 px view give a maximum of 1770.
     */
    private int minTopMargin, maxTopMargin;

    private int parentPaddingLeft, rightInset;

    private int parentPaddingTop, bottomInset;

    private int viewWidth, viewHeight;

    private int dockState;// 停靠模式

    /**
     * Edge the menu was last laid out for; applyDockLayout does nothing when it already matches.
     */
    private int lastDockState;

    /**
     * Background thread that runs idleTask; its work is passed to handler so the view itself is
     * changed on the handler's thread.
     */
    private Timer timer;

    private TimerTask idleTask;

    /**
     * Set by resetIdleTimer and cleared once the handler has dimmed the view; the timer task reads
     * it to decide whether to post again or cancel itself.
     */
    private boolean hideOnIdle;// 逾时隐藏

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so the
     * dimming below runs there and not on the Timer thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_MENU && hideOnIdle) {
                // Clearing the flag makes the next timer tick cancel its own task, so the dimming
                // happens once per reset.
                hideOnIdle = false;
                switch (dockState) {
                    case DOCK_LEFT:
                    case DOCK_TOP:{
                        break;
                    }
                    case DOCK_BOTTOM:
                        break;
                    case DOCK_RIGHT:
                    case DOCK_NONE:
                    default:
                        break;
                }
                // Idle look: half transparent, menu closed and the round background back on the
                // main button.
                setAlpha(0.5f);
                menuView.setVisibility(GONE);
                mainButton.setBackgroundResource(R.drawable.float_menu_bg);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each dock listener writes the final margin through setLayoutParams when the snap animation
     * ends, committing the value that MarginProxy set frame by frame.
     */
    AnimatorListenerAdapter leftDockListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.leftMargin = 0;
            setLayoutParams(params);
        }
    };

    AnimatorListenerAdapter rightDockListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            // The right edge is maxLeftMargin from onSizeChanged, the margin at which the view
            // meets the parent's right padding.
            params.leftMargin = maxLeftMargin;
            setLayoutParams(params);
        }
    };

    AnimatorListenerAdapter topDockListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.topMargin = 0;
            setLayoutParams(params);
        }
    };

    AnimatorListenerAdapter bottomDockListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            // The bottom edge is maxTopMargin from onSizeChanged.
            params.topMargin = maxTopMargin;
            setLayoutParams(params);
        }
    };

    public FloatView(Context context) {
        super(context);
        setUpViews(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    /**
     * Both constructors end here. The menu is inflated but not attached and stays hidden until a
     * tap; the applyDockLayout call returns at once because dockState and lastDockState are both
     * DOCK_NONE.
     */
    private void setUpViews(Context context) {
        buttonLength = AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.float_button_length);
        addView(createMainView(context));
        menuView = createMenuView(context);
        menuView.setVisibility(GONE);
        // The idle countdown starts right away, with the first tick after 3 s.
        timer = new Timer();
        resetIdleTimer();
        applyDockLayout(dockState);
        mainButton.setBackgroundResource(R.drawable.float_menu_bg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs once the view has a size inside its parent; the parent must be a ViewGroup and the
        // params margin params for the casts to hold, and every drag bound used by onTouch comes
        // from here.
        final ViewGroup parent = (ViewGroup) getParent();
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        viewWidth = getRight() - getLeft();
        viewHeight = getBottom() - getTop();
        parentWidth = parent.getMeasuredWidth();
        parentHeight = parent.getMeasuredHeight();
        minLeftMargin = layoutParams.leftMargin;
        parentPaddingLeft = parent.getPaddingLeft();
        rightInset = layoutParams.rightMargin + parent.getPaddingRight();
        // Worked: parentWidth 1080, rightInset 0, viewWidth 150 and parentPaddingLeft 0 give 930.
        maxLeftMargin = parentWidth - rightInset - viewWidth - parentPaddingLeft;
        minTopMargin = layoutParams.topMargin;
        parentPaddingTop = parent.getPaddingTop();
        bottomInset = layoutParams.bottomMargin + parent.getPaddingBottom();
        maxTopMargin = parentHeight - bottomInset - viewHeight - parentPaddingTop;
        // 先将 menu 移动到根布局中
        if (menuView.getParent() == null) {
            // The menu goes into the parent's parent at index 1 and only gets layout params once
            // added here, which the dock layouts need.
            FrameLayout decorViewGroup = (FrameLayout) getParent().getParent();
            if (decorViewGroup != null) {
                decorViewGroup.addView(menuView, 1);
            }
        }

        // Start docked on the right, a quarter of the way down: with parentHeight 1920 and
        // buttonLength 150 the top margin is 480 - 75 = 405. These writes change the params object
        // in place.
        layoutParams.leftMargin = maxLeftMargin;
        layoutParams.topMargin = parentHeight / 4 - buttonLength / 2;
        setAlpha(0.5f);
        dockState = DOCK_RIGHT;
        // lastDockState is still DOCK_NONE here, so the menu is laid out for the right edge.
        applyDockLayout(dockState);

    }

    private View createMainView(Context ctx) {
        // With a null root the inflated view keeps no layout params from its XML; addView in
        // setUpViews supplies default ones.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.float_view, null);
        mainButton = view.findViewById(R.id.btn_main);
        // Touch and click go to the same view; onTouch returns false so a tap still reaches
        // onMainClick.
        view.setOnTouchListener(this);
        view.setOnClickListener(this::onMainClick);
        // Measured with no limits up front so it has a size before the first layout pass.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    void onMainClick(View view) {
        // isDragging stays true until the next ACTION_DOWN, so a click that arrives after a drag
        // does not toggle the menu.
        if (!isDragging) {
            if (menuView.getVisibility() == VISIBLE) {
                hideMenu();
                // Resetting lastDockState makes the menu follow the edge chosen by the last drag,
                // which the release code does not lay out itself.
                lastDockState = DOCK_NONE;
                applyDockLayout(dockState);
            } else {
                showMenu();
                lastDockState = DOCK_NONE;
                applyDockLayout(dockState);
            }
        }
    }

    private void showMenu() {
        menuView.setVisibility(VISIBLE);
        // The main button drops its background while the menu, which has its own main button, is
        // open.
        mainButton.setBackgroundResource(R.color.transparent);
    }

    private void hideMenu() {
        menuView.setVisibility(GONE);
        mainButton.setBackgroundResource(R.drawable.float_menu_bg);
    }

    private View createMenuView(Context ctx) {
        // The menu shares onTouch with the main view, so touching the open menu also stops the
        // idle countdown and can start a drag.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.float_view_menu, null);
        closeButton = view.findViewById(R.id.btn_close);
        shareButton = view.findViewById(R.id.btn_share);
        favoritesButton = view.findViewById(R.id.btn_favorites);
        menuMainButton = view.findViewById(R.id.btn_main);
        closeButton.setOnClickListener(this::onCloseClick);
        shareButton.setOnClickListener(this::onShareClick);
        favoritesButton.setOnClickListener(this::onFavoritesClick);
        view.setOnTouchListener(this);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    /**
     * Closes the menu and relays it out for the current edge, then posts the close event.
     */
    void onCloseClick(View v) {
        menuView.setVisibility(GONE);
        mainButton.setBackgroundResource(R.drawable.float_menu_bg);
        lastDockState = DOCK_NONE;
        applyDockLayout(dockState);

        // 推送关闭命令
        postCloseEvent();
    }

    /**
     * Posts the share event first, then closes the menu the same way as onCloseClick.
     */
    void onShareClick(View v) {
        // 推送分享命令
        postShareEvent();
        menuView.setVisibility(GONE);
        mainButton.setBackgroundResource(R.drawable.float_menu_bg);
        lastDockState = DOCK_NONE;
        applyDockLayout(dockState);
    }

    /**
     * Posts the favorites event first, then closes the menu the same way.
     */
    void onFavoritesClick(View v) {
        // 推送收藏命令
        postFavoritesEvent();
        menuView.setVisibility(GONE);
        mainButton.setBackgroundResource(R.drawable.float_menu_bg);
        lastDockState = DOCK_NONE;
        applyDockLayout(dockState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch event stops the idle countdown; it restarts only on ACTION_UP or
        // ACTION_CANCEL.
        cancelIdleTask();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Full opacity while touched, undoing the idle dimming.
                setAlpha(1.0f);
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                leftMargin = layoutParams.leftMargin;
                downTopMargin = layoutParams.topMargin;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Within 3 px of any bound the finger must move more than 3 px before the button
                // leaves the edge; docked at leftMargin 930 with a max of 930, a 2 px wobble only
                // logs and returns. Away from every bound any move counts as a drag.
                if (Math.abs(leftMargin - minLeftMargin) <= 3 || Math.abs(leftMargin - maxLeftMargin) <= 3 ||
                        Math.abs(downTopMargin - minTopMargin) <= 3 || Math.abs(downTopMargin - maxTopMargin) <= 3) {
                    // 还在边界，判断是否移动
                    if (Math.abs(downX - event.getX()) > 3 || Math.abs(downY - event.getY()) > 3) {
                        isDragging = true;
                        hideMenu();
                    } else {
                        LogUtils.e(leftMargin + "  " + downTopMargin);
                        break;
                    }
                } else {
                    isDragging = true;
                    hideMenu();
                }
                // Raw deltas are floats; the compound assignment truncates the new sum back to
                // int.
                leftMargin += event.getRawX() - lastRawX;
                downTopMargin += event.getRawY() - lastRawY;
                // Clamp: below the minimum takes the minimum, and if the right edge would pass the
                // parent width it takes maxLeftMargin; leftMargin 1000 with a 150 px view in a
                // 1080 px parent gives 1150 > 1080, so 930.
                leftMargin = (leftMargin < minLeftMargin ? minLeftMargin : leftMargin);
                leftMargin = (parentPaddingLeft + leftMargin + viewWidth + rightInset > parentWidth ? maxLeftMargin : leftMargin);
                downTopMargin = (downTopMargin < minTopMargin ? minTopMargin : downTopMargin);
                downTopMargin = (parentPaddingTop + downTopMargin + viewHeight + bottomInset > parentHeight ? maxTopMargin : downTopMargin);
                ViewGroup.MarginLayoutParams currlayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                currlayoutParams.leftMargin = leftMargin;
                currlayoutParams.topMargin = downTopMargin;
                setLayoutParams(currlayoutParams);
                // Stored after the move so the next event adds only its own change.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The idle countdown restarts on every release, drag or not.
                resetIdleTimer();
                // Not a drag: the margins stay and the click can fire.
                if (!isDragging) {
                    downX = downY = 0;
                    break;
                }
                // The target margin and dockState are set first, then the animator runs from the
                // old value to the target through MarginProxy.
                MarginProxy marginProxy = new MarginProxy(this);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                ObjectAnimator animator;
                //中间右边的情况
                if (getLeft() + buttonLength / 2 > parentWidth / 2) {
                    // Right half, the centre past the middle: the gap to the top is getTop() and
                    // the gap to the right edge is parentWidth - getLeft() - buttonLength. With
                    // parentWidth 1080, buttonLength 150, getLeft 800 and getTop 100 the right gap
                    // is 130 and 100 < 130, so it snaps to the top.
                    if (getTop() < parentWidth - getLeft() - buttonLength) {
                        int fromValue = lp.topMargin;
                        lp.topMargin = 0;
                        dockState = DOCK_TOP;
                        animator = ObjectAnimator.ofInt(marginProxy, "topMargin", fromValue, lp.topMargin);
                        animator.addListener(topDockListener);
                    } else if (parentHeight - getTop() - buttonLength < parentWidth - getLeft() - buttonLength) {
                        // Otherwise the bottom wins if its gap is smaller than the right gap; ties
                        // go to the right edge.
                        int fromValue = lp.topMargin;
                        lp.topMargin = maxTopMargin;
                        dockState = DOCK_BOTTOM;
                        animator = ObjectAnimator.ofInt(marginProxy, "topMargin", fromValue, lp.topMargin);
                        animator.addListener(bottomDockListener);
                    } else {
                        int fromValue = lp.leftMargin;
                        lp.leftMargin = maxLeftMargin;
                        dockState = DOCK_RIGHT;
                        animator = ObjectAnimator.ofInt(marginProxy, "leftMargin", fromValue, lp.leftMargin);
                        animator.addListener(rightDockListener);
                    }
                    //中间左边
                } else {
                    // Left half: the left gap is getLeft(); the top wins ties, then the bottom,
                    // else the left. With getLeft 200 and getTop 900 in a 1920 px parent the
                    // bottom gap is 870, neither is at most 200, so it snaps left.
                    if (getTop() <= getLeft()) {
                        int fromValue = lp.topMargin;
                        lp.topMargin = 0;
                        dockState = DOCK_TOP;
                        animator = ObjectAnimator.ofInt(marginProxy, "topMargin", fromValue, lp.topMargin);
                        animator.addListener(topDockListener);
                    } else if (parentHeight - getTop() - buttonLength <= getLeft()) {
                        int fromValue = lp.topMargin;
                        lp.topMargin = maxTopMargin;
                        dockState = DOCK_BOTTOM;
                        animator = ObjectAnimator.ofInt(marginProxy, "topMargin", fromValue, lp.topMargin);
                        animator.addListener(bottomDockListener);
                    } else {
                        int fromValue = lp.leftMargin;
                        dockState = DOCK_LEFT;
                        lp.leftMargin = 0;
                        animator = ObjectAnimator.ofInt(marginProxy, "leftMargin", fromValue, lp.leftMargin);
                        animator.addListener(leftDockListener);
                    }
                }

                // Each snap takes animDuration, 250 ms.
                animator.setDuration(animDuration);
                animator.start();
                downX = downY = 0;
                break;
            default:
                break;
        }
        //这个 return 值会影响 onclick 的执行
        return false;
    }

    /**
     * TimerTask.cancel stops future runs; dropping the reference lets resetIdleTimer build a new
     * task.
     */
    private void cancelIdleTask() {
        if (idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }
    }

    public void dismiss() {
        // Hides the whole view, sends the idle message so the menu closes and the button dims if
        // hideOnIdle is set, then stops the countdown.
        setVisibility(GONE);

        final Message msg = handler.obtainMessage();
        msg.what = MSG_HIDE_MENU;
        handler.sendMessage(msg);
        cancelIdleTask();
    }

    public void show() {
        // Acts only when the view is hidden, so repeated calls do not restart the countdown.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            setAlpha(1.0f);
            resetIdleTimer();
        }
    }

    private void applyDockLayout(int dockState) {
        // Every caller passes the field dockState, so after a run lastDockState equals the edge
        // just laid out; callers set lastDockState to DOCK_NONE to force a redo, and DOCK_NONE
        // itself lays nothing out.
        if (lastDockState == dockState) {
            return;
        }
        lastDockState = this.dockState;
        if (dockState == DOCK_TOP) {
            layoutTopDock();
        } else if (dockState == DOCK_BOTTOM) {
            layoutBottomDock();
        } else if (dockState == DOCK_LEFT) {
            layoutLeftDock();
        } else if (dockState == DOCK_RIGHT) {
            layoutRightDock();
        }
    }

    private void layoutTopDock() {
        // Top dock: a vertical strip with main at the top, then share, favorites and close one
        // button apart; buttonLength * MENU_ITEM_COUNT / 4 equals buttonLength because there are
        // four items, so 0, 150, 300, 450 for a 150 px button.
        FrameLayout.LayoutParams mainAreaLayoutParams = (LayoutParams) menuMainButton.getLayoutParams();
        mainAreaLayoutParams.setMargins(0, 0, 0, 0);
        menuMainButton.setLayoutParams(mainAreaLayoutParams);

        FrameLayout.LayoutParams shareAreaLayoutParams = (LayoutParams) shareButton.getLayoutParams();
        shareAreaLayoutParams.setMargins(0, buttonLength * MENU_ITEM_COUNT / 4, 0, 0);
        shareButton.setLayoutParams(shareAreaLayoutParams);

        FrameLayout.LayoutParams favoritesAreaLayoutParams = (LayoutParams) favoritesButton.getLayoutParams();
        favoritesAreaLayoutParams.setMargins(0, buttonLength * MENU_ITEM_COUNT * 2 / 4, 0, UiHelper.dpToPx(SPACING_DP));
        favoritesButton.setLayoutParams(favoritesAreaLayoutParams);

        FrameLayout.LayoutParams closeAreaLayoutParams = (LayoutParams) closeButton.getLayoutParams();
        closeAreaLayoutParams.setMargins(0, buttonLength * MENU_ITEM_COUNT * 3 / 4, 0, UiHelper.dpToPx(SPACING_DP));
        closeButton.setLayoutParams(closeAreaLayoutParams);

        MarginLayoutParams mainCurrentMarginLayoutParams = (MarginLayoutParams) getLayoutParams();
        // The strip starts at the parent's top, shares the button's left margin and adds the
        // spacing once to its height.
        MarginLayoutParams menuLayoutParams = (MarginLayoutParams) menuView.getLayoutParams();
        menuLayoutParams.leftMargin = mainCurrentMarginLayoutParams.leftMargin;
        menuLayoutParams.topMargin = 0;
        menuLayoutParams.width = buttonLength;
        menuLayoutParams.height = (buttonLength * MENU_ITEM_COUNT + UiHelper.dpToPx(SPACING_DP));
        menuView.setLayoutParams(menuLayoutParams);
    }

    private void layoutBottomDock() {
        FrameLayout.LayoutParams mainAreaLayoutParams = (LayoutParams) menuMainButton.getLayoutParams();
        // Bottom dock reverses the strip: close after the spacing gap, then favorites and share,
        // with main lowest.
        mainAreaLayoutParams.setMargins(0, buttonLength * MENU_ITEM_COUNT * 3 / 4 + UiHelper.dpToPx(SPACING_DP), 0, 0);
        menuMainButton.setLayoutParams(mainAreaLayoutParams);

        FrameLayout.LayoutParams shareAreaLayoutParams = (LayoutParams) shareButton.getLayoutParams();
        shareAreaLayoutParams.setMargins(0, buttonLength * MENU_ITEM_COUNT * 2 / 4 + UiHelper.dpToPx(SPACING_DP), 0, 0);
        shareButton.setLayoutParams(shareAreaLayoutParams);

        FrameLayout.LayoutParams favoritesAreaLayoutParams = (LayoutParams) favoritesButton.getLayoutParams();
        favoritesAreaLayoutParams.setMargins(0, buttonLength * MENU_ITEM_COUNT / 4 + UiHelper.dpToPx(SPACING_DP), 0, 0);
        favoritesButton.setLayoutParams(favoritesAreaLayoutParams);

        FrameLayout.LayoutParams closeAreaLayoutParams = (LayoutParams) closeButton.getLayoutParams();
        closeAreaLayoutParams.setMargins(0, UiHelper.dpToPx(SPACING_DP), 0, 0);
        closeButton.setLayoutParams(closeAreaLayoutParams);

        MarginLayoutParams mainCurrentMarginLayoutParams = (MarginLayoutParams) getLayoutParams();
        MarginLayoutParams menuLayoutParams = (MarginLayoutParams) menuView.getLayoutParams();
        menuLayoutParams.leftMargin = mainCurrentMarginLayoutParams.leftMargin;
        // The strip moves up so that its main button lands on the floating one: topMargin 1770,
        // buttonLength 150 and a 36 px gap give a strip top of 1770 - 450 - 36 = 1284, and main
        // sits at 1284 + 486 = 1770.
        menuLayoutParams.topMargin = (mainCurrentMarginLayoutParams.topMargin - buttonLength * MENU_ITEM_COUNT * 3 / 4
                - UiHelper.dpToPx(SPACING_DP));
        menuLayoutParams.width = buttonLength;
        menuLayoutParams.height = (buttonLength * MENU_ITEM_COUNT + UiHelper.dpToPx(SPACING_DP));

        menuView.setLayoutParams(menuLayoutParams);
    }

    private void layoutLeftDock() {
        // Left dock: a horizontal row of main, share, favorites and close at 0, L, 2L and 3L with
        // the gap after close, starting at left 0 and sharing the button's top.
        FrameLayout.LayoutParams mainAreaLayoutParams = (LayoutParams) menuMainButton.getLayoutParams();
        mainAreaLayoutParams.setMargins(0, 0, 0, 0);
        menuMainButton.setLayoutParams(mainAreaLayoutParams);

        FrameLayout.LayoutParams shareAreaLayoutParams = (LayoutParams) shareButton.getLayoutParams();
        shareAreaLayoutParams.setMargins(buttonLength * MENU_ITEM_COUNT / 4, 0, 0, 0);
        shareButton.setLayoutParams(shareAreaLayoutParams);

        FrameLayout.LayoutParams favoritesAreaLayoutParams = (LayoutParams) favoritesButton.getLayoutParams();
        favoritesAreaLayoutParams.setMargins(buttonLength * MENU_ITEM_COUNT * 2 / 4, 0, 0, 0);
        favoritesButton.setLayoutParams(favoritesAreaLayoutParams);

        FrameLayout.LayoutParams closeAreaLayoutParams = (LayoutParams) closeButton.getLayoutParams();
        closeAreaLayoutParams.setMargins(buttonLength * MENU_ITEM_COUNT * 3 / 4, 0, UiHelper.dpToPx(SPACING_DP), 0);
        closeButton.setLayoutParams(closeAreaLayoutParams);

        MarginLayoutParams mainCurrentMarginLayoutParams = (MarginLayoutParams) getLayoutParams();
        MarginLayoutParams menuLayoutParams = (MarginLayoutParams) menuView.getLayoutParams();
        menuLayoutParams.leftMargin = 0;
        menuLayoutParams.topMargin = mainCurrentMarginLayoutParams.topMargin;
        menuLayoutParams.width = buttonLength * MENU_ITEM_COUNT + UiHelper.dpToPx(SPACING_DP);
        menuLayoutParams.height = buttonLength;
        menuView.setLayoutParams(menuLayoutParams);
    }

    private void layoutRightDock() {
        FrameLayout.LayoutParams mainAreaLayoutParams = (LayoutParams) menuMainButton.getLayoutParams();
        // Right dock mirrors it: close first after the gap, main last at 3L plus the gap.
        mainAreaLayoutParams.setMargins(buttonLength * MENU_ITEM_COUNT * 3 / 4 + UiHelper.dpToPx(SPACING_DP), 0, 0, 0);
        menuMainButton.setLayoutParams(mainAreaLayoutParams);

        FrameLayout.LayoutParams shareAreaLayoutParams = (LayoutParams) shareButton.getLayoutParams();
        shareAreaLayoutParams.setMargins(buttonLength * MENU_ITEM_COUNT * 2 / 4 + UiHelper.dpToPx(SPACING_DP), 0, 0, 0);
        shareButton.setLayoutParams(shareAreaLayoutParams);

        FrameLayout.LayoutParams favoritesAreaLayoutParams = (LayoutParams) favoritesButton.getLayoutParams();
        favoritesAreaLayoutParams.setMargins(buttonLength * MENU_ITEM_COUNT / 4 + UiHelper.dpToPx(SPACING_DP), 0, 0, 0);
        favoritesButton.setLayoutParams(favoritesAreaLayoutParams);

        FrameLayout.LayoutParams closeAreaLayoutParams = (LayoutParams) closeButton.getLayoutParams();
        closeAreaLayoutParams.setMargins(UiHelper.dpToPx(SPACING_DP), 0, 0, 0);
        closeButton.setLayoutParams(closeAreaLayoutParams);

        MarginLayoutParams mainCurrentMarginLayoutParams = (MarginLayoutParams) getLayoutParams();
        MarginLayoutParams menuLayoutParams = (MarginLayoutParams) menuView.getLayoutParams();
        // The row is shifted so its main button lines up with maxLeftMargin: 930 - 450 - 36 = 444,
        // plus the 486 offset gives 930.
        menuLayoutParams.leftMargin = (maxLeftMargin - buttonLength * MENU_ITEM_COUNT * 3 / 4
                - UiHelper.dpToPx(SPACING_DP));
        menuLayoutParams.topMargin = mainCurrentMarginLayoutParams.topMargin;
        menuLayoutParams.width = buttonLength * MENU_ITEM_COUNT + UiHelper.dpToPx(SPACING_DP);
        menuLayoutParams.height = buttonLength;
        menuView.setLayoutParams(menuLayoutParams);
    }

    private void resetIdleTimer() {
        // Set before scheduling so that both the new task and the handler will act.
        hideOnIdle = true;
        // Any old task is cancelled so only one countdown runs.
        if (idleTask != null) {
            try {
                idleTask.cancel();
                idleTask = null;
            } catch (Exception e) {

            }
        }
        idleTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and only posts; once the handler has cleared
                // hideOnIdle, the next run cancels the task.
                if (hideOnIdle) {
                    final Message msg = handler.obtainMessage();
                    msg.what = MSG_HIDE_MENU;
                    handler.sendMessage(msg);
                } else {
                    cancel();
                }
            }
        };
        // The first run comes after 3000 ms and then every 3000 ms, until a run finds hideOnIdle
        // cleared or the task is cancelled.
        if (hideOnIdle) {
            // 延时3秒触发一次，循环周期也为3秒
            timer.schedule(idleTask, 3000, 3000);
        }
    }

    /**
     * 推送 命令 行为
     */
    private void postCloseEvent() {
        // Event codes used here: share 1, close 2, favorites 3.
        EventBusHelper.post(new UserActionEvent(2));
    }

    private void postShareEvent() {
        EventBusHelper.post(new UserActionEvent(1));
    }

    private void postFavoritesEvent() {
        EventBusHelper.post(new UserActionEvent(3));
    }

    /**
     * 扔垃圾啦
     */
    public void release() {
        // Stops the countdown, cancels the Timer so its thread ends, then drops any pending hide
        // messages.
        cancelIdleTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            handler.removeMessages(MSG_HIDE_MENU);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only the default handling; the bounds are refreshed in onSizeChanged when the size
        // changes.
        super.onConfigurationChanged(newConfig);

    }

    /**
     * ObjectAnimator finds setLeftMargin and setTopMargin from the property names "leftMargin" and
     * "topMargin"; each setter changes the live params and requests layout, so every frame moves
     * the view.
     */
    class MarginProxy {

        private ViewGroup target;

        public MarginProxy(ViewGroup target) {
            this.target = target;
        }

        /**
         * The getters let an animator read the start value when it is given only an end value.
         */
        public int getLeftMargin() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            return lp.leftMargin;
        }

        public int getTopMargin() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            return lp.topMargin;
        }

        public void setLeftMargin(int leftMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            lp.leftMargin = leftMargin;
            target.requestLayout();
        }

        public void setTopMargin(int topMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            lp.topMargin = topMargin;
            target.requestLayout();
        }
    }
}
