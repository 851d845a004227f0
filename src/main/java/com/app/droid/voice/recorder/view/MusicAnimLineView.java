package com.app.droid.voice.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few vertical bars that rise and fall while startAnime is in force, as a playing sign.
 */
public class MusicAnimLineView extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int frame;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            // Reschedules itself every 100 ms, about ten frames a second, until stopAnim removes
            // it.
            postDelayed(this, 100);
        }
    };

    public MusicAnimLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#EAA935"));
    }

    public boolean isRunning() {
        return running;
    }

    public void startAnime() {
        // The running check keeps a second call from posting a second tick loop, which would
        // double the speed.
        if (!running) {
            running = true;
            post(tick);
        }
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(tick);
        // Reset so the next start begins from the same phase.
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and gaps share the width equally. Four bars and three gaps make seven slots, so a
        // 140 px view gives 20 px each.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Each bar follows the frame count with its own phase, between a fifth and all of the
            // height; stopped bars stand at half height.
            float level = running ? 0.2f + 0.8f * Math.abs((float) Math.sin((frame + i * 2) * 0.6)) : 0.5f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
    }
}
