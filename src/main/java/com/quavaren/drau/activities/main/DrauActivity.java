/*
 * Hosts the drawing screen: it binds the canvas surface to the application's main Environment,
 * forwards lifecycle changes to that environment's Drawer, and hands menus and activity results to
 * a MenuDelegate. New canvases are built through loadNew, which loads an optional bitmap on a
 * background AsyncTask behind a progress dialog. It then starts the new environment on the UI
 * thread and notifies every registered NewCanvasListener. The environment is written to StateCache
 * when instance state is saved and read back on restore. The volume keys map to undo and redo, and
 * a banner ad is added in code and faded in once it loads while the window has focus.
 */
package com.quavaren.drau.activities.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavaren.drau.Config;
import com.quavaren.drau.DrawingApplication;
import com.quavaren.drau.R;
import com.quavaren.drau.advertising.Ads;
import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.storage.StateCache;
import com.quavaren.drau.ui.ToastManager;
import com.quavaren.drau.utils.Bitmaps;
import com.quavaren.drau.utils.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which handles the main drawing canvas. All touch events, all menu
 * and various other items are handled here.
 */
public class DrauActivity extends ActionBarActivity {

    /**
     * Variables
     */
    private static final String TAG = "DrauActivity";
    /**
     * Page name passed to the tracker when the activity is created.
     */
    private static final String ANALYTICS_PAGE = "Drawer";

    /********
     * UI - Ads ************
     */
    private AdView mAdView;
    // Used for animation
    private boolean mHasFocus = false;
    // The environment
    private Environment mEnvironment;
    /*********
     * Menu ***************
     */
    private MenuDelegate mMenuManager;
    /********
     * Analytics **********
     */
    private Tracker mTracker;
    /**
     * Notified in the order they were added, after each canvas built by loadNew, and given the
     * same size and bitmap.
     */
    private final List<NewCanvasListener> mNewCanvasListeners = new ArrayList<NewCanvasListener>();
    /** The last new canvas started by loadNew, or null before the first. */
    private ReloadEnvironmentTask mReloadTask;

    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {

        enableStrictMode();

        // Tracking starts before super.onCreate; the tracker set here is the one trackStop ends in
        // onDestroy.
        trackStart();

        super.onCreate(savedInstanceState);

        // Go fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flags are set before the layout is inflated, so the surface is laid out
        // at full-screen size.
        setContentView(R.layout.main);

        SurfaceView surface = findSurface();
        final DrawingApplication app = DrawingApplication.getInstance();
        mEnvironment = app.getMainEnvironment();
        // The shared main environment is bound to this activity's surface; onRestoreInstanceState
        // may later swap in a cached environment.
        mEnvironment.setSurface(surface);

        // Register to be notified when the surface is ready, so the canvas
        // dimensions get stored in the application
        mEnvironment.getDrawer().registerOnSurfaceReadyListener(new Drawer.OnSurfaceReadyListener() {

            @Override
            public void onReady(int format, int width, int height) {
                // Each time the surface reports ready, its size is stored in the application, so a
                // surface resize overwrites the stored values.
                app.setCanvasWidth(width);
                app.setCanvasHeight(height);
            }
        });

        mMenuManager = new MenuDelegate(this);

        // Make sure were not going to see action bar title / icon
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        buildAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer is null-checked before each lifecycle call; the environment itself is assumed
        // to be set by onCreate.
        if (getEnvironment().getDrawer() != null) {
            getEnvironment().getDrawer().resume();
        }
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onStop() {
        if (getEnvironment().getDrawer() != null) {
            getEnvironment().getDrawer().stop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (getEnvironment().getDrawer() != null) {
            getEnvironment().getDrawer().pause();
        }
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    protected void onDestroy() {
        // A canvas still loading is dropped with this activity: its progress dialog goes now,
        // before the window does, and the canvas is not built on the dead activity's surface.
        if (mReloadTask != null) {
            // cancel(false) lets a running background load finish, but onPostExecute is then
            // skipped, so no environment is started.
            mReloadTask.cancel(false);
            // The null check inside onCancelled makes a later framework call to onCancelled, after
            // the background work ends, do nothing more.
            mReloadTask.onCancelled();
        }
        if (mAdView != null)
            mAdView.destroy();
        trackStop();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mEnvironment != null) {
            // Saved before returning: onStop, which comes next, frees the bitmap.
            StateCache.saveState(mEnvironment);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the cache holds no state, the environment taken in onCreate stays in use.
        Environment env = StateCache.loadState(this, findSurface());

        if (env != null) {
            env.setSurface(findSurface());
            mEnvironment = env;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
    }

    @Override
    public void onBackPressed() {

        // With onlyIfDrawn set to true, an empty canvas quits at once without a dialog.
        confirmClearoutWithSave(getResources().getString(R.string.quit),
                getResources().getString(R.string.really_quit), true, new QuitInterface() {

                    @Override
                    public void onConfirm() {
                        StateCache.invalidate();
                        finish();
                    }

                    public void onCancel() {
                    }
                });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the volume keys stops the system from changing the volume; any other
        // key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                undo();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                redo();
                break;
            case KeyEvent.KEYCODE_CAMERA:
                Log.e(TAG, "Not implemented yet :(");
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The up events of the volume keys are consumed too, matching onKeyDown, so they never
        // reach the default handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }


    /*******************
     * Menus ******************************
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return mMenuManager.buildMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mMenuManager.optionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMenuManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get us a surface
     *
     * @return the canvas surface view
     */
    private SurfaceView findSurface() {
        return (SurfaceView) findViewById(R.id.canvas_surface);
    }


    public void loadNew(int width, int height, int bgColor) {
        loadNew(width, height, bgColor, null);
    }

    /**
     * Undo last action
     */
    protected void undo() {
        // undo returns false when there is nothing left to undo, and only then is the warning
        // shown.
        if (!getDrawer().undo())
            ToastManager
                    .showWarning(this, getResources().getString(R.string.error_no_more_undo));
    }

    /**
     * Redo last action
     */
    protected void redo() {
        if (!getDrawer().redo())
            ToastManager
                    .showWarning(this, getResources().getString(R.string.error_no_more_redo));
    }


    /**
     * Create a new environment
     *
     * @param width
     * @param height
     * @param bgColor
     * @param bitmapPath path of the bitmap to load, or null for none
     */
    public void loadNew(int width, int height, int bgColor, String bitmapPath) {
        // the environment
        mReloadTask = new ReloadEnvironmentTask(width, height, bgColor);
        // The bitmap path is the task's single parameter; the size and colour travel in the task's
        // fields.
        mReloadTask.execute(bitmapPath);
    }

    public void addNewCanvasListener(NewCanvasListener listener) {
        mNewCanvasListeners.add(listener);
    }

    protected void enableStrictMode() {
    }

    /**
     * The ad view is built in code and added to the adContainer layout. Its listener fades it in
     * once an ad loads.
     */
    private void buildAds() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adContainer);
        mAdView = new AdView(this);
        mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layout.addView(mAdView);
        mAdView.setAdListener(new AdListener());
        mAdView.loadAd(Ads.getRequest());
    }

    private void trackStart() {
        mTracker = Tracker.getInstance(this);
        mTracker.trackPageView(ANALYTICS_PAGE);
    }

    private void trackStop() {
        mTracker.stopSession();
    }

    public Drawer getDrawer() {
        return getEnvironment().getDrawer();
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * Only the dialog is shown; both answers lead to no-op callbacks.
     */
    protected void confirmClearoutWithSave(String title, String message, boolean onlyIfDrawn) {
        confirmClearoutWithSave(title, message, onlyIfDrawn, new QuitInterface() {

            public void onCancel() {
            }

            public void onConfirm() {
            }
        });
    }

    protected void confirmClearoutWithSave(String title, String message, boolean onlyIfDrawn,
                                           final QuitInterface callback) {
        // The dialog is skipped only when onlyIfDrawn is true and the environment is empty; in
        // that case onConfirm runs straight away.
        if (!onlyIfDrawn || !mEnvironment.isEmpty()) {
            final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
            confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
            confirmDialog.setTitle(title);
            confirmDialog.setMessage(message);
            confirmDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callback.onConfirm();
                }
            });
            // Only the two buttons are wired, so dismissing the dialog with the back key calls
            // neither callback.
            confirmDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callback.onCancel();
                    dialog.cancel();
                }
            });
            confirmDialog.show();
        } else {
            callback.onConfirm();
        }

    }

    /**
     * Interface for implementing in order to be called when a new canvas
     * has been set up.
     */
    public interface NewCanvasListener {

        /**
         * Called on the UI thread after the new environment has started; bitmap is null when
         * loadNew was given no path.
         */
        public void ready(int width, int height, Bitmap bitmap);
    }

    /**
     * Our ad listener
     */
    private class AdListener extends Ads {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // mHasFocus comes from onWindowFocusChanged, so an ad that loads while the window
            // lacks focus is shown without the fade.
            if (mAdView != null && mHasFocus) {
                AlphaAnimation anim = new AlphaAnimation(0.0f, Config.ADMOB_VIEW_ALPHA);
                // Fill-after keeps the view at the final alpha once the 2500 ms animation ends,
                // instead of snapping back.
                anim.setFillAfter(true);
                anim.setDuration(2500);
                mAdView.startAnimation(anim);
            }
        }
    }

    /**
     * Just setup the new environment
     */
    private class ReloadEnvironmentTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Canvas size and background colour, fixed at construction and used after the load to
         * start the environment and notify listeners.
         */
        private final int mWidth;
        private final int mHeight;
        private final int mBgColor;
        /**
         * Shown in onPreExecute and cleared to null by whichever of onPostExecute or onCancelled
         * runs first.
         */
        private Dialog mProgressDialog;

        public ReloadEnvironmentTask(int width, int height, int bgColor) {
            mWidth = width;
            mHeight = height;
            mBgColor = bgColor;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        /**
         * The progress dialog is dismissed before the environment is rebuilt, then listeners are
         * told the new size and bitmap.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            getEnvironment().startNewEnvironment(findSurface(), mWidth, mHeight, mBgColor, result);
            for (NewCanvasListener listener : mNewCanvasListeners) {
                listener.ready(mWidth, mHeight, result);
            }
        }

        /**
         * A new task starts with no dialog, so the dismiss branch runs only if this task's dialog
         * is still open. The dialog is indeterminate.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = ProgressDialog.show(DrauActivity.this, "",
                    getResources().getString(R.string.loading_image_wait), true);

        }

        /**
         * Runs off the UI thread. A null path skips loading and yields a null bitmap, which
         * onPostExecute passes on to startNewEnvironment and the listeners.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // Just load the bitmap here
            return params[0] == null ? null : Bitmaps
                    .loadBitmap(params[0], mWidth, mHeight, true);
        }
    }

    /**
     * Callback for confirmClearoutWithSave: onConfirm runs on the positive button or when no
     * dialog is needed, and onCancel runs on the negative button.
     */
    public interface QuitInterface {

        void onConfirm();

        void onCancel();
    }

}
