/*
 * Turns action-bar menu taps into drawing actions for the main activity. buildMenu attaches an
 * Intent holding a request code to each item, and optionsItemSelected reads that code back to open
 * a dialog, start an action mode, launch another activity or run a background save or share. Codes
 * passed to startActivityForResult come back through handleActivityResult. That method either
 * resizes and opens a new canvas, or resolves a picked image to a file path before the import mode
 * starts. Each action mode sets a drawer effect or brush when it is created and resets it when it
 * is destroyed.
 */
package com.quavaren.drau.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quavaren.drau.Config;
import com.quavaren.drau.DrawingApplication;
import com.quavaren.drau.R;
import com.quavaren.drau.activities.DrauIntent;
import com.quavaren.drau.activities.IntroActivity;
import com.quavaren.drau.activities.NewCanvasActivity;
import com.quavaren.drau.dialogs.BrushSelectionDialog;
import com.quavaren.drau.dialogs.EraserSizeSelectionDialog;
import com.quavaren.drau.dialogs.colorpicker.ColorPickerDialog;
import com.quavaren.drau.drawer.DrawerInputListener;
import com.quavaren.drau.drawer.brushes.BrushFactory;
import com.quavaren.drau.drawer.effects.EffectManager;
import com.quavaren.drau.drawer.effects.MirrorEffect;
import com.quavaren.drau.storage.Storage;
import com.quavaren.drau.storage.StoreResult;
import com.quavaren.drau.ui.ToastManager;
import com.quavaren.drau.utils.Application;

import java.util.HashMap;
import java.util.Map;

public class MenuDelegate {
	
	// Intent identifiers
	protected static final int REQ_SELECT_BRUSH = 1;
	protected static final int REQ_SELECT_COLOR = 2;
	protected static final int REQ_ZOOM_SCROLL = 3;
	protected static final int REQ_SAVE = 4;
	protected static final int REQ_EFFECTS_MIRROR = 5;
	protected static final int REQ_EFFECTS_COLORIZE = 6;
	protected static final int REQ_EFFECTS_HSV = 7;
	protected static final int REQ_EFFECTS_BW = 8;
	/**
	 * REQ_IMPORT_PICTURE and REQ_NEW_CANVAS are also used as startActivityForResult request codes,
	 * so handleActivityResult matches results against these same values.
	 */
	protected static final int REQ_IMPORT_PICTURE = 9;
	protected static final int REQ_NEW_CANVAS = 11;
	protected static final int REQ_SHARE = 12;
	protected static final int REQ_TUTORIAL = 13;
	protected static final int REQ_UNDO = 14;
	protected static final int REQ_REDO = 15;
	protected static final int REQ_ERASER = 16;

	private final String TAG = "DrauActivity";
	private DrauActivity mDrau;
	
	public MenuDelegate(DrauActivity drau) {
		mDrau = drau;
	}
	
	/**
	 * Inflates the action bar and gives each listed item an Intent carrying its request code under
	 * DrauIntent.REQUEST_ACTION. The map only pairs items with codes, so the order in which it is
	 * iterated does not matter. Always returns true.
	 */
	public boolean buildMenu(final Menu menu) {
		final MenuInflater menuInflater = mDrau.getMenuInflater();
		menuInflater.inflate(R.menu.actionbar, menu);

		final MenuItem brushesItem = menu.findItem(R.id.ab_brush);
		final MenuItem colorItem = menu.findItem(R.id.ab_color);
		final MenuItem zoomItem = menu.findItem(R.id.ab_zoom_scroll);
		final MenuItem colorizeItem = menu.findItem(R.id.ab_effects_colorize);
		final MenuItem hsvItem = menu.findItem(R.id.ab_effects_hsv);
		final MenuItem bwItem = menu.findItem(R.id.ab_effects_blackandwhite);
		final MenuItem mirrorItem = menu.findItem(R.id.ab_mirror_input);
		final MenuItem newCanvasItem = menu.findItem(R.id.ab_new_canvas);
		final MenuItem saveItem = menu.findItem(R.id.ab_save);
		final MenuItem shareItem = menu.findItem(R.id.ab_share);
		final MenuItem importPicItem = menu.findItem(R.id.ab_import_picture);
		final MenuItem tutorialItem = menu.findItem(R.id.ab_tutorial);
		final MenuItem undoItem = menu.findItem(R.id.ab_undo);
		final MenuItem redoItem = menu.findItem(R.id.ab_redo);
		final MenuItem eraserItem = menu.findItem(R.id.ab_eraser);

		Map<MenuItem, Integer> itemToActionMap = new HashMap<MenuItem, Integer>();
		itemToActionMap.put(brushesItem, REQ_SELECT_BRUSH);
		itemToActionMap.put(colorItem, REQ_SELECT_COLOR);
		itemToActionMap.put(zoomItem, REQ_ZOOM_SCROLL);
		itemToActionMap.put(colorizeItem, REQ_EFFECTS_COLORIZE);
		itemToActionMap.put(hsvItem, REQ_EFFECTS_HSV);
		itemToActionMap.put(bwItem, REQ_EFFECTS_BW);
		itemToActionMap.put(mirrorItem, REQ_EFFECTS_MIRROR);
		itemToActionMap.put(importPicItem, REQ_IMPORT_PICTURE);
		itemToActionMap.put(newCanvasItem, REQ_NEW_CANVAS);
		itemToActionMap.put(saveItem, REQ_SAVE);
		itemToActionMap.put(shareItem, REQ_SHARE);
		itemToActionMap.put(tutorialItem, REQ_TUTORIAL);
		itemToActionMap.put(undoItem, REQ_UNDO);
		itemToActionMap.put(redoItem, REQ_REDO);
		itemToActionMap.put(eraserItem, REQ_ERASER);


		for (Map.Entry<MenuItem, Integer> entry : itemToActionMap.entrySet()) {
			final Intent intent = new Intent();
			intent.putExtra(DrauIntent.REQUEST_ACTION, entry.getValue());
			entry.getKey().setIntent(intent);
		}

		return true;
	}

	/**
	 * Returns false for an item with no Intent or no request code. Otherwise it dispatches on the
	 * code and returns true unless the code is unknown.
	 */
	public boolean optionsItemSelected(MenuItem item) {

		boolean handled = true;

		// Retrieve the action to perform (data is attached to intent)
		final Intent origIntent = item.getIntent();

		if (origIntent == null
				|| !origIntent
						.hasExtra(DrauIntent.REQUEST_ACTION)) {
			return false;
		}

		final int action = origIntent.getExtras().getInt(
				DrauIntent.REQUEST_ACTION);

		switch (action) {

		// no action
		default:
		// Any code not listed below, including -1, ends up here; it is logged and reported as not
		// handled.
		case -1:
			Log.e(TAG, "Unknown action requested");
			handled = false;
			break;

		// select brush
		case REQ_SELECT_BRUSH:
			actionSelectBrush();
			break;

		// select color
		case REQ_SELECT_COLOR:
			actionSelectColor();
			break;

		// zoom & scroll
		case REQ_ZOOM_SCROLL:
			// Like the other inner modes, ZoomScrollActionMode uses this delegate's activity
			// reference, and its destroy callback undoes what its create callback set.
			mDrau.startSupportActionMode(new ZoomScrollActionMode());
			break;

		case REQ_SAVE:
			// The bitmap is stored in the background, and SaveCanvas reports the outcome in a
			// toast.
			new SaveCanvas().execute(mDrau.getDrawer().getBitmap());

			break;

		case REQ_EFFECTS_MIRROR:
			mDrau.startSupportActionMode(new MirrorEffectActionMode());
			break;

		case REQ_EFFECTS_COLORIZE:
			mDrau.startSupportActionMode(new ColorizeActionMode(mDrau));
			break;

		case REQ_EFFECTS_HSV:
			mDrau.startSupportActionMode(new HSVActionMode(mDrau));
			break;

		case REQ_EFFECTS_BW:
			mDrau.startSupportActionMode(new BWActionMode(mDrau));
			break;

			// Open file select dialog
		case REQ_IMPORT_PICTURE:
			// Asks an app that handles ACTION_GET_CONTENT for any image type. The picked URI comes
			// back through handleActivityResult under REQ_IMPORT_PICTURE.
			final Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			mDrau.startActivityForResult(Intent.createChooser(intent,
					mDrau.getResources().getString(R.string.select_picture)),
					REQ_IMPORT_PICTURE);
			break;

		case REQ_NEW_CANVAS:
			// Sends both the current bitmap size and the surface size to the new-canvas screen.
			// Its reply is handled in actionNewCanvas.
			final Intent newCanvasIntent = new Intent(mDrau,
					NewCanvasActivity.class);

			// Pass on information about the previous canvas
			newCanvasIntent.putExtra(NewCanvasActivity.START_WIDTH, mDrau
					.getDrawer().getBitmapWidth());
			newCanvasIntent.putExtra(NewCanvasActivity.START_HEIGHT, mDrau
					.getDrawer().getBitmapHeight());

			newCanvasIntent.putExtra(NewCanvasActivity.SRF_WIDTH, mDrau.getDrawer().getSurfaceWidth());
			newCanvasIntent.putExtra(NewCanvasActivity.SRF_HEIGHT, mDrau.getDrawer().getSurfaceHeight());

			// Launch the second activity
			mDrau.startActivityForResult(newCanvasIntent,
					REQ_NEW_CANVAS);

			break;

		case REQ_SHARE:
			new ShareCanvas().execute(mDrau.getDrawer().getBitmap());
			break;

		case REQ_TUTORIAL:
			Intent tutorialIntent = new Intent(mDrau, IntroActivity.class);
			tutorialIntent.putExtra(IntroActivity.FORCE_START, true);
			mDrau.startActivity(tutorialIntent);
			break;

		case REQ_UNDO:
			mDrau.undo();
			break;

		case REQ_REDO:
			mDrau.redo();
			break;

		case REQ_ERASER:
			// EraserActionMode swaps in the eraser brush and restores the previous brush and size
			// when the mode ends.
			mDrau.startSupportActionMode(new EraserActionMode());
			break;
		}
		
		return handled;
	}
	
	/**
	 * Results other than RESULT_OK, such as a cancelled picker, are ignored without any message.
	 * An OK result with an unexpected request code is only logged.
	 */
	public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_NEW_CANVAS:
				actionNewCanvas(data);
				break;
			case REQ_IMPORT_PICTURE:
				actionImportPicture(data);
				break;
			default:
				Log.e(TAG, "Invalid activity result");
			}
		}
	}
	
	// ###########################
	// # Pre-programmed actions  #
	// ###########################
	private void actionSelectBrush() {

		// Configure brush dialog
		final BrushSelectionDialog.BrushSelectionListener listener = new BrushSelectionDialog.BrushSelectionListener() {
			@Override
			public void onBrushSelected(final BrushFactory.TYPE brushType, final int newSize) {
				mDrau.getEnvironment().setBrush(brushType);
				mDrau.getEnvironment().setBrushSize(newSize);
			}
		};

		// Launch the "select brush" dialog
		final BrushSelectionDialog brushSelDialog = new BrushSelectionDialog(
				mDrau, mDrau.getEnvironment(), listener);
		final FragmentManager fm = mDrau.getSupportFragmentManager();

		// Show dialog prompt
		brushSelDialog.show(fm, mDrau.getResources().getString(
				R.string.select_brush));
	}
	private void actionSelectColor() {
		final ColorPickerDialog.ColorChangedListener listener = new ColorPickerDialog.ColorChangedListener() {

			@Override
			public void onColorChanged(final int color, final int alpha) {
				mDrau.getEnvironment().setColor(color);
				mDrau.getEnvironment().setAlpha(alpha);
			}
		};

		// The dialog starts from the environment's current color and alpha, and its listener
		// writes both values back together.
		final ColorPickerDialog colorSelDialog = new ColorPickerDialog(mDrau,
				mDrau.getEnvironment().getColor(), mDrau.getEnvironment().getAlpha(),
				mDrau.getDrawer(), listener);
		colorSelDialog.setAlphaSliderVisible(true);

		final FragmentManager fm = mDrau.getSupportFragmentManager();

		colorSelDialog.show(fm, mDrau.getResources().getString(R.string.select_color));
	}

	/**
	 * Reads the requested size and background color from the new-canvas result and caps the size
	 * at twice the drawing surface. It then opens either a blank canvas or one built from the
	 * chosen bitmap path.
	 */
	private void actionNewCanvas(final Intent data) {

		final Bundle res = data.getExtras();

		int bmpWidth = res.getInt(NewCanvasActivity.RES_WIDTH);
		int bmpHeight = res.getInt(NewCanvasActivity.RES_HEIGHT);
		final int bgColor = res.getInt(NewCanvasActivity.RES_BG_COLOR);

		// Surface size: use the current canvas size
		final DrawingApplication application = DrawingApplication.getInstance();
		int surfaceWidth = application.getCanvasWidth();
		int surfaceHeight = application.getCanvasHeight();

		// sanity check
		if (surfaceWidth == 0 || surfaceHeight == 0) {
			Log.e(TAG,
					"Surface possibly not ready (width or height is 0), revert to screen size");
			surfaceWidth = Application.getDisplayWidth(mDrau);
			surfaceHeight = Application.getDisplayHeight(mDrau);
		}

		// sanity check
		if (surfaceWidth == 0 || surfaceHeight == 0) {
			// If the display size is also zero, no cap is applied and the requested bitmap size is
			// used unchanged.
			Log.e(TAG,
					"Surface possibly not ready (width or height is 0), revert to bitmap size");
		} else {
			// Limit the bitmap size (*2 on surface size since it
			// can be zoomed)
			surfaceWidth *= 2;
			surfaceHeight *= 2;
			// coeff is the short side divided by the long side, so each pass shrinks both sides by
			// the same factor and keeps the aspect ratio. Example with a 1080x1920 surface (capped
			// at 2160x3840) and a 4000x3000 request: coeff is 0.75, giving 3000x2250, then
			// 2250x1688, then 1688x1266, which fits and ends the loop.
			final float coeff = ((float) Math.min(bmpWidth, bmpHeight))
					/ Math.max(bmpWidth, bmpHeight);
			while (bmpWidth > surfaceWidth || bmpHeight > surfaceHeight) {
				// Reduce the bitmap for the same ratio
				final int newWidth = Math.round(bmpWidth * coeff);
				final int newHeight = Math.round(bmpHeight * coeff);
				// A square request gives coeff 1, so a pass changes nothing, and without this
				// branch the loop would never end. Example: 5000x5000 against a 2160x3840 cap is
				// scaled by min(0.432, 0.768), giving 2160x2160.
				if (newWidth == bmpWidth && newHeight == bmpHeight) {
					// The ratio can't shrink the bitmap, scale it to fit directly
					final float fit = Math.min((float) surfaceWidth / bmpWidth,
							(float) surfaceHeight / bmpHeight);
					bmpWidth = Math.round(bmpWidth * fit);
					bmpHeight = Math.round(bmpHeight * fit);
					break;
				}
				bmpWidth = newWidth;
				bmpHeight = newHeight;
			}
		}

		// If there is a bitmap, load it here
		if (res.getBoolean(NewCanvasActivity.RES_HAS_BITMAP)) {

			final String bitmapPath = res
					.getString(NewCanvasActivity.RES_BITMAP_PATH);
			mDrau.loadNew(bmpWidth, bmpHeight, bgColor,
					bitmapPath);
		} else {
			// No bitmap, just an empty canvas
			mDrau.loadNew(bmpWidth, bmpHeight, bgColor);
		}
	}

	private void actionImportPicture(final Intent data) {
		// A result without a data URI starts nothing and shows no message.
		final Uri selectedImageUri = data.getData();
		if (selectedImageUri != null) {
			new ImportPictureAsyncTask().execute(selectedImageUri);
		}
	}
	
	// ###############################
	// # Action Modes                #
	// ###############################

	private final class ImportPictureAsyncTask extends
			AsyncTask<Uri, Void, String> {
		/**
		 * Runs in the background and asks the content resolver for the DATA column of the picked
		 * URI. It returns that path, or null when the query gives no cursor.
		 */
		@Override
		protected String doInBackground(final Uri... params) {
			// Here we locally use a ContentResolver; we just need the filename
			String imageFilePath = null;
			final Uri selectedImageUri = params[0];
			final Cursor cursor = mDrau.getContentResolver().query(
					selectedImageUri, new String[] { MediaStore.MediaColumns.DATA }, null,
					null, null);
			// A cursor without a row leaves the path null, which onPostExecute reports.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					imageFilePath = cursor.getString(0);
				}
				cursor.close();
			}

			return imageFilePath;
		}

		@Override
		protected void onPostExecute(final String result) {
			// A null path means the picked content could not be mapped to a file, so the user sees
			// a warning and no action mode starts.
			if (result == null) {
				ToastManager.showWarning(
						mDrau,
						mDrau.getResources().getString(
								R.string.error_cant_import_picture));
			} else {
				// ImportPictureActionMode loads this file and then starts the picture-importer
				// effect with the resulting bitmap.
				mDrau.startSupportActionMode(new ImportPictureActionMode(mDrau, result));
			}
		}
	}

	/**
	 * Switches the drawer to the zoom-and-scroll effect while the mode is open. Its only menu
	 * action resets the zoom state.
	 */
	private final class ZoomScrollActionMode implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(final ActionMode mode,
				final Menu menu) {
			mDrau.getDrawer().getEffectManager()
					.setEffect(EffectManager.Effect.ZOOM_SCROLL);
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			mDrau.getDrawer().getEffectManager().setEffect(null);
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode,
				final Menu menu) {
			mode.setTitle(R.string.title_zoom_and_scroll);
			mDrau.getMenuInflater().inflate(R.menu.ab_zoom_scroll,
					menu);
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

			mDrau.getDrawer().getZoomState().reset();

			return true;
		}
	}

	/**
	 * Turns on the mirror effect for as long as the mode is open. Each menu tap flips the effect
	 * between vertical and horizontal mirroring.
	 */
	private final class MirrorEffectActionMode implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(final ActionMode mode,
				final Menu menu) {
			mDrau.getDrawer().getEffectManager()
					.setEffect(EffectManager.Effect.MIRROR);

			return true;
		}
	
		@Override
		public boolean onPrepareActionMode(final ActionMode mode,
				final Menu menu) {
			mode.setTitle(R.string.title_mirror_input);
			mDrau.getMenuInflater().inflate(R.menu.ab_mirror, menu);
			return false;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			mDrau.getDrawer().getEffectManager().setEffect(null);

		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
			// The cast relies on onCreateActionMode having set MIRROR, so the current effect
			// instance is a MirrorEffect.
			final MirrorEffect effect = (MirrorEffect) mDrau.getDrawer()
					.getEffectManager().getCurrentEffectInstance();
			effect.setOrientation(effect.getOrientation() == DrawerInputListener.MirrorOrientation.VERTICAL ? DrawerInputListener.MirrorOrientation.HORIZONTAL
					: DrawerInputListener.MirrorOrientation.VERTICAL);

			return true;
		}
	}

	private final class EraserActionMode implements ActionMode.Callback {

		/**
		 * These defaults are only kept if the mode is destroyed without onCreateActionMode having
		 * run; create overwrites both with the live values.
		 */
		private BrushFactory.TYPE mOldBrush = Config.DEFAULT_BRUSH;
		private int mOldSize = Config.DEFAULT_BRUSH_SIZE;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			mOldBrush = mDrau.getEnvironment().getBrush();
			// Only the brush type changes on entry. The size stays the same until the user picks
			// one in the size dialog, and both values are restored in onDestroyActionMode.
			mOldSize = mDrau.getEnvironment().getBrushSize();

			mDrau.getEnvironment().setBrush(BrushFactory.TYPE.ERASER);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			mode.setTitle(R.string.title_eraser);
			mDrau.getMenuInflater().inflate(R.menu.ab_eraser,
					menu);
			return false;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {

			mDrau.getEnvironment().setBrush(mOldBrush);
			mDrau.getEnvironment().setBrushSize(mOldSize);
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

			actionChangeSize();

			return true;
		}

		/**
		 * The listener writes the chosen size straight into the environment's brush size, which is
		 * the eraser's size while this mode is active.
		 */
		private void actionChangeSize() {

			final EraserSizeSelectionDialog.EraserSelectionListener listener = new EraserSizeSelectionDialog.EraserSelectionListener() {
				@Override
				public void onSelected(final int newSize) {
					mDrau.getEnvironment().setBrushSize(newSize);
				}
			};

			final EraserSizeSelectionDialog eraserSelDialog = new EraserSizeSelectionDialog(
					mDrau, mDrau.getEnvironment(), listener);
			
			final FragmentManager fm = mDrau.getSupportFragmentManager();
			
			eraserSelDialog.show(fm, mDrau.getResources()
					.getString(R.string.select_brush));
		}

	}

		
	// ###########################
	// # Asynchronous Tasks      #
	// ###########################

	private class ShareCanvas extends AsyncTask<Bitmap, Void, StoreResult> {

		/**
		 * Stores the bitmap through Storage in the background. The StoreResult tells onPostExecute
		 * whether storing succeeded and whether an earlier picture was updated.
		 */
		@Override
		protected StoreResult doInBackground(final Bitmap... args) {
			final Bitmap saveBitmap = args[0];
			return Storage.saveBitmap(mDrau, saveBitmap);
		}

		@Override
		protected void onPostExecute(final StoreResult result) {
			// The intent is built before the result is checked, but it is only sent when storing
			// succeeded.
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");

			// On failure (Storage returns null) the error is only logged, and no chooser is shown.
			if (result == null || !result.success) {
				Log.e(TAG, "Couldn't store image for sharing");
			} else {
				// An updated store reuses the URI kept from the last save, so the share points at
				// that same picture.
				if (result.updated) {
					result.uri = mDrau.getEnvironment()
							.getLastSaveUri();
				} else {
					// Later saves and shares within the minute update this picture.
					mDrau.getEnvironment().setLastSaveUri(result.uri);
				}

				shareIntent.putExtra(Intent.EXTRA_STREAM, result.uri);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, mDrau
						.getResources().getString(R.string.share_string_subject));
				mDrau.startActivity(Intent.createChooser(shareIntent, mDrau
						.getResources().getString(R.string.share_options)));
			}
		}
	}
		
	/**
	 * Saves the canvas, looks up the stored image's title and shows it in a toast. A null Result
	 * stands for any failure.
	 */
	private class SaveCanvas extends
			AsyncTask<Bitmap, Void, SaveCanvas.Result> {

		/**
		 * Carries the saved URI, the stored image's title and whether an existing picture was
		 * updated back to onPostExecute.
		 */
		public class Result {
			public Uri uri;
			public String filename;
			public boolean updated;
		}

		@Override
		protected Result doInBackground(final Bitmap... args) {

			final Bitmap saveBitmap = args[0];

			// Use Storage class
			final StoreResult storeResult = Storage
					.saveBitmap(mDrau, saveBitmap);

			Result res = null;
			if (storeResult != null && storeResult.success) {
				res = new Result();
				res.updated = storeResult.updated;
				// When the store updated an existing picture, the URI recorded at the last save is
				// used instead of the one in storeResult.
				res.uri = res.updated ? mDrau.getEnvironment()
						.getLastSaveUri() : storeResult.uri;

				// Recover filename from a query
				final String[] projection = { MediaStore.Images.ImageColumns.TITLE };
				@SuppressWarnings("deprecation")
				final Cursor cursor = MediaStore.Images.Media.query(
						mDrau.getContentResolver(), res.uri, projection);
				final int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
				cursor.moveToFirst();
				res.filename = cursor.getString(columnIndex);
				cursor.close();

				// Recording the URI here lets a later save or share that updates the same picture
				// find it.
				mDrau.getEnvironment().setLastSaveUri(
						res.uri);
			}

			return res;
		}

		@Override
		protected void onPostExecute(final Result result) {

			String message;
			final Resources res = mDrau.getResources();

			if (result == null) {
				ToastManager.showError(mDrau,
						res.getString(R.string.image_save_fail));
			} else {
				if (result.updated) {
					message = res.getString(R.string.image_update_success);
				} else {
					message = res.getString(R.string.image_save_success);
				}

				// The success strings take the image title as their format argument.
				ToastManager.showSuccess(mDrau,
						String.format(message, result.filename));
			}
		}
	}
}
