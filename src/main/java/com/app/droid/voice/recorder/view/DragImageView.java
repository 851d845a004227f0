/*
 * An image view the user drags sideways inside a FrameLayout parent by changing its left margin.
 * ACTION_DOWN records the raw touch point and the view's starting position, ACTION_MOVE offsets
 * that start by the finger's travel and clamps it to the parent, and the params are applied again
 * after each event.
 */
package com.app.droid.voice.recorder.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class DragImageView extends AppCompatImageView {

    private int downX;
    private int downY;
    private int startLeft;
    private int startTop;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast assumes FrameLayout params; any other layout params throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // 记录按下的x/y坐标开始移动
                this.downX = (int) event.getRawX();
                this.downY = (int) event.getRawY();
                startLeft = getLeft();
                startTop = getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                // 偏移的x/y坐标
                int newLeft = startLeft + (int) event.getRawX() - downX;
                int newTop = startTop + (int) event.getRawY() - downY;

                // 防止拖动到屏幕以外
                if (newLeft < 0) {
                    newLeft = 0;
                }
                if (newTop < 0) {
                    newTop = 0;
                }
                // 防止拖动到屏幕以外
                FrameLayout parent = (FrameLayout) this.getParent();
                // The upper bound keeps the right edge inside the parent: a 300 px parent and a
                // 100 px view cap newLeft at 200.
                if (newLeft > parent.getWidth() - getWidth()) {
                    newLeft = parent.getWidth() - getWidth();
                }
                if (newTop > parent.getHeight() - getHeight()) {
                    newTop = parent.getHeight() - getHeight();
                }

                params.leftMargin = newLeft;

                break;
            case MotionEvent.ACTION_UP:
                // A release with no horizontal change returns false and skips reapplying the
                // params.
                if ((params.leftMargin - startLeft)==0){
                    return false;
                }
                break;
        }
        this.setLayoutParams(params);
        return true;
    }
}
