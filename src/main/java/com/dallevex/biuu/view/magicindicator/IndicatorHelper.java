/*
 * Connects a ViewPager to a MagicIndicator by forwarding page selections through a listener that
 * stays registered on the pager.
 */
package com.dallevex.biuu.view.magicindicator;

import android.support.v4.view.ViewPager;

public class IndicatorHelper {
    /**
     * Keeps the indicator on the pager's current page.
     */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        // The listener fires only on later changes, so the current page is pushed once now.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
