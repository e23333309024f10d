package ca.lanredex.flight.tetrispop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's window surface. Robolectric's FakeSurfaceHolder returns null from
 * lockCanvas(); this shadow hands out a Canvas over a real Bitmap (the "screen"), so the unchanged
 * game loop draws frames a test can read.
 * Use with @Config(shadows = BitmapSurfaceShadow.class) and @GraphicsMode(NATIVE).
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceShadow extends ShadowSurfaceView {
    /**
     * One holder serves both getHolder() and getFakeSurfaceHolder(), so callbacks added through
     * the view are the ones emitSurfaceCreated() reaches.
     */
    private final BitmapHolder holder = new BitmapHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    public static class BitmapHolder extends FakeSurfaceHolder {
        /**
         * Volatile because the game loop's thread and the test thread both read and write these
         * fields.
         */
        public volatile Bitmap screen;
        public volatile int posted;

        public synchronized void createScreen(int w, int h) {
            screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Each canvas draws straight into the one bitmap, and nothing clears it between
            // frames.
            return screen == null ? null : new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only counts frames; the drawing is already in the bitmap.
            posted++;
        }

        @Override
        public Rect getSurfaceFrame() {
            // Gives an empty frame until createScreen has run.
            return screen == null ? new Rect() : new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }

        /** The platform would do this when the window's surface appears. */
        public void emitSurfaceCreated() {
            // A callback that locks a canvas here gets null unless createScreen ran first.
            for (SurfaceHolder.Callback cb : getCallbacks()) {
                cb.surfaceCreated(this);
            }
        }
    }
}
