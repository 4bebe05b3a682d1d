/*
 * Picasso calls transform with the loaded bitmap and caches the result under key, so the key must
 * differ whenever any parameter does. The image is painted through a shader into a new ARGB_8888
 * bitmap, then the border is stroked over the same rounded rectangle.
 */
package com.dallevex.biuu.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: rounded corners with a border line. A corner radius of 0 crops the
 * image to a centred circle instead.
 */
public class BorderTransform implements Transformation {
    private final int cornerRadius;
    private final int borderWidth;
    private final int borderColor;

    public BorderTransform(int cornerRadius, int borderWidth, int borderColor) {
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        boolean circle = cornerRadius == 0;
        int width = source.getWidth();
        int height = source.getHeight();
        if (circle) {
            width = height = Math.min(width, height);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centres the crop: a 200x100 source in circle mode gives a 100x100 output and a shader
        // shift of -50, 0, so the middle square shows.
        matrix.setTranslate(-(source.getWidth() - width) / 2f, -(source.getHeight() - height) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float half = borderWidth / 2f;
        // Inset by half the border width so the stroke, drawn centred on the edge, stays inside
        // the bitmap.
        RectF rect = new RectF(half, half, width - half, height - half);
        float radius = circle ? width / 2f : cornerRadius;
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        if (result != source) {
            // Picasso requires a transformation that returns a new bitmap to recycle the source;
            // result is always newly created here.
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "border(" + cornerRadius + "," + borderWidth + "," + borderColor + ")";
    }
}
