/*
 * Shows a first-run guide: a ViewPager of three full-screen image pages, with a start button on
 * the last page. The pages are built by a handler message rather than in the constructor. For a
 * fixed set of channel strings the message is delayed 1500 ms; otherwise it is posted at once, and
 * it still runs only after construction returns. A touch listener turns taps into page advances. A
 * tap or forward swipe on the last page leaves for MainActivity, passing the optional game id, and
 * finishes the host. The context must therefore be an Activity.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.MainActivity;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashGuildView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final int MSG_INIT = 0x01;

    private static final int SPLASH_DELAY_MS = 1500;
    /**
     * The swipe threshold is this ratio times the screen density; for example, a density of 3
     * gives 18 px.
     */
    private static final int SWIPE_RATIO = 6;

    private Context context;
    private ViewPager viewPager;
    private List<View> guideViews;
    private GuidePagerAdapter pagerAdapter;

    private ImageButton startButton;

    private GuideHandler handler;

    private float swipeThreshold;

    private String inputGameId;

    public SplashGuildView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SplashGuildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash_first_guild_view, this, true);
        viewPager = findViewById(R.id.splash_viewpager_id);
        viewPager.setOnPageChangeListener(this);
        handler = new GuideHandler();
        if (isSpecialChannel()) {
            handler.sendEmptyMessageDelayed(MSG_INIT, SPLASH_DELAY_MS);
        } else {
            handler.sendEmptyMessage(MSG_INIT);
        }

        // Measured in pixels and compared against horizontal finger travel in PageTouchListener.
        swipeThreshold = SWIPE_RATIO * AppUtils.getDensity((Activity)context);
    }

    public void setInputGameId(String inputGameId) {
        this.inputGameId = inputGameId;
    }

    private void initPages() {
        int[] navigations = new int[] {
                R.drawable.navigation_1,
                R.drawable.navigation_2,
                R.drawable.navigation_3,
        };
        guideViews = new ArrayList<>(navigations.length);
        for (int i = 0; i < navigations.length; ++i) {
            RelativeLayout pageLayout = new RelativeLayout(context);
            pageLayout.setBackgroundResource(navigations[i]);
            // Only the last page gets the start button, so startButton stays null until the pages
            // are built.
            if (i == navigations.length - 1) {
                startButton = new ImageButton(context);
                startButton.setBackgroundResource(R.drawable.navigation_start_button_slt);
                startButton.setOnClickListener(this);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(CENTER_HORIZONTAL);
                // A 10 dp margin on the left, right and bottom keeps the button off the screen
                // edges.
                int startMargin = (int)AppUtils.dpToPx(context, 10.0f);
                layoutParams.leftMargin = startMargin;
                layoutParams.rightMargin = startMargin;
                layoutParams.bottomMargin = startMargin;
                startButton.setLayoutParams(layoutParams);
                pageLayout.addView(startButton, layoutParams);
            }
            guideViews.add(pageLayout);
        }

        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The touch listener is installed together with the adapter, since it reads
        // pagerAdapter.getCount().
        viewPager.setOnTouchListener(new PageTouchListener());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(startButton)) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(inputGameId)) {
            // The extra is added only for a non-empty id, under the key input_game_id.
            intent.putExtra("input_game_id", inputGameId);
        }
        // CLEAR_TOP clears activities above an existing MainActivity in the task. finish() then
        // closes the guide, and the override sets the slide transition for the switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        Activity activity = (Activity)context;
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in_first, R.anim.push_left_out_first);
    }

    public class PageTouchListener implements OnTouchListener {

        /**
         * downX and upX give diff = downX - upX, which is positive when the finger moves left
         * (forward) and negative when it moves right (back).
         */
        private float downX = 0;
        private float upX = 0;

        // set when the user drags backwards on the last page
        private boolean dragPastEnd;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewPager vp = (ViewPager)v;
            boolean handled = false;
            float diff = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    diff = downX - upX;
                    // On the last page, a backward drag seen during the moves clears the flag and
                    // leaves the gesture to the pager. Otherwise a diff above -threshold (a tap, a
                    // forward swipe or a small back move) starts the main activity. With an 18 px
                    // threshold, a diff of 5 starts it, while a diff of -30 only re-sets the
                    // current page.
                    if (vp.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        if (dragPastEnd) {
                            dragPastEnd = false;
                            break;
                        }
                        if (diff > -swipeThreshold) {
                            startMainActivity();
                            handled = true;
                        } else {
                            vp.setCurrentItem(vp.getCurrentItem());
                        }
                    } else {
                        // On other pages, travel beyond the threshold in either direction is left
                        // to the pager's own swipe; smaller travel counts as a tap and advances
                        // one page.
                        if (Math.abs(diff) > swipeThreshold) {
                            break;
                        }
                        int index = viewPager.getCurrentItem();
                        if (index < pagerAdapter.getCount() - 1) {
                            viewPager.setCurrentItem(index + 1);
                        } else {
                            startMainActivity();
                        }
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are tracked only on the last page, to mark a backward drag beyond the
                    // threshold before the finger lifts.
                    if (vp.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        float moveX = event.getX();
                        diff = downX - moveX;
                        if (diff < -swipeThreshold) {
                            dragPastEnd = true;
                        }
                    }
                    break;
            }

            // Returning false lets the ViewPager process the event normally; true consumes the
            // ACTION_UP this listener acted on.
            return handled;
        }
    }

    /**
     * Serves the prebuilt page views from guideViews. instantiateItem adds the stored instance and
     * returns it as the key, which is why the identity check in isViewFromObject works.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(guideViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guideViews.get(position));
            return guideViews.get(position);
        }
    }

    private class GuideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_INIT builds the pages; any other code is reported to AppInitHelper.
            switch (msg.what) {
                case MSG_INIT:
                    initPages();
                    break;
                default:
                    AppInitHelper.onUnhandledMessage(msg.what);
            }
        }
    }

    // the guide pages of these channels appear after a delay
    private boolean isSpecialChannel() {
        // The comparison is exact and case-sensitive, and equals is called on the channel value,
        // so it must be non-null here.
        String channel = AppUtils.getChannel(context);
        return channel.equals("sougouSF")
                || channel.equals("xiaomiSF")
                || channel.equals("360SF")
                || channel.equals("360HD")
                || channel.equals("qqSF")
                || channel.equals("wandoujiaHD")
                || channel.equals("91SF")
                || channel.equals("hiapkSF")
                || channel.equals("baiduSF")
                || channel.equals("lenovoSF")
                || channel.equals("lenovoHD")
                || channel.equals("nearmeHD")
                || channel.equals("meizuSF")
                || channel.equals("taobaoSF")
                || channel.equals("taobaoHD")
                || channel.equals("huaweiSF")
                || channel.equals("Hzhi")
                || channel.equals("anzhiSF")
                || channel.equals("samsungSF");
    }
}
