/*
 * Shows its image clipped to a rounded rectangle with an optional stroked border, always scaled
 * center-crop. Each image setter keeps a bitmap form of the drawable. updateShader turns that
 * bitmap into a BitmapShader, and updateMatrix positions the shader inside the border. onDraw
 * fills the rounded inner rectangle with that shader. Changes to size, border width and image all
 * go through updateShader, which defers itself until construction has finished.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dallevex.biuu.R;

public class RoundImageView extends ImageView {

	/**
	 * Positions in the RoundImageView styleable array, read in the constructor.
	 */
	private static final int RADIUS_INDEX = 0;
	private static final int BORDER_WIDTH_INDEX = 1;
	private static final int DEFAULT_RADIUS_DP = 10;
	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
	/**
	 * Used for bitmaps rendered in toBitmap; RGB_565 has no alpha channel.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
	private final RectF innerRect = new RectF();
	private final RectF outerRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int borderWidth = 0;
	private int borderColor;
	private int cornerRadius;
	/**
	 * These two flags defer updateShader. A setter that runs inside the superclass constructor
	 * runs before this class's field initializers, while the rects, paints and matrix are still
	 * null, so it only marks the update. pendingUpdate has no initializer, so the mark survives.
	 */
	private boolean initialized;
	private boolean pendingUpdate;
	private Bitmap image;
	private BitmapShader imageShader;
	private int imageWidth;
	private int imageHeight;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The superclass setter is called directly because the override below only validates.
		super.setScaleType(SCALE_TYPE);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
		borderWidth = array.getDimensionPixelSize(BORDER_WIDTH_INDEX, 0);
		borderColor = array.getColor(R.styleable.RoundImageView_riv_border_color, 0);
		// Defaults to 10 dp converted to pixels for this display.
		cornerRadius = array.getDimensionPixelSize(RADIUS_INDEX,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP,
						getResources().getDisplayMetrics()));
		array.recycle();
		initialized = true;
		// Replays an update that was requested during super(), now that all fields exist.
		if (pendingUpdate) {
			updateShader();
			pendingUpdate = false;
		}
	}

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	/**
	 * Rejects any other type instead of applying it, because updateMatrix always computes a center
	 * crop.
	 */
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	protected void onDraw(Canvas canvas) {
		// Drawn only from an image made from the current drawable, never from an earlier shader.
		if (image != null) {
			canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, imagePaint);
			// A border color of 0, the default, draws no border, though borderWidth still insets
			// the image.
			if (borderColor != 0) {
				canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both rects depend on the view size, so the shader is repositioned on every size change.
		updateShader();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor != this.borderColor) {
			this.borderColor = borderColor;
			borderPaint.setColor(this.borderColor);
			invalidate();
		}
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * A width change insets the image, so the whole shader is rebuilt; setBorderColor only
	 * repaints.
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth != this.borderWidth) {
			this.borderWidth = borderWidth;
			updateShader();
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		image = bitmap;
		updateShader();
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		image = toBitmap(drawable);
		updateShader();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		image = toBitmap(getDrawable());
		updateShader();
	}

	/**
	 * With no image, nothing is rebuilt and onDraw draws nothing. outerRect is the whole view, and
	 * innerRect is inset by borderWidth on every side: a 100 x 100 view with border 4 gives 4 to
	 * 96.
	 */
	private void updateShader() {
		if (!initialized) {
			pendingUpdate = true;
		} else if (image != null) {
			imageShader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			imagePaint.setAntiAlias(true);
			imagePaint.setShader(imageShader);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			imageHeight = image.getHeight();
			imageWidth = image.getWidth();
			outerRect.set(0.0F, 0.0F, (float) getWidth(), (float) getHeight());
			innerRect.set((float) borderWidth, (float) borderWidth, outerRect.width() - (float) borderWidth,
					outerRect.height() - (float) borderWidth);
			updateMatrix();
			invalidate();
		}
	}

	private void updateMatrix() {
		float tx = 0.0F;
		float ty = 0.0F;
		float scale = 0.0F;
		shaderMatrix.set(null);
		// Compares aspect ratios by cross-multiplying. An image wider than the box is scaled to
		// the box height and centered horizontally; otherwise it is scaled to the width and
		// centered vertically. A 200 x 100 image in a 100 x 100 box scales by 1 and shifts left by
		// about 50, hiding half its overflow on each side.
		if ((float) imageWidth * innerRect.height() > innerRect.width() * (float) imageHeight) {
			scale = innerRect.height() / (float) imageHeight;
			tx = (innerRect.width() - (float) imageWidth * scale) * 0.5F;
		} else {
			scale = innerRect.width() / (float) imageWidth;
			ty = (innerRect.height() - (float) imageHeight * scale) * 0.5F;
		}
		shaderMatrix.setScale(scale, scale);
		// The offset is rounded to whole pixels and moved by borderWidth, so the image starts at
		// innerRect's corner.
		shaderMatrix.postTranslate((float) ((int) (tx + 0.5F)) + (float) borderWidth,
				(float) ((int) (ty + 0.5F)) + (float) borderWidth);
		imageShader.setLocalMatrix(shaderMatrix);
	}

	private Bitmap toBitmap(Drawable drawable) {
		Bitmap result = null;
		if (drawable != null) {
			// A BitmapDrawable's own bitmap is used without drawing. A ColorDrawable becomes 1x1,
			// and any other drawable is drawn at its intrinsic size, at least 1 px a side (a shape
			// has none). Running out of memory yields null.
			if (drawable instanceof BitmapDrawable) {
				result = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					Bitmap bitmap;
					if (drawable instanceof ColorDrawable) {
						bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
					} else {
						bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
								Math.max(1, drawable.getIntrinsicHeight()), BITMAP_CONFIG);
					}

					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
					result = bitmap;
				} catch (OutOfMemoryError error) {
                }
			}
		}

		return result;
	}
}
