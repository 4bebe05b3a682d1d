/*
 * Builds a small pill-shaped tag label for a FlexboxLayout: white 10sp centered text on a rounded
 * GradientDrawable filled from a hex color string. Both constructors go through setupView.
 * setColor later recolors that same background, so it depends on setupView having installed a
 * GradientDrawable.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;
import com.dallevex.biuu.R;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.retrofit.bean.TagInfo;

public class ColorTextView extends AppCompatTextView {
    public ColorTextView(Context context, TagInfo tag) {
        super(context);
        // Takes the label and hex color from the tag's name and color fields.
        setupView(tag.name, tag.color);
    }

    public ColorTextView(Context context, String text, String colorHex) {
        super(context);
        setupView(text, colorHex);
    }

    private void setupView(String text, String colorHex) {
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(UiHelper.dpToPx(2), 0, UiHelper.dpToPx(2), UiHelper.dpToPx(5));
        params.height = UiHelper.dpToPx(14);
        setLayoutParams(params);

        setPadding(UiHelper.dpToPx(5), 0, UiHelper.dpToPx(5), UiHelper.dpToPx(1));
        setTextColor(Color.WHITE);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        try {
            // colorHex is expected without a leading "#", so "ff8f00" becomes "#ff8f00". An
            // unparsable value, including null (which gives "#null"), falls back to the
            // status_bar_end color.
            drawable.setColor(Color.parseColor("#" + colorHex));
        } catch (Exception e) {
            drawable.setColor(getResources().getColor(R.color.status_bar_end));
        }
        drawable.setCornerRadius(UiHelper.dpToPx(16));
        // setBackground exists only from Jelly Bean on, so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
            setBackgroundDrawable(drawable);
        }else {
            setBackground(drawable);
        }
    }

    public void setColor(String colorHex) {
        // Recolors the existing background in place, using the same parse-and-fallback rule as
        // setupView.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        try {
            drawable.setColor(Color.parseColor("#" + colorHex));
        } catch (Exception e) {
            drawable.setColor(getResources().getColor(R.color.status_bar_end));
        }
    }
}
