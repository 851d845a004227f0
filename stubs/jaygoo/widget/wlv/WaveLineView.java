/*
 * Stand-in for jaygoo's WaveLineView (not served): a SurfaceView that draws a moving sine line
 * whose height follows setVolume. Members as the callers use them: a() resume, b() pause,
 * c() start, d() stop, e() release, g() clear.
 */
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveLineView extends SurfaceView implements SurfaceHolder.Callback {
    private static final long FRAME_MS = 33;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean surfaceReady;
    private boolean started;
    private boolean paused;
    private int volume;
    private float phase;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!started || paused) {
                return;
            }
            phase += 0.15f;
            draw(true);
            postDelayed(this, FRAME_MS);
        }
    };

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is fixed at 3 pixels and white, and any custom attributes in attrs are
        // ignored, unlike the library, which styles the wave from its attributes.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /** The wave's height, 0 to 100. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public int getVolume() {
        return volume;
    }

    /** Resume after b(). */
    public void a() {
        paused = false;
        schedule();
    }

    /** Pause, keeping the line as it is. */
    public void b() {
        paused = true;
        removeCallbacks(frame);
    }

    /** Start the animation. */
    public void c() {
        started = true;
        paused = false;
        schedule();
    }

    /** Stop the animation and clear the line. */
    public void d() {
        started = false;
        removeCallbacks(frame);
        g();
    }

    /** Release: stop for good. */
    public void e() {
        d();
        getHolder().removeCallback(this);
    }

    /** Clear the surface. */
    public void g() {
        volume = 0;
        draw(false);
    }

    private void schedule() {
        removeCallbacks(frame);
        if (started && !paused) {
            post(frame);
        }
    }

    private void draw(boolean line) {
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (line) {
            int width = canvas.getWidth();
            float middle = canvas.getHeight() / 2f;
            float amplitude = middle * Math.max(volume, 2) / 100f;
            path.reset();
            path.moveTo(0, middle);
            for (int x = 0; x <= width; x += 4) {
                path.lineTo(x, middle + amplitude * (float) Math.sin(x * 0.03 + phase));
            }
            canvas.drawPath(path, paint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        schedule();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        removeCallbacks(frame);
    }
}
