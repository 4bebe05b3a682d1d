/*
 * Shows one result card whose layout depends on a numeric category. bindInfo converts the result's
 * payload into a bean for that category with Gson and hands it to one of five bind methods. Each
 * bind method reuses the same inflated child views: it switches their visibility, text, icon and
 * card height, then installs a click listener made by a matching listener class. The on*Click
 * methods launch a game, open a URL in WebViewActivity or show a quote dialog, and each logs a
 * click event whose type repeats the category number. The build* helpers produce the styled
 * titles, the star rating and the play-count text.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.WebViewActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.NullChecker;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.bean.BiuuInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.HeadlinesInfo;
import com.dallevex.biuu.retrofit.bean.HoroscopeInfo;
import com.dallevex.biuu.retrofit.bean.JokeInfo;
import com.dallevex.biuu.retrofit.bean.MingRenMingYanInfo;
import com.squareup.picasso.Picasso;

public class BiuuResultView extends FrameLayout {

    private RelativeLayout contentLayout;

    private FlexboxLayout tagLayout;

    private ImageView gameImage;

    private TextView gameNameText;

    private TextView playCountText;

    private TextView contentText;

    private TextView detailText;

    private TextView startButton;

    /**
     * Card height in dp for the joke, quote, horoscope and headlines cards. bindGame uses
     * gameCardHeight instead.
     */
    private static final int cardHeight = 102;

    private static final int gameCardHeight = 110;

    public BiuuResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_biuu_result, this);

        contentLayout = findViewById(R.id.line_content);
        gameImage = findViewById(R.id.img_game);
        gameNameText = findViewById(R.id.tv_game);
        tagLayout = findViewById(R.id.flexbox_layout);
        playCountText = findViewById(R.id.tv_play_count);
        startButton = findViewById(R.id.btn_game_start);
        contentText = findViewById(R.id.tv_biuu_result_content);
        detailText = findViewById(R.id.tv_biuu_detail);
    }

    /**
     * The category is logged before dispatch. An unknown category is still reported, but no bind
     * method runs and the view keeps whatever the previous bind set. A null result or bean goes to
     * NullChecker.onNull and leaves the view untouched.
     */
    public void bindInfo(final Activity activity, BiuuInfo biuuInfo) {
        if (biuuInfo == null) {
            NullChecker.onNull();
            return;
        }

        Analytics.onEvent(StatConstants.BIUU_RESULT, "type", String.valueOf(biuuInfo.category));

        Gson gson = new Gson();
        // category: 1 game, 2 joke, 3 headlines, 4 quote, 5 horoscope
        switch (biuuInfo.category) {
            case 1:
                // Serializes object back to JSON and parses it as the target bean, which turns
                // whatever form object holds into the typed class. Every category uses this same
                // round trip.
                GameInfo gameInfo = gson.fromJson(gson.toJson(biuuInfo.object), GameInfo.class);
                bindGame(activity, gameInfo);
                break;
            case 2:
                JokeInfo jokeInfo = gson.fromJson(gson.toJson(biuuInfo.object), JokeInfo.class);
                bindJoke(activity, jokeInfo);
                break;
            case 3:
                HeadlinesInfo headlinesInfo = gson.fromJson(gson.toJson(biuuInfo.object), HeadlinesInfo.class);
                bindHeadlines(activity, headlinesInfo);
                break;
            case 4:
                MingRenMingYanInfo mingRenMingYanInfo = gson.fromJson(gson.toJson(biuuInfo.object), MingRenMingYanInfo.class);
                bindMingRenMingYan(activity, mingRenMingYanInfo);
                break;
            case 5:
                HoroscopeInfo horoscopeInfo = gson.fromJson(gson.toJson(biuuInfo.object), HoroscopeInfo.class);
                bindHoroscope(activity, horoscopeInfo);
                break;
        }
    }

    /**
     * Switches the shared views to the game layout: a taller card, content and detail text hidden,
     * and tags, play count and start button shown.
     */
    private void bindGame(final Activity activity, final GameInfo gameInfo) {
        if (gameInfo == null) {
            NullChecker.onNull();
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = UiHelper.dpToPx(gameCardHeight);
        contentText.setVisibility(GONE);
        detailText.setVisibility(GONE);

        // Both branches apply the same resize and border transform, so a missing icon gets the
        // same frame as a loaded one. Only the network load gets a placeholder.
        if (TextUtils.isEmpty(gameInfo.icon)) {
            Picasso.with(AppUtils.getAppContext())
                    .load(R.drawable.image_default_middle)
                    .resize(UiHelper.getIconLengthMiddle(), UiHelper.getIconLengthMiddle())
                    .centerCrop()
                    .transform(new BorderTransform(UiHelper.getIconCornersLarge(),
                            1, getResources().getColor(R.color.line_color_e5e5e5)))
                    .into(gameImage);
        } else {
            Picasso.with(AppUtils.getAppContext())
                    .load(gameInfo.icon)
                    .resize(UiHelper.getIconLengthMiddle(), UiHelper.getIconLengthMiddle())
                    .centerCrop()
                    .placeholder(R.drawable.image_default_middle)
                    .transform(new BorderTransform(UiHelper.getIconCornersLarge(),
                            1, getResources().getColor(R.color.line_color_e5e5e5)))
                    .into(gameImage);
        }

        gameNameText.setText(gameInfo.name);
        SpannableString playCount = buildPlayCountText(gameInfo.getPlayCount());
        playCountText.setText(playCount);
        playCountText.setVisibility(VISIBLE);

        // Shows at most four tags and skips null entries. For example, six tags with a null second
        // entry produce three chips, from entries 0, 2 and 3.
        final int maxTagCount = 4;
        int tagCount = gameInfo.tags == null ? 0 : gameInfo.tags.size();
        tagCount = tagCount > maxTagCount ? maxTagCount : tagCount;
        tagLayout.setVisibility(VISIBLE);
        // Clears the chips first, because this view is reused and old chips would otherwise pile
        // up.
        tagLayout.removeAllViews();
        for (int i = 0; i < tagCount; i++) {
            if (gameInfo.tags.get(i) != null) {
                ColorTextView textView = new ColorTextView(AppUtils.getAppContext(), gameInfo.tags.get(i));
                tagLayout.addView(textView);
            }
        }

        startButton.setVisibility(VISIBLE);

        contentLayout.setOnClickListener(GameInfoClickListener.create(activity, gameInfo));
    }

    /**
     * Starts the game and reports a click with type 1, the number bindInfo uses for games.
     */
    static void onGameClick(Activity activity, GameInfo info, View v) {
        UiHelper.launchGame(activity, info);
        Analytics.onEvent(StatConstants.BIUU_RESULT_CLICK, "type", String.valueOf(1));
    }

    private void bindJoke(final Activity activity, final JokeInfo jokeInfo) {
        if (jokeInfo == null) {
            NullChecker.onNull();
            return;
        }

        // Cancels any pending Picasso load into gameImage, so an icon from an earlier game or
        // horoscope bind cannot arrive late and replace the static joke icon.
        Picasso.with(AppUtils.getAppContext()).cancelRequest(gameImage);
        gameImage.setImageResource(R.drawable.joke_icon);
        gameNameText.setText(buildJokeTitle());
        // Hides every view that a game or horoscope bind may have shown, since all categories
        // share these child views.
        tagLayout.setVisibility(GONE);
        startButton.setVisibility(GONE);
        playCountText.setVisibility(GONE);
        detailText.setVisibility(GONE);

        contentText.setText(jokeInfo.title);
        contentText.setVisibility(VISIBLE);
        // Joke and quote cards allow two lines here and hide detailText. Horoscope and headlines
        // cards use one line plus detailText.
        contentText.setMaxLines(2);
        contentText.setTextColor(getResources().getColor(R.color.text_gray_666666));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = UiHelper.dpToPx(cardHeight);

        contentLayout.setOnClickListener(JokeInfoClickListener.create(this, jokeInfo, activity));
    }

    /**
     * Opens the joke URL in WebViewActivity under the joke title, then reports type 2.
     */
    void onJokeClick(JokeInfo info, Activity activity, View v) {
        Intent intent = new Intent(AppUtils.getAppContext(), WebViewActivity.class);
        intent.putExtra("url", info.url);
        intent.putExtra("title", getResources().getString(R.string.joke_title));
        activity.startActivity(intent);
        Analytics.onEvent(StatConstants.BIUU_RESULT_CLICK, "type", String.valueOf(2));
    }

    private void bindMingRenMingYan(final Activity activity, final MingRenMingYanInfo mingRenMingYanInfo) {
        if (mingRenMingYanInfo == null) {
            NullChecker.onNull();
            return;
        }

        // Cancels pending loads as bindJoke does, here before setting the quote icon.
        Picasso.with(AppUtils.getAppContext()).cancelRequest(gameImage);
        gameImage.setImageResource(R.drawable.mrmy_icon);
        gameNameText.setText(buildMrmyTitle());
        tagLayout.setVisibility(GONE);
        startButton.setVisibility(GONE);
        playCountText.setVisibility(GONE);
        detailText.setVisibility(GONE);

        contentText.setText(mingRenMingYanInfo.content);
        contentText.setVisibility(VISIBLE);
        contentText.setMaxLines(2);
        contentText.setTextColor(getResources().getColor(R.color.text_gray_666666));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = UiHelper.dpToPx(cardHeight);

        contentLayout.setOnClickListener(MingRenMingYanClickListener.create(this, mingRenMingYanInfo));
    }

    /**
     * Shows the quote in a dialog rather than a web page, and reports type 4.
     */
    void onMingRenMingYanClick(MingRenMingYanInfo info,View v) {
        new MingRenMingYanDialog(getContext()).show(info);
        Analytics.onEvent(StatConstants.BIUU_RESULT_CLICK, "type", String.valueOf(4));
    }

    private void bindHoroscope(final Activity activity, final HoroscopeInfo horoscopeInfo) {
        if (horoscopeInfo == null) {
            NullChecker.onNull();
            return;
        }

        tagLayout.setVisibility(GONE);
        startButton.setVisibility(GONE);
        playCountText.setVisibility(GONE);

        // Unlike the other text cards, the horoscope icon comes from the network. It uses the same
        // default-image fallback and border as bindGame.
        if (TextUtils.isEmpty(horoscopeInfo.icon)) {
            Picasso.with(AppUtils.getAppContext())
                    .load(R.drawable.image_default_middle)
                    .resize(UiHelper.getIconLengthMiddle(), UiHelper.getIconLengthMiddle())
                    .centerCrop()
                    .transform(new BorderTransform(UiHelper.getIconCornersLarge(),
                            1, getResources().getColor(R.color.line_color_e5e5e5)))
                    .into(gameImage);
        } else {
            Picasso.with(AppUtils.getAppContext())
                    .load(horoscopeInfo.icon)
                    .resize(UiHelper.getIconLengthMiddle(), UiHelper.getIconLengthMiddle())
                    .centerCrop()
                    .placeholder(R.drawable.image_default_middle)
                    .transform(new BorderTransform(UiHelper.getIconCornersLarge(),
                            1, getResources().getColor(R.color.line_color_e5e5e5)))
                    .into(gameImage);
        }

        gameNameText.setText(buildHoroscopeTitle(horoscopeInfo.title));
        // For horoscopes, contentText carries the star rating and detailText the short
        // description.
        contentText.setText(buildStarRating(horoscopeInfo.star));
        contentText.setVisibility(VISIBLE);
        contentText.setMaxLines(1);
        contentText.setTextColor(getResources().getColor(R.color.text_gray_666666));

        detailText.setVisibility(VISIBLE);
        detailText.setText(formatHoroscopeDetail(horoscopeInfo.shortDesc));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = UiHelper.dpToPx(cardHeight);

        contentLayout.setOnClickListener(HoroscopeClickListener.create(this, horoscopeInfo, activity));
    }

    /**
     * Opens the horoscope URL under the horoscope title and reports type 5.
     */
    void onHoroscopeClick(HoroscopeInfo info, Activity activity, View v) {
        Intent intent = new Intent(AppUtils.getAppContext(), WebViewActivity.class);
        intent.putExtra("url", info.url);
        intent.putExtra("title", getResources().getString(R.string.horoscope_title));
        activity.startActivity(intent);
        Analytics.onEvent(StatConstants.BIUU_RESULT_CLICK, "type", String.valueOf(5));
    }

    private void bindHeadlines(final Activity activity, final HeadlinesInfo headlinesInfo) {
        if (headlinesInfo == null) {
            NullChecker.onNull();
            return;
        }

        tagLayout.setVisibility(GONE);
        startButton.setVisibility(GONE);
        playCountText.setVisibility(GONE);

        // Cancels pending loads before setting the static headlines icon.
        Picasso.with(AppUtils.getAppContext()).cancelRequest(gameImage);
        gameImage.setImageResource(R.drawable.headlines_icon);
        gameNameText.setText(buildHeadlinesTitle());

        contentText.setText(headlinesInfo.title);
        contentText.setVisibility(VISIBLE);
        contentText.setMaxLines(1);
        // Headlines use a darker text color than the other text cards.
        contentText.setTextColor(getResources().getColor(R.color.text_gray_0d0d0d));

        detailText.setVisibility(VISIBLE);
        detailText.setText(headlinesInfo.summary);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = UiHelper.dpToPx(cardHeight);

        contentLayout.setOnClickListener(HeadlinesClickListener.create(this, headlinesInfo, activity));
    }

    /**
     * Opens the headline URL under the headlines title and reports type 3.
     */
    void onHeadlinesClick(HeadlinesInfo info, Activity activity, View v) {
        Intent intent = new Intent(AppUtils.getAppContext(), WebViewActivity.class);
        intent.putExtra("url", info.url);
        intent.putExtra("title", getResources().getString(R.string.headlines_title));
        activity.startActivity(intent);
        Analytics.onEvent(StatConstants.BIUU_RESULT_CLICK, "type", String.valueOf(3));
    }

    /**
     * Colors the last three characters of the title resource. The resource must have at least
     * three characters, or setSpan gets a negative start and throws.
     */
    private SpannableString buildJokeTitle() {
        String title = getResources().getString(R.string.biuu_joke_title);

        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),
                spannableString.length() - 3,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Same scheme as buildJokeTitle, but colors the last four characters.
     */
    private SpannableString buildMrmyTitle() {
        String title = getResources().getString(R.string.biuu_mrmy_title);

        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),
                spannableString.length() - 4,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Appends today's date from AppUtils.formatDate to the name and colors only the date. For
     * example, a 3-character name and a 5-character date give a span from 3 to 8. A null name
     * yields an empty title.
     */
    private SpannableString buildHoroscopeTitle(String name) {
        if (name == null) {
            return new SpannableString("");
        }

        String date = AppUtils.formatDate(System.currentTimeMillis());

        SpannableString spannableString = new SpannableString(name + date);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),
                name.length(),
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Same scheme as buildJokeTitle, but colors the last two characters.
     */
    private SpannableString buildHeadlinesTitle() {
        String title = getResources().getString(R.string.biuu_headlines_title);

        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),
                spannableString.length() - 2,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Adds five spaces after the label and covers each one with a star ImageSpan. For example,
     * star 3 gives yellow stars at label length plus 0 to 2 and gray stars at plus 3 and 4. Values
     * above 5 are clamped, and zero or negative values give all gray.
     */
    private SpannableString buildStarRating(int star) {
        star = star > 5 ? 5 : star;

        String content = getResources().getString(R.string.biuu_horoscope_content);

        SpannableString spannableString = new SpannableString(content + "     ");
        for (int i = 0; i < 5; i++) {
            Drawable rating = i < star ?
                    getResources().getDrawable(R.drawable.star_yellow) :
                    getResources().getDrawable(R.drawable.star_gray);
            // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size
            // first.
            rating.setBounds(0, 0, rating.getIntrinsicWidth(), rating.getIntrinsicHeight());
            spannableString.setSpan(
                    new ImageSpan(rating, ImageSpan.ALIGN_BOTTOM),
                    content.length() + i,
                    content.length() + i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return spannableString;
    }

    /**
     * The resource string is the format pattern, and detail is substituted into it.
     */
    private String formatHoroscopeDetail(String detail) {
        String content = getResources().getString(R.string.biuu_horoscope_detail);
        return String.format(content, detail);
    }

    /**
     * Counts below 10000 are shown in full. Larger counts are divided by 10000 with integer
     * division and suffixed with "w", so 25800 becomes "2w".
     */
    private SpannableString buildPlayCountText(int count) {
        String playCountString = getResources().getString(R.string.game_play_count);
        String formatString;
        if (count < 10000) {
            formatString = String.format(playCountString, String.valueOf(count));
        } else {
            formatString = String.format(playCountString, String.valueOf(count / 10000) + "w");
        }

        // Two leading spaces: index 0 is covered by the icon span below, and index 1 stays as a
        // gap before the text.
        SpannableString spannable = new SpannableString("  " + formatString);

        // Colors the formatted text from its start up to its last three characters, which keep the
        // default color.
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)),
                2,
                spannable.length() - 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        Drawable icon = getResources().getDrawable(R.drawable.game_play_count);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        spannable.setSpan(
                new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannable;
    }
}
