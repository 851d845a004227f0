/*
 * A custom View whose constructors pass their arguments straight to View and whose drawing step is
 * empty, so it draws nothing beyond what View itself provides.
 */
package com.app.droid.voice.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SoundWaveView extends View {


    public SoundWaveView(Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundWaveView(Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty, so no content is drawn on the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }


}
