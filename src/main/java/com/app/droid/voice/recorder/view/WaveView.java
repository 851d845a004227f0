/*
 * Draws a ripple animation of filled circles centred on the view that grow and fade. start() runs
 * a repeating task that adds a Circle, stamped with its creation time, every speed ms and
 * invalidates the view. onDraw turns each circle's age, as a fraction of duration, into a radius
 * between initialRadius and maxRadius and an alpha that falls from 255 to 0. It drops expired
 * circles and redraws every 10 ms while any remain.
 */
package com.app.droid.voice.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.app.droid.voice.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends ImageView {
    public boolean running;
    private Runnable createRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                long currentTime = System.currentTimeMillis();
                Log.e("hfggsf", "currentTime=" + currentTime + " mLastCreateTime=" + mLastCreateTime);
                // On the first tick mLastCreateTime is 0, so a circle is created at once; later
                // ticks create one only after speed ms, e.g. last at 1000, now 1400, speed 500 is
                // skipped.
                if ((currentTime - mLastCreateTime) >= speed) {
                    Circle circle = new Circle();
                    circles.add(circle);
                    WaveView.this.invalidate();
                    mLastCreateTime = currentTime;
                }
                // Reposts itself while running is true, keeping the creation loop alive.
                postDelayed(this, speed);
            }
        }
    };
    /**
     * Resolved at construction; setInitialRadius overrides it.
     */
    private float initialRadius = getResources()
            .getDimensionPixelSize(R.dimen.d36);

    private float maxRadius;

    private float maxRadiusRate = 0.85f;
    private Paint paint;
    private long duration = 1500;
    private int speed = 500;
    private Interpolator interpolator = new LinearInterpolator();
    private List<Circle> circles = new ArrayList<>();
    private long mLastCreateTime;
    private boolean maxRadiusSet;


    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.FILL);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // Keeps the ring inside the smaller side: a 400x300 view at rate 0.85 gives 300*0.85/2
            // = 127.5 px.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    /**
     * @param maxRadiusRate 0 - 1 之间的值 尽量不要超过 0.9, 否则会不完整
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        // Used only on the next onSizeChanged, and ignored once setMaxRadius has been called.
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * 动画效果 开始
     */
    public final void start() {
        if (!running) {
            running = true;
            // Runs the first tick synchronously so the first circle appears without waiting for a
            // post.
            createRunnable.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator<Circle> iterator = circles.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            if (System.currentTimeMillis() - circle.createTime < duration) {

                // With duration 1500 and age 750 under a linear interpolator, the fraction is 0.5,
                // giving alpha 127 and a radius halfway between initialRadius and maxRadius.
                paint.setAlpha((int) (255 * (1 - interpolator.getInterpolation((System.currentTimeMillis() - circle.createTime) * 1.0f / duration))));
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, initialRadius + (maxRadius - initialRadius) * (interpolator.getInterpolation((System.currentTimeMillis() - circle.createTime) * 1.0f / duration)), paint);
            } else {
                // Removing through the iterator lets the list shrink during the loop.
                iterator.remove();
            }
        }
        if (circles.size() > 0) {
            // Continues redrawing roughly every 10 ms until the list is empty.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    /**
     * @param duration 扩散的速度 ms为单位
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 扩散的最大半径
     *
     * @param radius px
     */
    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
        // Prevents onSizeChanged from overwriting this explicit value.
        maxRadiusSet = true;
    }

    /**
     * @param speed 每次创建水波的间隔 ms
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null argument falls back to linear, so onDraw always has an interpolator.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    class Circle {
        public Circle() {
            // A circle's age is measured from this moment.
            createTime = System.currentTimeMillis();
        }

        long createTime;
    }


}
