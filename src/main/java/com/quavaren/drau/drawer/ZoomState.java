/*
 * Holds the pan offset and zoom factor that relate screen input to bitmap coordinates. Input is
 * mapped by subtracting the pan and dividing by the zoom, and reset sets the zoom to 1 and centres
 * the bitmap in the surface.
 */
package com.quavaren.drau.drawer;

/**
 * Handle zoom range and translations in canvas.
 */
public class ZoomState {

    private Drawer mDrawer;
    
    private float mPanX;
    private float mPanY;
    
    private float mZoom;

    public ZoomState (Drawer drawer) {
        mDrawer = drawer;
        mZoom = 1;
        mPanX = 0;
        mPanY = 0;
    }

    public int getPanX() {
        return (int) mPanX;
    }

    public int getPanY() {
        return (int) mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public int getZoomPercent() {
        return Math.round(mZoom * 100);
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
        }
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
    }

    public int getBmpOffsetX() {
        return (int) mPanX;
    }

    public int getBmpOffsetY() {
        return (int) mPanY;
    }

    public int translateInputToBitmapCoordX(int origX) {
        // The pan is cut to an int before use. For example, x 500 with pan 100 and zoom 2 gives
        // (500 - 100) / 2 = 200.
        return (int) ((origX - getBmpOffsetX()) / mZoom);
    }

    public int translateInputToBitmapCoordY(int origY) {
        return (int) ((origY - getBmpOffsetY()) / mZoom);
    }

    public void reset() {
        mZoom = 1;
        // TODO check if calling getBmp... here is safe
        if (mDrawer.getBitmapWidth() == 0) {
            mPanX = 0;
        } else {
            final int sfWidth = mDrawer.getSurfaceWidth();
            final int bmpWidth = mDrawer.getBitmapWidth();
            mPanX = (sfWidth - bmpWidth) / 2f;
        }
        if (mDrawer.getBitmapHeight() == 0) {
            mPanY = 0;
        } else {
            final int sfHeight = mDrawer.getSurfaceHeight();
            final int bmpHeight = mDrawer.getBitmapHeight();
            mPanY = (sfHeight - bmpHeight) / 2f;
        }
    }

}
