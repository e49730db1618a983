package com.quavaren.drau.dialogs.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a single colour as a filled rectangle with a thin grey border. A light checkerboard is
 * painted under the colour so that a translucent colour can be told apart from an opaque one.
 */
public class ColorPanelView extends View {

	private static final int BORDER_COLOR = 0xFF808080;
	private static final int CHECKER_LIGHT = 0xFFFFFFFF;
	private static final int CHECKER_DARK = 0xFFCCCCCC;

	/** Sizes in dp, converted with the display density in init(). */
	private static final float BORDER_WIDTH_DP = 1f;
	private static final float CHECKER_SIZE_DP = 5f;
	private static final float DEFAULT_WIDTH_DP = 60f;
	private static final float DEFAULT_HEIGHT_DP = 40f;

	private float mDensity = 1f;
	private int mColor = Color.BLACK;

	private final Paint mBorderPaint = new Paint();
	private final Paint mColorPaint = new Paint();
	private final Paint mCheckerPaint = new Paint();

	private final RectF mBorderRect = new RectF();
	private final RectF mColorRect = new RectF();

	public ColorPanelView(Context context) {
		this(context, null);
	}

	public ColorPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mBorderPaint.setColor(BORDER_COLOR);
		mBorderPaint.setStyle(Paint.Style.FILL);
		mColorPaint.setStyle(Paint.Style.FILL);
		mCheckerPaint.setStyle(Paint.Style.FILL);
	}

	/** Stores the colour (alpha included) and redraws. */
	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(Math.round(DEFAULT_WIDTH_DP * mDensity), widthMeasureSpec);
		int height = resolveSize(Math.round(DEFAULT_HEIGHT_DP * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float border = BORDER_WIDTH_DP * mDensity;
		mBorderRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		if (mBorderRect.width() <= 0 || mBorderRect.height() <= 0) {
			return;
		}
		mColorRect.set(mBorderRect.left + border, mBorderRect.top + border,
				mBorderRect.right - border, mBorderRect.bottom - border);

		canvas.drawRect(mBorderRect, mBorderPaint);
		drawCheckerboard(canvas, mColorRect, CHECKER_SIZE_DP * mDensity, mCheckerPaint);
		mColorPaint.setColor(mColor);
		canvas.drawRect(mColorRect, mColorPaint);
	}

	/**
	 * Fills rect with a light grey/white checkerboard of square cells of the given size. Shared
	 * with ColorPickerView, which uses it under the alpha bar.
	 */
	static void drawCheckerboard(Canvas canvas, RectF rect, float cellSize, Paint paint) {
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		if (cellSize < 1f) {
			cellSize = 1f;
		}
		canvas.save();
		canvas.clipRect(rect);
		paint.setColor(CHECKER_LIGHT);
		canvas.drawRect(rect, paint);
		paint.setColor(CHECKER_DARK);
		int row = 0;
		for (float y = rect.top; y < rect.bottom; y += cellSize, row++) {
			int col = row % 2;
			for (float x = rect.left + col * cellSize; x < rect.right; x += 2 * cellSize) {
				canvas.drawRect(x, y, x + cellSize, y + cellSize, paint);
			}
		}
		canvas.restore();
	}
}
