/*
 * Shows a dialog for picking a drawing brush from a grid and a size from 1 to 100, with a live
 * preview stroke drawn on its own surface. Brush, size, colour and background are copied from the
 * caller's environment when the dialog is built. The preview runs in a separate environment, and
 * the choice reaches the caller only through the listener on OK. Every change of grid item,
 * seekbar progress or surface size rebuilds the whole preview stroke. The preview's drawer is
 * stopped and dropped on pause, then taken back and resumed on resume, so redraws happen only
 * while the dialog is active.
 */
package com.quavaren.drau.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.brushes.BrushFactory;
import com.quavaren.drau.drawer.brushes.BrushFactory.TYPE;
import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.utils.Tracker;

public class BrushSelectionDialog extends DialogFragment implements
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener, SurfaceHolder.Callback {

    /**
     * Called when OK is pressed, with the checked grid brush and a size from 1 to 100.
     */
    public interface BrushSelectionListener {
        public void onBrushSelected(TYPE brush, int size);
    }

    @SuppressWarnings("unused")
    private static final String TAG = BrushSelectionDialog.class.getSimpleName();

    /**
     * Null while the dialog is paused or after onClick; preview rebuilds then still update the
     * environment but skip the redraw.
     */
    private Drawer mDrawer = null;
    private Environment mEnvironment = null;

    private final BrushSelectionListener mBrushListener;

    /**
     * Grid positions index this array: the adapter draws item n from entry n, and getBrush maps
     * the checked position back through it.
     */
    private final TYPE[] STROKE_ENUM = BrushFactory.DRAWABLE_BRUSHES;

    private SeekBar mSeekbar;
    private GridView mBrushList;
    private TextView mSeektxt;
    private View mDialogView;

    private LayoutInflater mInflater;

    /**
     * Snapshot taken at construction. Every preview rebuild reapplies the two colours, and
     * initDefaultValues uses the brush and size to preset the controls.
     */
    private final TYPE mInitialBrush;
    private final int mInitialBrushSize;
    private final int mInitialColor;
    private final int mInitialBackgroundColor;

    public BrushSelectionDialog(Context context, Environment currentEnvironment, BrushSelectionListener brushListener) {
        super();
        mBrushListener = brushListener;
        mInitialBrush = currentEnvironment.getBrush();
        mInitialBrushSize = currentEnvironment.getBrushSize();
        mInitialColor = currentEnvironment.getColor();
        mInitialBackgroundColor = currentEnvironment.getBackgroundColor();
    }

    /**
     * For the fragment manager, which rebuilds a shown dialog after a rotation. The listener does
     * not come back with it, so onCreate closes the rebuilt dialog.
     */
    public BrushSelectionDialog() {
        super();
        mBrushListener = null;
        mInitialBrush = null;
        mInitialBrushSize = 1;
        mInitialColor = 0;
        mInitialBackgroundColor = 0;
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

        mInflater = inflater;
        mDialogView = mInflater.inflate(R.layout.dialog_brush, null);

        mBrushList = (GridView) mDialogView.findViewById(R.id.brush_list);
        mBrushList.setOnItemClickListener(this);

        mSeekbar = (SeekBar) mDialogView.findViewById(R.id.seekbar);
        mSeektxt = (TextView) mDialogView.findViewById(R.id.txt_seekval);

        Button btnOk = (Button) mDialogView.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) mDialogView.findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker tracker = Tracker.getInstance(getActivity());
                // Brush and size are read from the widgets at click time, not from the snapshot.
                tracker.trackEvent("Brush Selection", "Brush type", getBrush().toString(), getBrushSize());
                mBrushListener.onBrushSelected(getBrush(), getBrushSize());
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Order matters: the grid and seekbar are wired before the preview environment exists, and
        // initDefaultValues runs last so any progress callback it fires can read a checked brush
        // and reach the environment.
        setupBrushList();

        setupBrushSize();

        final SurfaceView surface = (SurfaceView) mDialogView.findViewById(R.id.brush_preview);
        if (surface != null) {
            // Keeps the preview surface drawn above the dialog window instead of behind it.
            surface.setZOrderOnTop(true);
            surface.getHolder().addCallback(this);
            mEnvironment = new Environment(surface, true);
            mEnvironment.setBackgroundColor(mInitialBackgroundColor);
            mEnvironment.setColor(mInitialColor);
            mDrawer = mEnvironment.getDrawer();
        }

        initDefaultValues();

        getDialog().setTitle(getResources().getString(R.string.select_brush));

        return mDialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the drawer first, then redraws the preview with the current brush and size.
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

    /**
     * Stops and drops the preview drawer in the same way as onPause.
     */
    public void onClick(DialogInterface dialogInterface, int i) {

        if (mDrawer != null) {
            mDrawer.stop();
            mDrawer = null;
        }
    }

    private void setupBrushList() {

        // Single choice mode makes checking one cell uncheck the previous one, and lets
        // getCheckedItemPosition report the selection.
        mBrushList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        mBrushList.setAdapter(new ArrayAdapter<TYPE>(getActivity(), R.layout.list_item_text_with_radio, STROKE_ENUM) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    // Cells are inflated once and then reused by the grid; each call only rebinds
                    // the check mark and the icon.
                    convertView = mInflater.inflate(R.layout.list_item_text_with_radio, parent, false);
                }

                CheckedTextView tv = (CheckedTextView) convertView.findViewById(R.id.text);
                ImageView icon = (ImageView) convertView.findViewById(R.id.preview);

                Drawable brushIcon = getIcon(position);

                tv.setChecked(mBrushList.isItemChecked(position));
                // Text is cleared, so each cell shows the brush icon alone.
                tv.setText("");
                icon.setImageDrawable(brushIcon);

                return convertView;
            }
        });
    }

    private void setupBrushSize() {
        //range of brush size goes from 1 to 100
        mSeekbar.setMax(99);
        mSeekbar.setOnSeekBarChangeListener(this);
    }


    //TODO: ugly, change this to onCreate
    private void initDefaultValues() {

        // A brush outside the grid, such as the eraser's when a rotation ended its mode, starts
        // at the first one.
        mBrushList.setItemChecked(0, true);
        // When the initial brush is in the grid, it replaces item 0 as the checked one and becomes
        // the grid's selection; otherwise item 0 stays checked.
        for (int pos = 0; pos < STROKE_ENUM.length; pos += 1) {
            if (STROKE_ENUM[pos] == mInitialBrush) {
                mBrushList.setItemChecked(pos, true);
                mBrushList.setSelection(pos);
                break;
            }
        }

        // Progress is size minus one: size 1 sets 0 and size 100 sets 99. SeekBar clamps any value
        // outside 0 to 99.
        mSeekbar.setProgress(mInitialBrushSize - 1);
        setTextIndicator(mInitialBrushSize - 1);

    }

    private String getDescription(int position) {
        // Looks up the brush's description text through its string resource id.
        final TYPE brush = STROKE_ENUM[position];
        return getResources().getString(BrushFactory.getDescription(brush));
    }

    private Drawable getIcon(int position) {
        final TYPE brush = STROKE_ENUM[position];
        return getResources().getDrawable(BrushFactory.getDrawable(brush));
    }

    /**
     * Fires for user drags and for setProgress calls alike, so the label and the preview follow
     * both.
     */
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        rebuildBrushPreview();
        // Rebinds the cells, since getView sets each radio mark from the grid's check state.
        mBrushList.invalidateViews();
    }

    private void setTextIndicator(int value) {
        // Progress 9 shows as "10pt".
        mSeektxt.setText((value + 1) + "pt");
    }

    public int getBrushSize() {
        // Maps progress 0 to 99 onto sizes 1 to 100.
        return mSeekbar.getProgress() + 1;
    }

    public BrushFactory.TYPE getBrush() {
        // This is -1 when nothing is checked, and indexing with it would throw; initDefaultValues
        // checks item 0 first so that a position is set.
        final int position = mBrushList.getCheckedItemPosition();
        return STROKE_ENUM[position];
    }

    private void rebuildBrushPreview() {
        // The size is read from the environment's own drawer, not from mDrawer, so it is still
        // available while paused.
        if (mEnvironment != null)
            rebuildBrushPreview(mEnvironment.getDrawer().getSurfaceWidth(), mEnvironment.getDrawer().getSurfaceHeight());
    }

    private void rebuildBrushPreview(int sfWidth, int sfHeight) {
        if (mEnvironment != null) {
            // The step between preview points grows slowly with size: size 1 gives 20 because ln 1
            // is 0, and size 100 gives 20 × (1 + 4.605 / 5) = 38.4, cut to 38.
            final int amplitude = (int) (20 * (1 + Math.log(getBrushSize()) / 5));
            // The environment is rebuilt from scratch on each call, then given the snapshot
            // colours and the currently chosen brush and size.
            mEnvironment.reset();
            mEnvironment.setColor(mInitialColor);
            mEnvironment.setBackgroundColor(mInitialBackgroundColor);
            mEnvironment.setBrush(getBrush());
            mEnvironment.setBrushSize(getBrushSize());
            Stroke stroke = mEnvironment.buildStroke();
            stroke.setFiltering(false);
            // One point per four pixels of width, with x stepping by amplitude: width 400 at size
            // 1 gives 100 points from x 0 to 1980. The sine of i × 5 radians times 15 is truncated
            // toward zero, so y wavers between 60 and 90 around 75.
            for (int i = 0; i < sfWidth / 4; i += 1) {
                stroke.addPoint(amplitude * i, (int) (15 * Math.sin(i * 5)) + 75, 1.0f);
            }
            // get(0) is the combined brush, which the reset put before the preview stroke.
            mEnvironment.addStroke(stroke, true);
            mEnvironment.getStrokes().get(0).setSize(getBrushSize());
            // With no drawer, while paused, the stroke is built but the surface is not redrawn
            // until onResume.
            if (mDrawer != null) mDrawer.invalidate();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Uses the size the callback reports, so the first preview appears once the surface has
        // dimensions.
        rebuildBrushPreview(width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
