/*
 * Draws an expanding ripple behind a centred icon. It starts with one ring and adds rings as the
 * newest one grows, drawing up to three per frame. onDraw steps each ring's width and alpha,
 * appends a ring once the newest passes maxWidth / diffuseWidth, drops the oldest when four exist,
 * draws the core image, and calls invalidate so the next frame follows at once. The setters change
 * the colour, radius, spacing, speed and image used on later frames.
 */
package com.app.droid.voice.recorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.app.droid.voice.R;

import java.util.ArrayList;
import java.util.List;

public class DiffuseView_old extends View {

    private Paint paint;
    private int color;
    private int coreColor;
    private float coreRadius;

    private List<Integer> alphas;
    private List<Integer> widths;
    private int diffuseWidth;
    private Integer maxWidth;
    private boolean animating;
    private int diffuseSpeed;
    private Bitmap coreImage;

    private Bitmap bitmap;
    private Rect bounds;

    public DiffuseView_old(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiffuseView_old(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.color = getResources().getColor(R.color.A2);
        this.coreColor = getResources().getColor(R.color.A2);
        this.coreRadius = getResources().getDimensionPixelSize(R.dimen.d48);
        // diffuseWidth is used as a divisor, not a pixel step: a new ring appears when the newest
        // one is maxWidth / diffuseWidth wide.
        this.diffuseWidth =  getResources().getDimensionPixelSize(R.dimen.d2);
        this.maxWidth =  getResources().getDimensionPixelSize(R.dimen.d72);
        this.diffuseSpeed = 1;
        this.animating = true;
        this.alphas = new ArrayList<>();
        this.widths = new ArrayList<>();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        // The default icon, drawn until setCoreImage supplies another.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.voice);
        this.alphas.add(255);
        this.widths.add(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(500, 500);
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
            invalidate();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        //小波纹颜色
        this.paint.setColor(this.color);

        //波纹动画
        for (int i = 0; i < this.alphas.size(); i++) {
            Integer alpha = this.alphas.get(i);
            //改变透明度
            this.paint.setAlpha(alpha);
            Integer width = this.widths.get(i);

            canvas.drawCircle(250, 250, width + this.coreRadius, this.paint);

            // A ring stops changing once its width reaches maxWidth; while it grows, its alpha
            // falls by twice the speed but is floored at 1, so it stays above 0.
            if ((alpha > 0) && (width < this.maxWidth)) {
                this.alphas.set(i, alpha - this.diffuseSpeed * 2 > 0 ? alpha - this.diffuseSpeed * 2 : 1);
                this.widths.set(i, width + this.diffuseSpeed);
            }
        }
        // Example: maxWidth 72 and diffuseWidth 2 give a spacing of 36, so at speed 1 a new ring
        // starts every 36 frames; because this is integer division, a diffuseWidth of 0 throws
        // here.
        if (this.widths.get(this.widths.size() - 1) >= this.maxWidth / this.diffuseWidth) {

            this.alphas.add(255);
            this.widths.add(0);
        }
        // At most three rings survive each frame. With the example spacing, the oldest ring is 108
        // frames old when it is dropped, having frozen at width 72 and alpha 111 at frame 72.
        if (this.widths.size() >= 4) {
            this.widths.remove(0);
            this.alphas.remove(0);
        }

        // Translating to (250, 250), the centre used for the rings, lets this 300 × 300 px rect
        // centre the bitmap.
        bounds = new Rect(0 - 150, 0 - 150, 0 + 150, 0 + 150);
        // 移动起点
        canvas.translate(250, 250);
        canvas.drawBitmap(coreImage != null ? coreImage : bitmap,null,bounds,null);
        // Requesting another draw from inside onDraw keeps the animation running with no delay
        // between frames.
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoreColor(int color) {
        this.coreColor = color;
    }

    public void setCoreImage(int resourceId) {
        // Decodes the resource now; from the next frame on, the result replaces the default icon.
        this.coreImage = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    public void setCoreRadius(int radius) {
        // Takes effect on the next frame as the base radius that every ring's width is added to.
        this.coreRadius = radius;
    }

    public void setDiffuseWidth(int diffuseWidth) {
        this.diffuseWidth = diffuseWidth;
    }

    public void setMaxWidth(int radius) {
        this.maxWidth = radius;
    }

    public void setDiffuseSpeed(int speedInPixelsPerFrame) {
        this.diffuseSpeed = speedInPixelsPerFrame;
    }

}
