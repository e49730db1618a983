/*
 * Owns the drawing bitmap with its canvas and paint, and the DrawerLoop thread that renders them
 * to a SurfaceView. Surface callbacks drive the lifecycle. surfaceChanged calls startSurface,
 * which stores the holder, creates the bitmap, installs a DrawerInputListener unless read-only,
 * marks the surface ALIVE and starts the loop when not paused. surfaceDestroyed pauses, aborts the
 * effect, reverts to read-only input, joins the thread and frees the bitmap. Finished strokes go
 * to the Environment and are pushed to the loop, invalidate repaints all stored strokes onto the
 * bitmap, and drawCurrent composes the frame. mDrawerLock guards the bitmap between the UI thread
 * and the drawing thread, and mSurfaceHolderWriteLock guards writes to the holder.
 */
package com.quavaren.drau.drawer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.drawer.effects.EffectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
public final class Drawer implements StrokeListener, SurfaceHolder.Callback {

	private final Environment mEnvironment;

	protected enum SurfaceStatus {
		ALIVE, DEAD
	};

	protected volatile SurfaceStatus mSurfaceStatus = SurfaceStatus.DEAD;

	private SurfaceView mSurfaceView = null;

	/**
	 * Held by invalidate, destroyBitmap and drawCurrent while they touch the bitmap, its canvas or
	 * the in-progress strokes.
	 */
	private final Lock mDrawerLock = new ReentrantLock();

	/**
	 * Null means no loop is running, so run() may start one. It is cleared both by the loop's exit
	 * callback and by shutdownThread.
	 */
	private final AtomicReference<Thread> mDrawingThread = new AtomicReference<Thread>(
			null);

	/**
	 * The runnable behind the drawing thread; addStroke drops strokes while it is null.
	 */
	private volatile DrawerLoop mThreadBridge = null;

	private InputListener mInputListener;

	/*
	 * Graphics
	 */
	private final AtomicReference<Bitmap> mBitmap = new AtomicReference<Bitmap>(
			null);
	private volatile Canvas mBitmapCanvas = null;
	private Paint mBitmapPaint = null;
	private Paint mBgShaderPaint = null;
	
	private final AtomicBoolean mIsPaused = new AtomicBoolean(false);

	private final String TAG = "Drawer";

	/**
	 * Only writes to mSurfaceHolder take this lock; readers rely on the field being volatile.
	 */
	private ReentrantLock mSurfaceHolderWriteLock = new ReentrantLock();
	private volatile SurfaceHolder mSurfaceHolder = null;

	/**
	 * A value of zero or less means the surface frame's size is used instead.
	 */
	private final int mPreferredBitmapWidth;
	private final int mPreferredBitmapHeight;

	private final ZoomState mZoomState;

	private final EffectManager mEffectManager;

	private final boolean mReadOnly;

	public Drawer(Environment environment, SurfaceView surfaceView,
			int preferredBitmapWidth, int preferredBitmapHeight, boolean readOnly) {
		mEnvironment = environment;
		mSurfaceView = surfaceView;
		mReadOnly = readOnly;
		mPreferredBitmapWidth = preferredBitmapWidth;
		mPreferredBitmapHeight = preferredBitmapHeight;
		mZoomState = new ZoomState(this);
		mEffectManager = new EffectManager(this);
		// Input stays read-only until startSurface succeeds on a writable drawer.
		mInputListener = new ReadOnlyInputListener(mEnvironment, this);
		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		if (surfaceHolder == null) {
			Log.e(TAG, "mSurfaceView.getHolder() = null!");
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	public Environment getEnvironment() {
		return mEnvironment;
	}

	public interface OnSurfaceReadyListener {
		public void onReady(int format, int width, int height);
	}

	private List<OnSurfaceReadyListener> mOnSurfaceReadyListeners = new ArrayList<OnSurfaceReadyListener>();

	public void registerOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
		mOnSurfaceReadyListeners.add(listener);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Listeners are notified even when startSurface returned early because the surface or its
		// frame was missing.
		startSurface(holder);
		for (OnSurfaceReadyListener listener : mOnSurfaceReadyListeners) {
			listener.onReady(format, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Pausing and marking the surface DEAD come first, and stop then joins the drawing thread
		// and frees the bitmap. The holder is cleared last, under its lock.
		setPaused(true);
		setSurfaceStatus(SurfaceStatus.DEAD);
		getEffectManager().abortCurrent();
		setInputListener(new ReadOnlyInputListener(mEnvironment, this));
		stop();
		lockSurfaceHolder();
		mSurfaceHolder = null;
		unlockSurfaceHolder();
		// The checkerboard paint is rebuilt by the next startSurface.
		mBgShaderPaint = null;
	}

	/**
	 * Tries to recreate Drawer
	 */
	public void forceStartSurface() {
		if (mSurfaceView.getHolder() != null) {
			startSurface(mSurfaceView.getHolder());
		} else {
			restartSurface(mSurfaceView);
		}
	}

	/**
	 * Grabs a surface and initializes the bitmap and input handling
	 */
	private void startSurface(SurfaceHolder holder) {
		lockSurfaceHolder();
		mSurfaceHolder = holder;
		unlockSurfaceHolder();

		// Ugly null checking.
		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		}

		Rect surfaceFrame = holder.getSurfaceFrame();

		if (surfaceFrame == null) {
			Log.e(TAG, "holder.getSurfaceFrame() == null");
			return;
		}

		mBgShaderPaint = new Paint();
		mBgShaderPaint.setStyle(Paint.Style.FILL);
		mBgShaderPaint.setShader(makeBitmapBg());

		int drawerWidth = mPreferredBitmapWidth;
		int drawerHeight = mPreferredBitmapHeight;

		// An existing bitmap keeps its size across surface restarts, and initBitmap would not
		// replace it without force anyway.
		if (mBitmap.get() != null) {
			drawerWidth = mBitmap.get().getWidth();
			drawerHeight = mBitmap.get().getHeight();
		}

		// With preferred sizes of 0 and no bitmap, a 1080x1920 surface frame yields a 1080x1920
		// bitmap.
		if (drawerWidth <= 0)
			drawerWidth = surfaceFrame.width();
		if (drawerHeight <= 0)
			drawerHeight = surfaceFrame.height();

		initBitmap(drawerWidth, drawerHeight);
		// A read-only drawer keeps the ReadOnlyInputListener set in the constructor.
		if (!mReadOnly) {
			DrawerInputListener dil = new DrawerInputListener(mEnvironment,
					this);
			dil.registerStrokeListener(this);
			setInputListener(dil);
		}
		String surfaceMetrics = "w=" + surfaceFrame.width() + " h="
				+ surfaceFrame.height() + " (hwaccel="
				+ isSurfaceAccelerated(mSurfaceView) + ")";

		Log.v(TAG, "Surface initialized, " + surfaceMetrics);

		// ALIVE is set only after the bitmap and input handling are ready.
		setSurfaceStatus(SurfaceStatus.ALIVE);

		// While paused, starting the loop is left to resume().
		if (!mIsPaused.get()) {
			run();
			// Re-applies the current effect so it binds to the new surface.
			getEffectManager().setEffect(getEffectManager().getEffect());
			getZoomState().reset();
		}
	}

	@SuppressLint("NewApi")
	private boolean isSurfaceAccelerated(SurfaceView surface) {
		if (Build.VERSION.SDK_INT >= 11) {
			return surface.isHardwareAccelerated();
		} else {
			return false;
		}
	}

	public void restartSurface(SurfaceView surfaceView) {
		pause();
		lockSurfaceHolder();
		mSurfaceHolder = null;
		unlockSurfaceHolder();
		mSurfaceView = surfaceView;
		mSurfaceView.getHolder().addCallback(this);
	}

	SurfaceStatus getSurfaceStatus() {
		return mSurfaceStatus;
	}

	public void setInputListener(InputListener inputListener) {
		mSurfaceView.setOnTouchListener(inputListener);
		mInputListener = inputListener;
	}

	@Override
	public void strokeStarted() {
		/* Do nothing! */
	}

	public int getSurfaceWidth() {
		if (mSurfaceHolder != null) {
			Rect sr = mSurfaceHolder.getSurfaceFrame();
			if (sr != null) {
				return sr.width();
			}
		}
		return 0;
	}

	public int getSurfaceHeight() {
		if (mSurfaceHolder != null) {
			Rect sr = mSurfaceHolder.getSurfaceFrame();
			if (sr != null)
				return sr.height();
		}
		return 0;
	}

	SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	void lockSurfaceHolder() {
		mSurfaceHolderWriteLock.lock();
	}

	void unlockSurfaceHolder() {
		mSurfaceHolderWriteLock.unlock();
	}

	public InputListener getInputListener() {
		return mInputListener;
	}

	public void initBitmap(int w, int h) {
		initBitmap(w, h, false);
	}

	public void initBitmap(int w, int h, boolean force) {
		// Without force an existing bitmap is kept as is, and with force a new blank one replaces
		// the reference.
		if (mBitmap.get() == null || force) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			// The bitmap starts filled with the background color, and the paint also takes that
			// color because paintCanvas fills a rectangle with it under the bitmap.
			bitmapCanvas.drawColor(mEnvironment.getBackgroundColor());
			Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			bitmapPaint.setColor(mEnvironment.getBackgroundColor());

			mBitmap.set(bitmap);
			mBitmapCanvas = bitmapCanvas;
			mBitmapPaint = bitmapPaint;
		}
	}

	public Bitmap getBitmap() {
		return mBitmap.get();
	}

	private void destroyBitmap() {
		lockDrawing();
		// Done under the drawing lock so the loop never draws from a recycled bitmap.
		if (mBitmap.get() != null) {
			mBitmap.get().recycle();
			mBitmap.set(null);
			mBitmapCanvas = null;
			mBitmapPaint = null;
		}
		unlockDrawing();
	}

	/**
	 * Builds a 2x2 bitmap of two grey shades placed diagonally, tiled and scaled 15 times, giving
	 * 15-pixel checker squares that repeat every 30 pixels. OR-ing with 0xFF000000 makes each
	 * color opaque.
	 */
	private static Shader makeBitmapBg() {
		int colors[] = new int[4];
		colors[0] = 0xFF000000 | 0x00686868;
		colors[1] = 0xFF000000 | 0x008D8D8D;
		colors[2] = 0xFF000000 | 0x008D8D8D;
		colors[3] = 0xFF000000 | 0x00686868;

		Bitmap bm = Bitmap
				.createBitmap(colors, 2, 2, Bitmap.Config.RGB_565);
		Shader s = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix m = new Matrix();
		m.setScale(15, 15);
		s.setLocalMatrix(m);
		return s;
	}
	
	public void invalidate() {
		if (mBitmap.get() != null) {
			lockDrawing();
			// Every stored stroke is redrawn into an offscreen layer the size of the bitmap, which
			// restoreToCount merges back. The cost grows with the number of strokes.
			int saveCount = mBitmapCanvas.saveLayer(0, 0, getBitmapWidth(), getBitmapHeight(), null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
			mBitmapCanvas.drawColor(mEnvironment.getBackgroundColor());
			for (Stroke s : mEnvironment.getStrokes()) {
				s.repaint(mBitmapCanvas);
			}
			mBitmapCanvas.restoreToCount(saveCount);
			unlockDrawing();
		}
	}

	public int getBitmapWidth() {
		return mBitmap.get() == null ? 0 : mBitmap.get().getWidth();
	}

	public int getBitmapHeight() {
		return mBitmap.get() == null ? 0 : mBitmap.get().getHeight();
	}

	synchronized Canvas getBitmapCanvas() {
		return mBitmapCanvas;
	}

	public boolean isRunning() {
		// Read once: the loop's exit callback may clear the reference at any moment.
		final Thread thread = mDrawingThread.get();
		// Running means the drawer is not paused and a live drawing thread exists.
		return !mIsPaused.get() && thread != null && thread.isAlive();
	}

	@Override
	public void newStrokeReady(Stroke stroke) {
		addStroke(stroke, false);
	}

	public void addStroke(Stroke stroke, boolean force) {
		// Strokes that arrive with no loop are dropped without being added to the Environment. A
		// stroke is pushed only when the Environment accepts it.
		if (mThreadBridge != null) {
			if (mEnvironment.addStroke(stroke, force)) {
				mThreadBridge.pushToDraw(stroke);
			}
		}
	}

    private void setPaused(boolean paused) {
        mIsPaused.set(paused);
    }

    public boolean isPaused() {
        return mIsPaused.get();
    }

    private void setSurfaceStatus(SurfaceStatus val) {
        mSurfaceStatus = val;
    }

	/**
	 * @return Drawer's surface view
	 */
	public SurfaceView getSurfaceViewInstance() {
		return mSurfaceView;
	}

	public void lockDrawing() {
		mDrawerLock.lock();
	}

	public void unlockDrawing() {
		mDrawerLock.unlock();
	}

	private void run() {
		// At most one thread is started, and an existing one is reused. invalidate runs on every
		// call either way.
		if (mDrawingThread.get() == null) {
			mThreadBridge = new DrawerLoop(this, new DrawerLoop.ExitCallback() {

				@Override
				public void onExit() {
					// Clearing the reference on exit lets the next run() start a fresh thread.
					mDrawingThread.set(null);
				}
			});
			mDrawingThread.set(new Thread(mThreadBridge, "DrawingThread"));
			mDrawingThread.get().start();
		}
		invalidate();
	}
	
	public void resume() {
		setPaused(false);
		// startSurface already calls run() when not paused, so the run() below then finds the
		// thread alive and only invalidates.
		if (mSurfaceHolder != null) {
			startSurface(mSurfaceHolder);
		}
		run();
	}

	public void stop() {
		setPaused(true);
		shutdownThread();
		destroyBitmap();
	}

	public void pause() {
		setPaused(true);
		shutdownThread();
	}
	
	private void shutdownThread() {
		// Read once: the loop's exit callback may clear the reference while it is joined.
		final Thread thread = mDrawingThread.get();
		if (thread != null) {
			if (thread.isAlive()) {
				// Noop if already paused
				setPaused(true);
				try {
					// Blocks until the loop thread ends. The reference is cleared even if the wait
					// is interrupted.
					thread.join();
				} catch (InterruptedException e) {
					Log.e(TAG, "Thread interrupted while joining");
				}
			}
			mDrawingThread.set(null);
			mThreadBridge = null;
		}
	}

	public boolean undo() {
		boolean result = false;
		// Repaints only when the Environment reports that something changed.
		if (mEnvironment.undoStroke()) {
			invalidate();
			result = true;
		}
		return result;
	}

	public boolean redo() {
		boolean result = false;
		if (mEnvironment.redoStroke()) {
			invalidate();
			result = true;
		}
		return result;
	}

	public EffectManager getEffectManager() {
		return mEffectManager;
	}

	public int getPixelAt(double x, double y) {
		int color = Color.BLACK;
		if (mSurfaceHolder != null) {
			int xTransformed = getZoomState().translateInputToBitmapCoordX(
					((int) x));
			int yTransformed = getZoomState().translateInputToBitmapCoordY(
					((int) y));

			// Don't read outside
			if (xTransformed < getBitmap().getWidth()
					&& yTransformed < getBitmap().getHeight()
					&& xTransformed >= 0 && yTransformed >= 0) {
				color = getBitmap().getPixel(xTransformed, yTransformed);
			} else {
				color = getEnvironment().getBackgroundColor();
			}
		}
		return color;
	}

	public ZoomState getZoomState() {
		return mZoomState;
	}

	void drawCurrent(Canvas canvas) {
		if (mSurfaceHolder != null) {
			// The checkerboard covers the whole surface in screen coordinates, before the zoom
			// transform is applied.
			canvas.drawRect(0, 0, getSurfaceWidth(), getSurfaceHeight(),
					mBgShaderPaint);
			
			canvas.save();
			// Apply zoom
			canvas.translate(getZoomState().getPanX(),
					getZoomState().getPanY());
			canvas.scale(getZoomState().getZoom(), getZoomState().getZoom());
			
			// The lock covers only the work that reads the bitmap and the in-progress strokes, not
			// the background or the overlay.
			lockDrawing();
			paintCanvas(canvas);
			paintCurrentStroke(canvas);
			unlockDrawing();
			
			// Revert zoom, so overlays draw at screen resolution
			canvas.restore();
			paintEffectOverlay(canvas);
		}
	}
	
	private void paintCanvas(Canvas canvas) {
		Bitmap canvasBitmap = getBitmap();
		if (canvasBitmap != null) {
			
			for (Stroke s : getInputListener().getCurrentStrokes()) {
				// In-progress strokes are first drawn into the bitmap itself, and
				// paintCurrentStroke then draws them on the screen canvas.
				s.intermediateDraw(mBitmapCanvas);
			}
			
			// A rectangle in the background color is laid under the bitmap so the checkerboard
			// does not show through its translucent pixels.
			canvas.drawRect(0, 0, getBitmapWidth(), getBitmapHeight(),
					mBitmapPaint);
			canvas.drawBitmap(canvasBitmap, 0, 0, mBitmapPaint);
		}
	}

	private void paintCurrentStroke(Canvas canvas) {
		for (Stroke stroke : getInputListener().getCurrentStrokes()) {
			stroke.drawCurrent(canvas);
		}
	}

	private void paintEffectOverlay(Canvas canvas) {
		getEffectManager().paintEffect(canvas);
	}
}
