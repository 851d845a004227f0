/*
 * Draws three concentric rings that grow around a centred icon bitmap and restart from their first
 * sizes once the inner ring reaches the outer ring's starting radius. onDraw resets the state when
 * needed, draws, moves each radius out by one d1 step and lowers each alpha by 6, then posts its
 * next redraw 50 ms later, so each draw schedules the following one.
 */
package com.app.droid.voice.recorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.app.droid.voice.R;

public class ExpandView extends View {

    private Paint paint;
    private int step;
    private int radius1;
    private int radius2;
    private int radius3;
    private int alpha1;
    private int alpha2;
    private int alpha3;

    private Bitmap bitmap;
    private Rect bounds;
    private Runnable redraw;

    public ExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.A2));
        paint.setAntiAlias(true);
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.voice);

        // Per-frame growth in pixels for all three rings, so the animation speed follows screen
        // density.
        step = getResources().getDimensionPixelSize(R.dimen.d1);

        /*
        *   波纹间大小是12dp
        * */
        radius1 = getResources().getDimensionPixelSize(R.dimen.d48);
        radius2 = getResources().getDimensionPixelSize(R.dimen.d60);
        radius3 = getResources().getDimensionPixelSize(R.dimen.d72);

        alpha1 = 255;
        alpha2 = 128;
        alpha3 = 40;

        Log.e("testme","init====");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and always reports 600 × 600 px.
        setMeasuredDimension(600, 600);
    }

    @Override
    public void invalidate() {
        Log.e("invalidate","enter===");
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("alpha","circle_alpha_1="+alpha1);

        // Once radius1 reaches the d72 size, every radius and alpha goes back to its start. For
        // example, where d1 is 3 px, d48 is 144 px and d72 is 216 px, this happens every 24
        // frames, when alpha1 has fallen from 255 to 111.
        if(radius1 >= getResources().getDimensionPixelSize(R.dimen.d72)){
            Log.e("testme","enter===" + radius1 +"   "  );
            radius1 = getResources().getDimensionPixelSize(R.dimen.d48);
            radius2 = getResources().getDimensionPixelSize(R.dimen.d60);
            radius3 = getResources().getDimensionPixelSize(R.dimen.d72);
            alpha1 = 255;
            alpha2 = 128;
            alpha3 = 40;
        }

            // Only alpha1 is set on the paint, so all three circles share that alpha.
            paint.setAlpha(alpha1);


            // Moves the origin to the centre of the fixed 600 × 600 px size, so the circles and
            // the bitmap rect are placed around (0, 0).
            canvas.translate(300,300);

            canvas.drawCircle(0, 0, radius1, paint);
            canvas.drawCircle(0, 0, radius2, paint);
            canvas.drawCircle(0, 0, radius3, paint);

        radius1 += step;
        radius2 += step;
        radius3 += step;
        Log.e("testme","enter===" + radius1 +"   "  );

        alpha1 -= 6;
        alpha2 -= 6;
        alpha3 -= 6;

        // A 300 × 300 px rect centred on the translated origin.
        bounds = new Rect(0 - 150,0 - 150,0 + 150,0 + 150);

        canvas.drawBitmap(bitmap,null,bounds,null);

        // Redraws every 50 ms, so each ring grows one d1 step per frame; an extra draw replaces
        // the pending redraw instead of adding a second one.
        removeCallbacks(redraw);
        postDelayed(redraw = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 50);

    }

}
