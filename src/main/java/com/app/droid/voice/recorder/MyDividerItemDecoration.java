/*
 * Reserves a gap below every list row except the last and paints dividerDrawable into those gaps.
 * getItemOffsets sizes each gap from the row's adapter position, and onDraw fills the gaps of the
 * rows now on screen. Both do nothing while dividerDrawable is null, so setting it after
 * construction only shows once layout and drawing run again.
 */
package com.app.droid.voice.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws dividerDrawable under every row of a vertical list but the last.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable dividerDrawable;

    public MyDividerItemDecoration(Context context) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get a bottom gap of the drawable's intrinsic height and
        // position 4 gets none. A view with no adapter position reports -1, which is below the
        // limit, so it also gets a gap.
        if (dividerDrawable != null && parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerDrawable.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (dividerDrawable == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops before the last attached child, which is the last row on screen and not always the
        // last item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // Starts below the child's bottom margin so the divider lands in the gap reserved by
            // getItemOffsets.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            dividerDrawable.setBounds(left, top, right, top + dividerDrawable.getIntrinsicHeight());
            dividerDrawable.draw(canvas);
        }
    }
}
