/*
 * Draws an animated ripple: three translucent circles grow outward from a fixed centre behind a
 * centred icon bitmap, each fading as it grows. onDraw moves every ring out by one pixel per
 * frame, replaces a ring that reaches width 99 with a fresh opaque one, then posts its own redraw
 * 30 ms later, so once window focus triggers the first draw the animation keeps itself going. The
 * alphas and widths lists are parallel, and index i in both describes one ring.
 */
package com.app.droid.voice.recorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.app.droid.voice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiffuseView extends View {

    private Bitmap coreBitmap;
    private Rect bounds;
    private int coreColor;
    private float coreRadius;
    private int speed;
    private Integer maxWidth;
    private boolean animating;
    private List<Integer> alphas;
    private List<Integer> widths;
    private Paint paint;
    private Runnable redraw;

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Rings are drawn at coreRadius plus their width, so the smallest ring starts at the d48
        // size.
        coreColor = getResources().getColor(R.color.A2);
        coreRadius = getResources().getDimensionPixelSize(R.dimen.d48);

        maxWidth = getResources().getDimensionPixelSize(R.dimen.d24);
        speed = 3;
        animating = false;
        alphas = new ArrayList();
        widths = new ArrayList();
        paint = new Paint();
        paint.setAntiAlias(true);
        // The three rings start 33 px apart, and each alpha is about 255 minus twice its width
        // (188 at 33, 123 at 66), the same relation the per-frame step keeps.
        alphas.add(255);
        alphas.add(188);
        alphas.add(123);
        widths.add(0);
        widths.add(33);
        widths.add(66);
        coreBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.voice);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always reports 500 × 500 px whatever the parent allows, matching the hard-coded centre
        // (250, 250) used when drawing.
        setMeasuredDimension(500, 500);
    }

    @Override
    public void onDraw(Canvas canvas) {

        //小波纹颜色
        paint.setColor(coreColor);

        // Sorting alphas ascending and widths descending pairs the widest ring with the faintest
        // alpha at each index, which restores the pairing after a new ring is appended at the end.
        Collections.sort(this.alphas, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                Integer a = o1;
                Integer b = o2;
                return a - b;
            }

        });

        Collections.sort(this.widths, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                Integer a = o1;
                Integer b = o2;
                return b - a;
            }

        });

        //波纹动画
        for (int i = 0; i < this.alphas.size(); i++) {

            Integer alpha = this.alphas.get(i);

            //改变透明度
            paint.setAlpha(alpha.intValue());
            Integer width = this.widths.get(i);

            canvas.drawCircle(250, 250, width + coreRadius, this.paint);
            Log.e("string", "i=" + i + "mCoreRadius=" + coreRadius + " alpha=" + alpha + " width=" + width + " mAlphas.size()=" + this.alphas.size());
            // A ring that starts at width 0 and alpha 255 reaches width 99 after 99 frames, when
            // its alpha is 57, so with these starting values the width limit comes first and alpha
            // never reaches 0.
            if ((alpha > 0) && (width < 99)) {
                this.alphas.set(i, alpha - 2);
                this.widths.set(i, width + 1);
                if ((this.widths.get(i)) >= 99) {
                    // Removing index i shifts the next ring into i, so i-- makes the loop visit
                    // it; the new ring appended at the end is also drawn and stepped in this same
                    // frame.
                    this.widths.remove(i);
                    this.alphas.remove(i);
                    this.alphas.add(255);
                    this.widths.add(0);
                    i--;
                }
            }
        }

        // After the origin moves to the centre, this 300 × 300 px rect places the bitmap centred
        // on the rings.
        bounds = new Rect(0 - 150, 0 - 150, 0 + 150, 0 + 150);
        // 移动起点
        canvas.translate(250, 250);
        canvas.drawBitmap(coreBitmap, null, bounds, null);

        // Each frame schedules the next, so the animation runs for as long as frames keep drawing;
        // an extra frame, such as the one a focus change asks for, replaces the pending redraw.
        removeCallbacks(redraw);
        postDelayed(redraw = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 30);



    }

    /**
     * Trigger the view to update
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Called on window focus change
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            //Trigger the initial onDraw
            invalidate();
        }
    }

}
