/*
 * Stands in for a SurfaceView's holder under Robolectric so that a drawing loop can run in a JVM
 * test. The shadow answers getHolder with one Holder per view, and holderOf reaches that same
 * holder from test code. change gives the holder a frame and a bitmap before telling the
 * registered callbacks. Until change runs, lockCanvas returns null; after it, each lockCanvas
 * wraps the same bitmap, and each unlockCanvasAndPost bumps a counter that tests poll.
 */
package com.quavaren.drau.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the window system's part for a SurfaceView: its holder has a Surface, a frame and a
 * Canvas over a Bitmap, and keeps the callbacks it is given, which {@link Holder#change} calls as
 * a device does once the surface is laid out.
 */
@Implements(SurfaceView.class)
public class CanvasSurfaceShadow extends ShadowSurfaceView {
    /**
     * One holder for the life of the view, so callbacks added before change are the ones change
     * calls.
     */
    private final Holder mHolder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    public static Holder holderOf(SurfaceView view) {
        // The cast holds only when this class is the shadow installed for the view.
        return ((CanvasSurfaceShadow) Shadow.extract(view)).mHolder;
    }

    public static class Holder implements SurfaceHolder {
        /**
         * Copy-on-write so change can iterate while another thread adds or removes callbacks,
         * without a ConcurrentModificationException.
         */
        private final CopyOnWriteArraySet<Callback> mCallbacks = new CopyOnWriteArraySet<>();
        private final Surface mSurface = Shadow.newInstanceOf(Surface.class);
        /**
         * Counted by unlockCanvasAndPost and read by tests on another thread, hence atomic; the
         * frame and bitmap are volatile for the same reason.
         */
        private final AtomicInteger mFrames = new AtomicInteger();
        private volatile Rect mFrame;
        private volatile Bitmap mScreen;

        /** Lays the surface out at width x height and tells every callback. */
        public void change(int width, int height) {
            // Set before the callbacks run, so a callback that reads getSurfaceFrame already sees
            // the new size.
            mFrame = new Rect(0, 0, width, height);
            mScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (Callback callback : mCallbacks) {
                callback.surfaceChanged(this, 1, width, height);
            }
        }

        /** Frames that the drawing loop has posted so far. */
        public int frames() {
            return mFrames.get();
        }

        /** What the last frame showed. */
        public Bitmap screen() {
            return mScreen;
        }

        @Override public void addCallback(Callback callback) { mCallbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { mCallbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * Each call wraps the current bitmap in a new Canvas, so drawing accumulates in the bitmap
         * that screen() returns; a fresh change replaces it with a blank one.
         */
        @Override public Canvas lockCanvas() { return mScreen == null ? null : new Canvas(mScreen); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Posting only counts: the canvas is not checked, and its pixels are already in the
         * bitmap.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { mFrames.incrementAndGet(); }
        @Override public Rect getSurfaceFrame() { return mFrame; }
        @Override public Surface getSurface() { return mSurface; }
    }
}
