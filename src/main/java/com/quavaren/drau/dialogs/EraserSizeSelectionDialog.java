/*
 * Shows a dialog for choosing the eraser size from 1 to 100, with a preview stroke on its own
 * surface. Only the size is copied from the caller's environment. The preview is always a plain
 * brush stroke in black on white, drawn in a separate environment and rebuilt on each change of
 * progress or surface size. On OK the chosen size goes to the listener. The preview's drawer is
 * stopped and dropped on pause, then taken back and resumed on resume.
 */
package com.quavaren.drau.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.brushes.BrushFactory;
import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.utils.Tracker;

public class EraserSizeSelectionDialog extends DialogFragment implements
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    public interface EraserSelectionListener {
        /**
         * Called when OK is pressed, with a size from 1 to 100.
         */
        public void onSelected(int size);
    }

    @SuppressWarnings("unused")
    private static final String TAG = EraserSizeSelectionDialog.class.getSimpleName();

    private Drawer mDrawer = null;
    private Environment mEnvironment = null;

    private final EraserSelectionListener mBrushListener;

    private SeekBar mSeekbar;
    private TextView mSeektxt;

    private final int mInitialBrushSize;

    public EraserSizeSelectionDialog(Context context, Environment currentEnvironment, EraserSelectionListener brushListener) {
        super();
        mBrushListener = brushListener;
        // Only the size is taken from the caller's environment; the colours and the brush are
        // fixed for the preview.
        mInitialBrushSize = currentEnvironment.getBrushSize();
    }

    /**
     * For the fragment manager, which rebuilds a shown dialog after a rotation. The listener does
     * not come back with it, so onCreate closes the rebuilt dialog.
     */
    public EraserSizeSelectionDialog() {
        super();
        mBrushListener = null;
        mInitialBrushSize = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBrushListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View dialogView = inflater.inflate(R.layout.dialog_eraser, null);

        mSeekbar = (SeekBar) dialogView.findViewById(R.id.seekbar);
        mSeektxt = (TextView) dialogView.findViewById(R.id.txt_seekval);

        Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker tracker = Tracker.getInstance(getActivity());
                // The tracked label is always the plain brush, because getBrush returns it for the
                // eraser too.
                tracker.trackEvent("Eraser", "Size changer", getBrush().toString(), getSize());
                mBrushListener.onSelected(getSize());
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The seekbar is wired first and initDefaultValues runs after the environment exists, so
        // any progress callback it fires can rebuild the preview.
        setupBrushSize();

        final SurfaceView surface = (SurfaceView) dialogView.findViewById(R.id.brush_preview);
        if (surface != null) {
            surface.setZOrderOnTop(true);
            surface.getHolder().addCallback(this);
            mEnvironment = new Environment(surface, true);
            // Black on white is fixed here and reapplied on every rebuild.
            mEnvironment.setBackgroundColor(Color.WHITE);
            mEnvironment.setColor(Color.BLACK);
            mDrawer = mEnvironment.getDrawer();
        }

        initDefaultValues();

        getDialog().setTitle(getResources().getString(R.string.change_size));

        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause dropped the drawer, so it is taken back from the preview's environment.
        if (mEnvironment != null) mDrawer = mEnvironment.getDrawer();
        if (mDrawer != null) mDrawer.resume();
        rebuildBrushPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDrawer != null) {
            mDrawer.stop();
            // Dropped so that later rebuilds skip the invalidate call, until onResume.
            mDrawer = null;
        }
    }

    private void setupBrushSize() {
        //range of brush size goes from 1 to 100
        mSeekbar.setMax(99);
        mSeekbar.setOnSeekBarChangeListener(this);
    }

    //TODO: ugly, change this to onCreate
    private void initDefaultValues() {
        // Progress is size minus one, and SeekBar clamps any value outside 0 to 99.
        mSeekbar.setProgress(mInitialBrushSize - 1);
        setTextIndicator(mInitialBrushSize - 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setTextIndicator(progress);
        rebuildBrushPreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //NO OP
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //NO OP
    }

    private void setTextIndicator(int value) {
        // Progress 0 shows as "1pt".
        mSeektxt.setText((value + 1) + "pt");
    }

    public int getSize() {
        // Maps progress 0 to 99 onto sizes 1 to 100.
        return mSeekbar.getProgress() + 1;
    }

    public BrushFactory.TYPE getBrush() {
        // The preview and the tracking always use the plain brush shape.
        return BrushFactory.TYPE.PLAIN_BRUSH;
    }

    private void rebuildBrushPreview() {
        // The size comes from the environment's own drawer, which stays reachable while mDrawer is
        // null.
        if (mEnvironment != null)
            rebuildBrushPreview(mEnvironment.getDrawer().getSurfaceWidth(), mEnvironment.getDrawer().getSurfaceHeight());
    }

    private void rebuildBrushPreview(int sfWidth, int sfHeight) {
        if (mEnvironment != null) {
            // Point spacing: size 1 gives 20 because ln 1 is 0, and size 50 gives 20 × (1 + 3.912
            // / 5) = 35.6, cut to 35.
            final int amplitude = (int) (20 * (1 + Math.log(getSize()) / 5));
            mEnvironment.reset();
            mEnvironment.setColor(Color.BLACK);
            mEnvironment.setBackgroundColor(Color.WHITE);
            mEnvironment.setBrush(getBrush());
            mEnvironment.setBrushSize(getSize());
            Stroke stroke = mEnvironment.buildStroke();
            stroke.setFiltering(false);
            // Width / 4 points at x = amplitude × i, with y truncated to between 60 and 90; width
            // 200 at size 1 gives 50 points up to x 980.
            for (int i = 0; i < sfWidth / 4; i += 1) {
                stroke.addPoint(amplitude * i, (int) (15 * Math.sin(i * 5)) + 75, 1.0f);
            }
            // get(0) is the combined brush, which the reset put before the preview stroke.
            mEnvironment.addStroke(stroke, true);
            mEnvironment.getStrokes().get(0).setSize(getSize());
            // Skipped while paused; the stroke stays built until onResume redraws it.
            if (mDrawer != null) mDrawer.invalidate();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Rebuilds with the reported surface size, so the first preview appears once the surface
        // has been measured.
        rebuildBrushPreview(width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
