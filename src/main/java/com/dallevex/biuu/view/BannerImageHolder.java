/*
 * Supplies the image pages for a banner carousel whose items are URL strings. createView must run
 * first, since it makes the stretched ImageView that UpdateUI later fills through Picasso; a
 * non-empty URL loads under the holder's tag, and an empty one gets a default drawable.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dallevex.biuu.R;
import com.squareup.picasso.Picasso;

public class BannerImageHolder implements Holder<String>{

    private ImageView imageView;
    private Object imageTag;

    /**
     * A null tag is replaced with a fresh Object, so the Picasso tag() call in UpdateUI always
     * receives one.
     */
    public BannerImageHolder(Object tag) {
        if (tag != null) {
            imageTag = tag;
        } else {
            imageTag = new Object();
        }
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.color.img_default_background);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int i, String url) {
        // Shows the launcher icon first, so a reused page doesn't keep its previous picture while
        // the new load runs.
        imageView.setImageResource(R.mipmap.ic_launcher);
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).load(R.drawable.image_default).fit().into(imageView);
        } else {
            Picasso.with(context).load(url).tag(imageTag).placeholder(R.drawable.image_default).fit().into
                    (imageView);
        }
    }
}
