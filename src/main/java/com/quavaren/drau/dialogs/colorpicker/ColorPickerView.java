package com.quavaren.drau.dialogs.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Colour chooser drawn on a Canvas.
 * <p>
 * Layout, all inset by {@link #getDrawingOffset()} from the view's edges (view padding is not
 * used):
 * <ul>
 * <li>a square saturation/value panel at the top left: saturation 0 at the left edge to 1 at the
 * right edge, value 1 at the top edge to 0 at the bottom edge, at the current hue;</li>
 * <li>a vertical hue bar at the right: hue 360 at the top edge down to 0 at the bottom edge (both
 * ends are red, the middle is cyan, 180);</li>
 * <li>optionally (hidden by default) a horizontal alpha bar under both: opaque (255) at the left
 * edge, transparent (0) at the right edge. Hiding it makes the colour opaque.</li>
 * </ul>
 * A touch (ACTION_DOWN) inside a panel, or within half the panel spacing of it, selects that
 * panel; it and the following ACTION_MOVE events change its value, clamped to the panel, until
 * ACTION_UP or ACTION_CANCEL.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/** Sizes in dp, converted with the display density. */
	private static final float HUE_BAR_WIDTH_DP = 30f;
	private static final float ALPHA_BAR_HEIGHT_DP = 20f;
	private static final float PANEL_SPACING_DP = 10f;
	private static final float DRAWING_OFFSET_DP = 6f;
	private static final float DEFAULT_WIDTH_DP = 300f;
	private static final float TRACKER_RADIUS_DP = 4f;
	private static final float TRACKER_WIDTH_DP = 4f;
	private static final float CHECKER_SIZE_DP = 5f;

	private static final int BORDER_COLOR = 0xFF808080;
	private static final int TRACKER_COLOR = 0xFF1C1C1C;

	/** Which panel the current gesture started in. */
	private static final int PANEL_NONE = 0;
	private static final int PANEL_SAT_VAL = 1;
	private static final int PANEL_HUE = 2;
	private static final int PANEL_ALPHA = 3;

	private float mDensity = 1f;
	private float mHueBarWidth;
	private float mAlphaBarHeight;
	private float mSpacing;
	private float mDrawingOffset;

	private int mAlpha = 0xFF;
	private float mHue = 360f;
	private float mSat = 0f;
	private float mVal = 0f;

	private boolean mShowAlphaBar = false;
	private int mTouchedPanel = PANEL_NONE;
	private OnColorChangedListener mListener;

	/** Panel rectangles; null until computed for a width. */
	private RectF mSatValRect;
	private RectF mHueRect;
	private RectF mAlphaRect;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint();
	private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] mHsv = new float[3];

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mHueBarWidth = HUE_BAR_WIDTH_DP * mDensity;
		mAlphaBarHeight = ALPHA_BAR_HEIGHT_DP * mDensity;
		mSpacing = PANEL_SPACING_DP * mDensity;
		mDrawingOffset = DRAWING_OFFSET_DP * mDensity;

		mBorderPaint.setColor(BORDER_COLOR);
		mBorderPaint.setStyle(Paint.Style.FILL);
		mTrackerPaint.setColor(TRACKER_COLOR);
		mTrackerPaint.setStyle(Paint.Style.STROKE);
		mTrackerPaint.setStrokeWidth(2f * mDensity);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	/** The current ARGB colour. */
	public int getColor() {
		return Color.HSVToColor(getAlphaValue(), new float[] { mHue, mSat, mVal });
	}

	public void setColor(int color) {
		setColor(color, false);
	}

	/**
	 * Takes alpha, hue, saturation and value from the ARGB colour.
	 */
	public void setColor(int color, boolean callback) {
		mAlpha = Color.alpha(color);
		Color.colorToHSV(color, mHsv);
		mHue = mHsv[0];
		mSat = mHsv[1];
		mVal = mHsv[2];
		invalidate();
		if (callback && mListener != null) {
			mListener.onColorChanged(getColor());
		}
	}

	/** Alpha 0..255. */
	public int getAlphaValue() {
		return mAlpha;
	}

	/** Shows or hides the alpha bar. Hiding it resets the alpha to opaque. */
	public void setAlphaSliderVisible(boolean visible) {
		mShowAlphaBar = visible;
		if (!visible) {
			mAlpha = 0xFF;
		}
		// Provisional layout from the width alone; onLayout applies the new height.
		computeRects(getWidth(), 0);
		requestLayout();
		invalidate();
	}

	/** Inset in pixels between the view's edges and the panels. */
	public float getDrawingOffset() {
		return mDrawingOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wants the default width, or as much of it as the parent allows.
		int width = resolveSize(Math.round(DEFAULT_WIDTH_DP * mDensity), widthMeasureSpec);
		float side = Math.max(0f, width - mHueBarWidth - mSpacing - 2f * mDrawingOffset);
		float height = side + 2f * mDrawingOffset;
		if (mShowAlphaBar) {
			height += mSpacing + mAlphaBarHeight;
		}
		setMeasuredDimension(width, resolveSize(Math.round(height), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		computeRects(right - left, bottom - top);
	}

	/**
	 * Lays out the panels for a view of w x h pixels. The sat/val panel is square; it shrinks if
	 * the height is too small (h <= 0 means the height is unknown and is not a limit).
	 */
	private void computeRects(int w, int h) {
		if (w <= 0) {
			w = Math.round(DEFAULT_WIDTH_DP * mDensity);
		}
		float off = mDrawingOffset;
		float side = w - mHueBarWidth - mSpacing - 2f * off;
		if (h > 0) {
			float alphaPart = mShowAlphaBar ? mSpacing + mAlphaBarHeight : 0f;
			side = Math.min(side, h - 2f * off - alphaPart);
		}
		side = Math.max(0f, side);

		mSatValRect = new RectF(off, off, off + side, off + side);
		mHueRect = new RectF(w - off - mHueBarWidth, off, w - off, off + side);
		float alphaTop = mSatValRect.bottom + mSpacing;
		mAlphaRect = new RectF(off, alphaTop, w - off, alphaTop + mAlphaBarHeight);
	}

	private void ensureRects() {
		if (mSatValRect == null) {
			computeRects(getWidth(), getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ensureRects();
		drawSatValPanel(canvas);
		drawHuePanel(canvas);
		if (mShowAlphaBar) {
			drawAlphaPanel(canvas);
		}
	}

	/** Draws a 1dp grey border just outside rect. */
	private void drawBorder(Canvas canvas, RectF rect) {
		float b = mDensity;
		canvas.drawRect(rect.left - b, rect.top - b, rect.right + b, rect.bottom + b, mBorderPaint);
	}

	private void drawSatValPanel(Canvas canvas) {
		RectF r = mSatValRect;
		if (r.width() <= 0) {
			return;
		}
		drawBorder(canvas, r);
		// Pure hue, then white fading out to the right (saturation), then black fading in
		// towards the bottom (value).
		mPaint.setShader(null);
		mPaint.setColor(Color.HSVToColor(new float[] { mHue, 1f, 1f }));
		canvas.drawRect(r, mPaint);
		mPaint.setColor(Color.BLACK);
		mPaint.setShader(new LinearGradient(r.left, r.top, r.right, r.top,
				0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(r, mPaint);
		mPaint.setShader(new LinearGradient(r.left, r.top, r.left, r.bottom,
				0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
		canvas.drawRect(r, mPaint);
		mPaint.setShader(null);

		float x = r.left + mSat * r.width();
		float y = r.top + (1f - mVal) * r.height();
		mTrackerPaint.setColor(mVal > 0.5f ? TRACKER_COLOR : Color.WHITE);
		canvas.drawCircle(x, y, TRACKER_RADIUS_DP * mDensity, mTrackerPaint);
	}

	private void drawHuePanel(Canvas canvas) {
		RectF r = mHueRect;
		if (r.height() <= 0) {
			return;
		}
		drawBorder(canvas, r);
		// Top is hue 360, bottom hue 0, one colour stop every 60 degrees.
		int[] colors = new int[7];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
		}
		mPaint.setColor(Color.BLACK);
		mPaint.setShader(new LinearGradient(r.left, r.top, r.left, r.bottom,
				colors, null, Shader.TileMode.CLAMP));
		canvas.drawRect(r, mPaint);
		mPaint.setShader(null);

		float y = r.top + (360f - mHue) / 360f * r.height();
		drawBarTracker(canvas, r.left - mDensity, y - TRACKER_WIDTH_DP * mDensity / 2f,
				r.right + mDensity, y + TRACKER_WIDTH_DP * mDensity / 2f);
	}

	private void drawAlphaPanel(Canvas canvas) {
		RectF r = mAlphaRect;
		if (r.width() <= 0) {
			return;
		}
		drawBorder(canvas, r);
		ColorPanelView.drawCheckerboard(canvas, r, CHECKER_SIZE_DP * mDensity, mPaint);
		// Current colour, opaque at the left edge and transparent at the right edge.
		int rgb = Color.HSVToColor(new float[] { mHue, mSat, mVal }) & 0x00FFFFFF;
		mPaint.setColor(Color.BLACK);
		mPaint.setShader(new LinearGradient(r.left, r.top, r.right, r.top,
				0xFF000000 | rgb, rgb, Shader.TileMode.CLAMP));
		canvas.drawRect(r, mPaint);
		mPaint.setShader(null);

		float x = r.left + (255 - mAlpha) / 255f * r.width();
		drawBarTracker(canvas, x - TRACKER_WIDTH_DP * mDensity / 2f, r.top - mDensity,
				x + TRACKER_WIDTH_DP * mDensity / 2f, r.bottom + mDensity);
	}

	private void drawBarTracker(Canvas canvas, float left, float top, float right, float bottom) {
		mTrackerPaint.setColor(TRACKER_COLOR);
		canvas.drawRect(left, top, right, bottom, mTrackerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ensureRects();
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchedPanel = findPanel(x, y);
			if (mTouchedPanel == PANEL_NONE) {
				return super.onTouchEvent(event);
			}
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			applyTouch(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouchedPanel == PANEL_NONE) {
				return super.onTouchEvent(event);
			}
			applyTouch(x, y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean handled = mTouchedPanel != PANEL_NONE;
			mTouchedPanel = PANEL_NONE;
			return handled || super.onTouchEvent(event);
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The panel at (x, y), allowing a margin of half the panel spacing around each panel. */
	private int findPanel(float x, float y) {
		float slop = mSpacing / 2f;
		if (hit(mSatValRect, x, y, slop)) {
			return PANEL_SAT_VAL;
		}
		if (hit(mHueRect, x, y, slop)) {
			return PANEL_HUE;
		}
		if (mShowAlphaBar && hit(mAlphaRect, x, y, slop)) {
			return PANEL_ALPHA;
		}
		return PANEL_NONE;
	}

	private static boolean hit(RectF r, float x, float y, float slop) {
		return r.width() > 0 && r.height() > 0 && x >= r.left - slop && x < r.right + slop
				&& y >= r.top - slop && y < r.bottom + slop;
	}

	/** Updates the value of the touched panel from (x, y), clamped to that panel. */
	private void applyTouch(float x, float y) {
		switch (mTouchedPanel) {
		case PANEL_SAT_VAL:
			mSat = fraction(x, mSatValRect.left, mSatValRect.width());
			mVal = 1f - fraction(y, mSatValRect.top, mSatValRect.height());
			break;
		case PANEL_HUE:
			mHue = 360f - fraction(y, mHueRect.top, mHueRect.height()) * 360f;
			break;
		case PANEL_ALPHA:
			// Left edge opaque (255), right edge transparent (0).
			mAlpha = Math.round(255f - fraction(x, mAlphaRect.left, mAlphaRect.width()) * 255f);
			break;
		default:
			return;
		}
		invalidate();
		if (mListener != null) {
			mListener.onColorChanged(getColor());
		}
	}

	/** (pos - start) / length, clamped to 0..1. */
	private static float fraction(float pos, float start, float length) {
		if (length <= 0) {
			return 0f;
		}
		float f = (pos - start) / length;
		return Math.max(0f, Math.min(1f, f));
	}
}
