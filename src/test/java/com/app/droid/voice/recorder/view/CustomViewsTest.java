/*
 * Tests the app's custom views one by one under Robolectric. Each test draws a view on an
 * offscreen 600x600 canvas, touches it with made-up MotionEvents, or moves the main looper clock.
 * It then reads the view's private ring lists, radii and alphas through ReflectionHelpers.
 * Animated views advance one step per draw call, so counting draws gives exact expected values.
 */
package com.app.droid.voice.recorder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.util.CustomerTypefaceTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and canvas.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AttributeSet attrs = Robolectric.buildAttributeSet().build();
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));

    private int dimen(int id) {
        return activity.getResources().getDimensionPixelSize(id);
    }

    private void idle(long ms) {
        // Moves the paused main looper clock forward and runs the posts that come due, such as
        // delayed redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** WaveView times its rings with System.currentTimeMillis, the real clock: move it as well. */
    private void step(long ms) throws InterruptedException {
        Thread.sleep(ms);
        idle(ms);
    }

    @Test
    public void waveViewAddsARingPerSpeedWhileRunningAndDropsRingsOlderThanDuration() throws Exception {
        WaveView wave = new WaveView(activity, attrs);
        activity.setContentView(wave);
        List<?> circles = ReflectionHelpers.getField(wave, "circles");
        // start adds the first ring at once; one more is added every 500 ms while running is true.
        wave.start();
        assertEquals(1, circles.size());
        step(500);
        step(500);
        wave.draw(canvas);
        // After 1000 ms the rings are from 0, 500 and 1000 ms.
        assertEquals(3, circles.size());
        // At 1500 ms (the duration) the first ring goes; the rings of 1000, 500 and 0 ms stay.
        step(500);
        wave.draw(canvas);
        assertEquals(3, circles.size());
        wave.running = false;
        step(500);
        wave.draw(canvas);
        // With running off no ring is added. At 2000 ms the ring from 500 ms passes 1500 ms and is
        // dropped, leaving 2.
        assertEquals(2, circles.size());
        step(1500);
        wave.draw(canvas);
        // 1500 ms later every remaining ring is past the duration.
        assertEquals(0, circles.size());
    }

    @Test
    public void diffuseViewRingsGrowOnePixelLoseTwoAlphaAndRestartAt99() {
        DiffuseView view = new DiffuseView(activity, attrs);
        List<Integer> widths = ReflectionHelpers.getField(view, "widths");
        List<Integer> alphas = ReflectionHelpers.getField(view, "alphas");
        view.draw(canvas);
        // One draw moved each ring one pixel out and two alpha down.
        assertEquals(Arrays.asList(67, 34, 1), widths);
        assertEquals(Arrays.asList(121, 186, 253), alphas);
        for (int i = 0; i < 32; i++) {
            view.draw(canvas);
        }
        // Frame 33: the widest ring hit 99 px and came back fresh (drawn at 0, now 1); the other
        // two took their step too, so the rings stay 33 px apart.
        assertEquals(Arrays.asList(66, 33, 1), widths);
        // The former second and third rings took 32 steps: 34 → 66 with 186 → 122, and 1 → 33 with
        // 253 → 189.
        assertEquals(Arrays.asList(122, 189, 253), alphas);
    }

    @Test
    public void diffuseViewOldKeepsAtMostThreeRings() {
        DiffuseView_old view = new DiffuseView_old(activity, attrs);
        List<Integer> widths = ReflectionHelpers.getField(view, "widths");
        int most = 0;
        // Over 300 frames the ring count rises to 3 and never goes past it.
        for (int i = 0; i < 300; i++) {
            view.draw(canvas);
            most = Math.max(most, widths.size());
        }
        assertEquals(3, most);
        assertEquals(3, widths.size());
    }

    @Test
    public void expandViewResetsOnceTheInnerRingReachesD72() {
        ExpandView view = new ExpandView(activity, attrs);
        // Number of one-d1 steps the inner ring takes from d48 to d72.
        int steps = (dimen(R.dimen.d72) - dimen(R.dimen.d48)) / dimen(R.dimen.d1);
        for (int i = 0; i < steps; i++) {
            view.draw(canvas);
        }
        assertEquals(dimen(R.dimen.d72), (int) ReflectionHelpers.getField(view, "radius1"));
        // Alpha falls 6 per step from 255.
        assertEquals(255 - 6 * steps, (int) ReflectionHelpers.getField(view, "alpha1"));
        view.draw(canvas);
        // The next draw starts the inner ring over at d48 plus one step with alpha 255 - 6 = 249,
        // while the third ring goes on to d72 + d1.
        assertEquals(dimen(R.dimen.d48) + dimen(R.dimen.d1), (int) ReflectionHelpers.getField(view, "radius1"));
        assertEquals(dimen(R.dimen.d72) + dimen(R.dimen.d1), (int) ReflectionHelpers.getField(view, "radius3"));
        assertEquals(249, (int) ReflectionHelpers.getField(view, "alpha1"));
    }

    private boolean touch(View v, int action, float rawX) {
        // With no offset applied, the raw coordinate equals x, which the drag logic reads.
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, 50, 0);
        boolean handled = v.onTouchEvent(e);
        e.recycle();
        ((View) v.getParent()).measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        ((View) v.getParent()).layout(0, 0, 500, 500);
        // The view is re-laid out in its 500x500 parent after each event, so getLeft reflects the
        // move at once.
        return handled;
    }

    @Test
    public void dragImageViewClampsToItsParentAndAMoveFreeUpIsAClick() {
        FrameLayout parent = new FrameLayout(activity);
        DragImageView drag = new DragImageView(activity, attrs);
        parent.addView(drag, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(parent, new FrameLayout.LayoutParams(500, 500));
        touch(drag, MotionEvent.ACTION_DOWN, 50);
        assertTrue(touch(drag, MotionEvent.ACTION_MOVE, 1000));
        // Dragging 950 px right is clamped at 500 - 100 = 400, so the view stays inside its
        // parent.
        assertEquals(400, drag.getLeft());
        assertTrue(touch(drag, MotionEvent.ACTION_UP, 1000));

        touch(drag, MotionEvent.ACTION_DOWN, 450);
        // Down and up with no move returns false, leaving the event to be handled as a click.
        assertFalse("a tap stays a click", touch(drag, MotionEvent.ACTION_UP, 450));
        touch(drag, MotionEvent.ACTION_DOWN, 450);
        touch(drag, MotionEvent.ACTION_MOVE, 200);
        // Moving from 450 to 200 shifts the view by -250, from 400 to 150.
        assertEquals(150, drag.getLeft());
        touch(drag, MotionEvent.ACTION_MOVE, -300);
        // A further -500 would pass the left edge, so it is clamped at 0; the y stays at 50, so
        // top stays 0.
        assertEquals(0, drag.getLeft());
        assertEquals(0, drag.getTop());
    }

    @Test
    public void soundWaveViewDrawsNothing() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        new SoundWaveView(activity, attrs).draw(new Canvas(bitmap));
        // The centre pixel stays fully transparent after a draw.
        assertEquals(0, bitmap.getPixel(25, 25));
    }

    @Test
    public void typefaceTextViewMadeInCodeTakesAFontPath() {
        CustomerTypefaceTextView view = new CustomerTypefaceTextView(activity);
        // The app ships no font file; the host builds a typeface from any asset it is given.
        view.setTypeface("analytics.json");
        // The path is kept in fontPath as given.
        assertEquals("analytics.json", ReflectionHelpers.getField(view, "fontPath"));
    }

    @Test
    public void diffuseAndExpandViewsKeepOneRedrawPendingWhenDrawnAgain() {
        final int[] redraws = {0};
        DiffuseView diffuse = new DiffuseView(activity, attrs) {
            @Override
            public void invalidate() {
                super.invalidate();
                redraws[0]++;
            }
        };
        activity.setContentView(diffuse);
        // Each draw schedules the next frame through invalidate.
        diffuse.draw(canvas);
        // Focus comes back (a dialog closed) and the frame it asks for is drawn.
        diffuse.onWindowFocusChanged(true);
        diffuse.draw(canvas);
        redraws[0] = 0;
        idle(100);
        // After the extra draw the view still has only one redraw pending: one invalidate in 100
        // ms.
        assertEquals(1, redraws[0]);

        ExpandView expand = new ExpandView(activity, attrs);
        activity.setContentView(expand);
        expand.draw(canvas);
        expand.draw(canvas); // a parent redraw between two ticks
        // ExpandView logs each scheduled redraw under the tag "invalidate", so the ShadowLog count
        // stands in for a counter.
        int before = ShadowLog.getLogsForTag("invalidate").size();
        idle(100);
        assertEquals(1, ShadowLog.getLogsForTag("invalidate").size() - before);
    }
}
