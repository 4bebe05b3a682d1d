/*
 * Checks shared view parts and helpers: RefreshRecyclerView's load-more footer and paging,
 * DiskCache expiry, RoundImageView drawing a drawable with no size of its own, and
 * BorderTransform's circle and rounded-corner cuts. GraphicsMode NATIVE makes Robolectric render
 * with real graphics, so pixels drawn into bitmaps can be read back and compared. The list test
 * measures and lays out the view by hand, so that scrollBy works on real child positions.
 */
package com.dallevex.biuu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.opensource.cache.DiskCache;
import com.dallevex.biuu.view.refreshview.BaseRefreshAdapter;
import com.dallevex.biuu.view.refreshview.RefreshRecyclerView;
import com.dallevex.biuu.view.refreshview.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {

    /**
     * Minimal holder on the platform's one-line list item: initViews finds text1 once, and
     * bindData writes the row's string into it.
     */
    static class Row extends BaseViewHolder<String> {
        TextView text;

        Row(ViewGroup parent) {
            super(parent, android.R.layout.simple_list_item_1);
        }

        @Override
        public void initViews() {
            text = (TextView) getView(android.R.id.text1);
        }

        @Override
        public void bindData(int position, String data) {
            text.setText(data);
        }
    }

    /**
     * Labels rows from index from to from+count-1; for example, page(20, 3) gives rows 20, 21 and
     * 22.
     */
    private static List<String> page(int from, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < from + count; i++) rows.add("第" + i + "行");
        return rows;
    }

    private static void layout(RefreshRecyclerView list) {
        // A fixed 480×400 frame; since no request fires before scrolling, the end of 20 rows must
        // lie outside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    private static String footerText(RefreshRecyclerView list) {
        // The last laid-out child is taken as the footer, which holds only once the list is
        // scrolled to its end.
        View footer = list.getChildAt(list.getChildCount() - 1);
        return ((TextView) footer.findViewById(R.id.load_more_text)).getText().toString();
    }

    @Test
    public void refreshListAsksForTheNextPageAtTheEndAndShowsNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshRecyclerView list = new RefreshRecyclerView(activity);
        activity.setContentView(list);
        BaseRefreshAdapter<String> adapter = new BaseRefreshAdapter<String>(activity) {
            @Override
            public BaseViewHolder<String> onCreateItemHolder(ViewGroup parent, int viewType) {
                return new Row(parent);
            }
        };
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A one-element array lets the lambda count requests.
        int[] requests = {0};
        list.setLoadMoreState(0);
        list.setLoadMoreAction(() -> requests[0]++);
        adapter.addItems(page(0, 20));
        layout(list);
        assertEquals(0, requests[0]);

        // Scrolling far past the end must ask for the next page exactly once and show the loading
        // text in the footer.
        list.scrollBy(0, 100000);
        assertEquals(1, requests[0]);
        assertEquals("加载中…", footerText(list));
        // Backing up a little and scrolling down again must not ask again while the first load is
        // still pending.
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        assertEquals("no second request while loading", 1, requests[0]);

        // Three more rows, then the end of the data; scrolling again must not ask for more and
        // must show the no-more text.
        adapter.addItems(page(20, 3));
        list.showNoMoreData();
        layout(list);
        list.scrollBy(0, 100000);
        assertEquals(1, requests[0]);
        assertEquals("没有更多了", footerText(list));
        // 23 rows plus one more item gives 24, so getItemCount counts an extra item while getData
        // holds only the rows (index 22 is the last one).
        assertEquals(24, adapter.getItemCount());
        assertEquals("第22行", adapter.getData().get(22));
    }

    @Test
    public void diskCacheValueExpiresAfterItsLifetime() throws Exception {
        DiskCache cache = DiskCache.get(RuntimeEnvironment.getApplication());
        // A lifetime of 1 is outlasted by the 1100 ms sleep, so the lifetime counts in seconds.
        cache.put("banner_cache_data_key", "{\"status\":200}", 1);
        // No lifetime is given, so this value must survive the sleep.
        cache.put("kept", "长期");
        // A second get with the same context must reach the same store, since it reads the value
        // put through the first.
        assertEquals("{\"status\":200}", DiskCache.get(RuntimeEnvironment.getApplication())
                .getAsString("banner_cache_data_key"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("banner_cache_data_key"));
        assertEquals("长期", cache.getAsString("kept"));
        assertNull(cache.getAsString("never stored"));
    }

    @Test
    public void roundImageViewShowsAShapeWithNoSizeOfItsOwn() {
        // A GradientDrawable with no size set reports an intrinsic size of -1, so the view must
        // still fill its 40×40 bounds; the centre pixel checks this.
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication());
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        view.setImageDrawable(shape);
        view.layout(0, 0, 40, 40);
        Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(20, 20));
    }

    @Test
    public void borderTransformCutsACircleOrRoundedCornersWithABorder() {
        Bitmap source = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // A first argument of 0 gives a circle: the 100×60 source is cut to a 60×60 square, the
        // corner is transparent, the centre keeps the source red, and a 4-pixel blue border shows
        // at (30, 1).
        Bitmap circle = new BorderTransform(0, 4, Color.BLUE).transform(source);
        assertEquals(60, circle.getWidth());
        assertEquals(60, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.RED, circle.getPixel(30, 30));
        assertEquals(Color.BLUE, circle.getPixel(30, 1));

        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Radius 12 with no border keeps the 100×60 size; the corner is cut away, but the middle
        // of the top edge stays red.
        Bitmap rounded = new BorderTransform(12, 0, 0).transform(photo);
        assertEquals(Arrays.asList(100, 60), Arrays.asList(rounded.getWidth(), rounded.getHeight()));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(50, 0));
    }
}
