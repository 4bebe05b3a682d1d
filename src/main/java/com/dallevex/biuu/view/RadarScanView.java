/*
 * Draws an animated radar: rings, a rotating gradient sweep with a leading line, and white dots
 * that appear as the sweep passes their bearing. A Handler runnable advances the angle by 3
 * degrees and requests a redraw. onDraw reposts that runnable after 15 ms only while fading in or
 * scanning, so the drawing keeps the loop going, and the idle and stopped states let it end. start
 * enters fading in (when the angle is still exactly 0, as after construction) or scanning, but
 * only if the listener agrees; stop notifies the listener and freezes the sweep. All geometry is
 * scaled from the outer radius set in onSizeChanged.
 */
package com.dallevex.biuu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dallevex.biuu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RadarScanView extends View {
    /**
     * Default size used by onMeasure when the parent does not fix it: 300 dp on each side.
     */
    private int viewWidth, viewHeight;

    private int centerX;
    private int centerY;

    /**
     * Half the smaller side, less 2 px. The inner, middle and sweep radii are fixed fractions of
     * it out of 320, computed in onSizeChanged.
     */
    private int outerRadius;

    private int middleRadius;

    private int innerRadius;

    private int sweepRadius;
    private Paint ringPaint;

    private Paint scanPaint;

    /**
     * Sweep rotation in degrees, clockwise, growing without wrapping at 360. Dots store reveal
     * angles on the same unbounded scale, so comparisons across turns stay valid.
     */
    private float angle;
    private static final int ROTATION_STEP = 3;
    private static final int FADE_ANGLE = 500;
    private static final int FRAME_DELAY_MS = 15;
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;
    private int transparentPrimaryColor;
    private int accentColor;
    private int transparentAccentColor;
    private int dotRadius;
    /**
     * Angle at which the last dot was added; a new dot is added once the sweep is more than 90
     * degrees past it.
     */
    private float lastDotAngle;
    List<Dot> dots;
    private Paint dotPaint;
    private Handler handler;
    private Matrix rotationMatrix;
    private Runnable scanRunnable;
    private Shader sweepShader;

    /**
     * onDraw reads the state to decide both what is drawn and whether the next tick is scheduled.
     */
    public final int STATE_IDLE = 0;
    public final int STATE_FADING_IN = 1;
    public final int STATE_SCANNING = 4;
    public final int STATE_STOPPED = 5;
    private int state = STATE_IDLE;
    private OnPlayingListener playingListener;
    int ticks = 0;

    public RadarScanView(Context context) {
        super(context);

        angle = -3;
        primaryColor = Color.parseColor("#ffff8f00");
        secondaryColor = Color.parseColor("#fff9cc93");
        tertiaryColor = Color.parseColor("#fff7e1c4");
        transparentPrimaryColor = Color.parseColor("#00ff8f00");
        accentColor = Color.parseColor("#ffffc300");
        transparentAccentColor = Color.parseColor("#00ffc300");
        dotRadius = 15;
        lastDotAngle = 0f;
        dots = new ArrayList<>();
        handler = new Handler();
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the angle reaches Integer.MAX_VALUE it restarts at -3, so this same tick
                // leaves it at 0.
                if (angle >= Integer.MAX_VALUE * 1f) {
                    angle = -3f;
                }
                angle += ROTATION_STEP;
                // reset discards the previous rotation, so postRotate sets an absolute angle
                // rather than adding to the old one.
                rotationMatrix.reset();
                rotationMatrix.postRotate(angle, centerX, centerY);
                postInvalidate();
            }
        };
        init(null, context);

    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        angle = -3;
        primaryColor = Color.parseColor("#ffff8f00");
        secondaryColor = Color.parseColor("#fff9cc93");
        tertiaryColor = Color.parseColor("#fff7e1c4");
        transparentPrimaryColor = Color.parseColor("#00ff8f00");
        accentColor = Color.parseColor("#ffffc300");
        transparentAccentColor = Color.parseColor("#00ffc300");
        dotRadius = 15;
        lastDotAngle = 0f;
        dots = new ArrayList<>();
        handler = new Handler();
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                if (angle >= Integer.MAX_VALUE * 1f) {
                    angle = -3f;
                }
                angle += ROTATION_STEP;
                rotationMatrix.reset();
                rotationMatrix.postRotate(angle, centerX, centerY);
                postInvalidate();
            }
        };
        init(attrs, context);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        angle = -3;
        primaryColor = Color.parseColor("#ffff8f00");
        secondaryColor = Color.parseColor("#fff9cc93");
        tertiaryColor = Color.parseColor("#fff7e1c4");
        transparentPrimaryColor = Color.parseColor("#00ff8f00");
        accentColor = Color.parseColor("#ffffc300");
        transparentAccentColor = Color.parseColor("#00ffc300");
        dotRadius = 15;
        lastDotAngle = 0f;
        dots = new ArrayList<>();
        handler = new Handler();
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                if (angle >= Integer.MAX_VALUE * 1f) {
                    angle = -3f;
                }
                angle += ROTATION_STEP;
                rotationMatrix.reset();
                rotationMatrix.postRotate(angle, centerX, centerY);
                postInvalidate();
            }
        };
        init(attrs, context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadarScanView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        angle = -3;
        primaryColor = Color.parseColor("#ffff8f00");
        secondaryColor = Color.parseColor("#fff9cc93");
        tertiaryColor = Color.parseColor("#fff7e1c4");
        transparentPrimaryColor = Color.parseColor("#00ff8f00");
        accentColor = Color.parseColor("#ffffc300");
        transparentAccentColor = Color.parseColor("#00ffc300");
        dotRadius = 15;
        lastDotAngle = 0f;
        dots = new ArrayList<>();
        handler = new Handler();
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                if (angle >= Integer.MAX_VALUE * 1f) {
                    angle = -3f;
                }
                angle += ROTATION_STEP;
                rotationMatrix.reset();
                rotationMatrix.postRotate(angle, centerX, centerY);
                postInvalidate();
            }
        };
        init(attrs, context);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a 600 x 600 view, integer division gives outer 298, inner 93, middle 167 and sweep
        // 196; the idle rings come out at 93, 125 and 176.
        centerX = w / 2;
        centerY = h / 2;
        outerRadius = (Math.min(w, h) / 2) - 2;
        innerRadius = (100 * outerRadius) / 320;
        middleRadius = (180 * outerRadius) / 320;
        sweepRadius = (211 * outerRadius) / 320;

        scanPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the sweep radius. With outer 298, a width of 204 around radius
        // 196 covers 94 to 298, filling the band from just outside the inner ring to the outer
        // ring.
        scanPaint.setStrokeWidth((220 * outerRadius) / 320);
        ringPaint.setStrokeWidth((3 * outerRadius) / 320);

        // The gradient runs clockwise from transparent at 0 degrees to opaque at 360, so its
        // bright edge meets the line drawn along 0 degrees in drawSweep. It depends on the center,
        // so it is rebuilt on every size change.
        sweepShader = new SweepGradient(centerX, centerY, transparentAccentColor, accentColor);
    }

    /**
     * Only an idle or stopped view starts; a call while fading in or scanning does nothing.
     */
    public synchronized void start() {
        if (state == STATE_STOPPED || state == STATE_IDLE)
            beginScan();
    }

    public void beginScan() {

        // The listener decides whether scanning may begin. It must be set before start or stop,
        // because both call it directly.
        if (playingListener.canStartPlaying()) {

            if (angle == 0f)
                state = STATE_FADING_IN;
            else
                state = STATE_SCANNING;

            // invalidate triggers the first scanning draw, and that draw restarts the tick loop.
            setBackgroundResource(R.drawable.radar_bg);
            invalidate();
        }
    }

    public void stop() {

        // Setting STATE_STOPPED ends the loop because onDraw no longer reposts ticks. A tick
        // already queued can still run once and redraw the frozen sweep one step further on.
        playingListener.onPlayingStopped();

        state = STATE_STOPPED;
        // A stop during the fade-in ends it too, since a later start skips the fade.
        setAlpha(1f);
    }

    public void setOnPlayingListener(OnPlayingListener playingListener) {
        this.playingListener = playingListener;
    }

    private void init(AttributeSet attrs, Context context) {
        initPaints();

        // dpToPx rounds to nearest: 300 dp at density 2.625 is 787.5, which becomes 788 px.
        viewWidth = dpToPx(context, 300);
        viewHeight = dpToPx(context, 300);

        rotationMatrix = new Matrix();
        // This first tick moves the angle from -3 to 0 and draws the idle frame; in the idle state
        // onDraw schedules no further tick.
        handler.post(scanRunnable);

    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setColor(primaryColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        scanPaint = new Paint();
        scanPaint.setColor(accentColor);
        scanPaint.setDither(true);
        scanPaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setDither(true);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY takes the parent's size, AT_MOST takes the 300 dp default capped by it, and any
        // other mode takes the default. Width and height are decided independently, and the radar
        // fits the smaller side.
        int widthSpecSize;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            widthSpecSize = widthSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthSpecSize = Math.min(viewWidth, widthSize);
        } else {
            widthSpecSize = viewWidth;
        }

        int heightSpecSize;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            heightSpecSize = heightSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            heightSpecSize = Math.min(viewHeight, heightSize);
        } else {
            heightSpecSize = viewHeight;
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_IDLE) {
            drawIdle(canvas);
        } else if (state == STATE_FADING_IN) {
            drawScanning(canvas);

            // Example: at angle 0 the alpha is 0; at angle 18 it is 18 / 500 * 15 = 0.54.
            float alpha = (angle / FADE_ANGLE) * FRAME_DELAY_MS;
            setAlpha(alpha);
            // Both tests end the fade at the 12th tick. At angle 36 the alpha is 1.08, and 36 also
            // exceeds 500 / 15 = 33 in integer division; at angle 33 the alpha is only 0.99.
            if (alpha >= 1f || angle > FADE_ANGLE / FRAME_DELAY_MS) {
                state = STATE_SCANNING;
                setAlpha(1f);
            }
            // The next tick is scheduled only when a frame is actually drawn, in place of any tick
            // still pending, so extra redraws start no second loop.
            handler.removeCallbacks(scanRunnable);
            handler.postDelayed(scanRunnable, FRAME_DELAY_MS);
        } else if (state == STATE_SCANNING) {
            drawScanning(canvas);
            handler.removeCallbacks(scanRunnable);
            handler.postDelayed(scanRunnable, FRAME_DELAY_MS);
        } else if (state == STATE_STOPPED) {
            // A stopped view shows the rings and the sweep at its last angle, draws no dots, and
            // schedules nothing.
            drawRings(canvas);
            drawSweep(canvas);
        }

    }

    private void drawScanning(Canvas canvas) {
        drawRings(canvas);
        drawSweep(canvas);
        drawDots(canvas);
    }

    /**
     * The idle frame has only rings, at 100, 135 and 190 out of 320 of the outer radius, and no
     * sweep.
     */
    private void drawIdle(Canvas canvas) {
        ringPaint.setColor(primaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) innerRadius, ringPaint);

        ringPaint.setColor(secondaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) ((135 * outerRadius) / 320), ringPaint);

        ringPaint.setColor(tertiaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) ((190 * outerRadius) / 320), ringPaint);
    }

    /**
     * The shared ring paint has its color set before each circle, because drawIdle and the sweep
     * line also recolor it.
     */
    private void drawRings(Canvas canvas) {
        ringPaint.setColor(primaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) innerRadius, ringPaint);

        ringPaint.setColor(primaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) innerRadius, ringPaint);

        ringPaint.setColor(secondaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) middleRadius, ringPaint);

        ringPaint.setColor(tertiaryColor);
        canvas.drawCircle((float) centerX, (float) centerY, (float) outerRadius, ringPaint);
    }

    /**
     * The canvas is rotated by the tick's matrix only between save and restore, so rings and dots
     * drawn outside that span stay fixed. The line from the inner to the outer radius along 0
     * degrees rotates with it as the leading edge.
     */
    private void drawSweep(Canvas canvas) {
        scanPaint.setShader(sweepShader);
        canvas.save();
        canvas.concat(rotationMatrix);
        canvas.drawCircle((float) centerX, (float) centerY, (float) sweepRadius, scanPaint);

        ringPaint.setColor(primaryColor);
        canvas.drawLine((float) (centerX + innerRadius), (float) centerY, (float) (centerX + outerRadius), (float) centerY, ringPaint);
        canvas.restore();
    }

    private void drawDots(Canvas canvas) {
        // In the first turn a dot is added from angle 93 onward. Dots revealed more than a full
        // turn ago are dropped only at these moments.
        if (angle - lastDotAngle > 90f) {
            lastDotAngle = angle;
            dots.add(new Dot(angle, outerRadius));

            Iterator<Dot> iterator = dots.iterator();
            while (iterator.hasNext()) {
                Dot dot = iterator.next();
                if (dot.angle < angle - 360) {
                    iterator.remove();
                }
            }
        }


        Matrix m = new Matrix();
        m.postRotate(-angle, centerX, centerY);
        rotationMatrix.postRotate(-angle, centerX, centerY);

        for (Dot dot : dots) {
            // A dot shows only after the sweep reaches its reveal angle, and for less than one
            // full turn after that. A dot made at angle 93 with bearing 45 gets reveal angle 93 +
            // 312 = 405 and is drawn while the angle lies between 405 and 765.
            if ((dot.angle >= angle) || (dot.angle + 360 <= angle)) continue;

            // Each dot gets its own radial gradient of radius dotRadius centered on it, ending in
            // fully transparent white at the rim.
            RadialGradient radialGradient = new RadialGradient(centerX + dot.x, centerY + dot.y, dotRadius, new int[]{Color.WHITE, Color.WHITE, -1711276033, Color.WHITE & 0x00FFFFFF}, null, Shader.TileMode.REPEAT);
            dotPaint.setShader(radialGradient);
            canvas.drawCircle(centerX + dot.x, centerY + dot.y, dotRadius, dotPaint);
        }
    }

    /**
     * Holds an offset from the center and a reveal angle on the sweep's unbounded scale.
     */
    private class Dot {
        private int x;
        private int y;
        private double distance;
        private double angle;

        public Dot(float angle, int length) {
            this.x = randomOffset(length);
            this.y = randomOffset(length);
            this.distance = Math.sqrt(x * x + y * y);
            // Offsets are drawn in a square, so this retries until the distance lies between
            // innerRadius + dotRadius and length - dotRadius. With outer 298, inner 93 and
            // dotRadius 15, that is 108 to 283, so the whole dot sits between the inner and outer
            // rings.
            while (true) {
                this.x = randomOffset(length);
                this.y = randomOffset(length);
                this.distance = Math.sqrt(x * x + y * y);

                if (distance > length - dotRadius || distance < innerRadius + dotRadius) {
                    continue;
                }

                break;
            }
            // The dot is revealed when the sweep next reaches its bearing (clockwise from 3 o'clock,
            // as the sweep turns), within one turn after the current angle.
            this.angle = angle + ((Math.toDegrees(Math.atan2(y, x)) - angle) % 360 + 360) % 360;
        }
    }

    /**
     * Scales Math.random into the range -length to length and truncates toward zero.
     */
    public int randomOffset(int length) {
        return (int) (length * (2d * Math.random() - 1d));
    }

    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * canStartPlaying returning false leaves the view in its current state; onPlayingStopped is
     * called on every stop.
     */
    public interface OnPlayingListener {

        boolean canStartPlaying();

        void onPlayingStopped();
    }
}
