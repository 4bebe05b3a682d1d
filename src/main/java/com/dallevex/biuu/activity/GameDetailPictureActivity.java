/*
 * Full-screen pager over the image URLs passed in PARAM_URLS, opening at PARAM_INDEX, with a
 * circle indicator that has one dot per image and is bound to the pager. Tapping any image closes
 * the screen.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseFullscreenActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.view.magicindicator.CircleNavigator;
import com.dallevex.biuu.view.magicindicator.IndicatorHelper;
import com.dallevex.biuu.view.magicindicator.MagicIndicator;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameDetailPictureActivity extends BaseFullscreenActivity implements View.OnClickListener {
    public static final String PARAM_URLS = "param_urls";
    public static final String PARAM_INDEX = "param_index";

    private MagicIndicator indicator;

    private ViewPager viewPager;

    private List<String> imageUrls;

    private int startIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing or empty list finishes the activity before any layout is set, so the adapter
        // never sees an empty list.
        imageUrls = intent.getStringArrayListExtra(PARAM_URLS);
        startIndex = intent.getIntExtra(PARAM_INDEX, 0);

        if (imageUrls == null || imageUrls.size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_game_detail_picture);
        initViews();
        initIndicator();
        // Done after the adapter and indicator are bound, so the indicator follows the starting
        // page; the index defaults to 0.
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.DETAILE_PICTURE_RESUME);
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.magic_indicator);
        PictureAdapter adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page inflates its own view and returns that view as the page key, which is why
         * isViewFromObject compares by identity and destroyItem removes it. An empty URL loads the
         * default image directly instead of using it as a placeholder.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(container.getContext(), R.layout.item_gdi_pictures_img_large, null);
            ImageView imageView = view.findViewById(R.id.image_view);

            if (TextUtils.isEmpty(imageUrls.get(position))) {
                Picasso.with(AppUtils.getAppContext()).load(R.drawable.image_default).into(imageView);
            } else {
                Picasso.with(AppUtils.getAppContext()).load(imageUrls.get(position)).placeholder(R.drawable.image_default).into(imageView);
            }
            // The activity is the click listener, and its onClick finishes regardless of which
            // image was tapped.
            imageView.setOnClickListener(GameDetailPictureActivity.this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void initIndicator() {
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setCircleCount(imageUrls == null ? 0 : imageUrls.size());
        circleNavigator.setCircleColor(Color.WHITE);
        indicator.setNavigator(circleNavigator);
        IndicatorHelper.bind(indicator, viewPager);
    }
}
