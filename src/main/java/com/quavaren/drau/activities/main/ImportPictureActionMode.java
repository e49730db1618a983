package com.quavaren.drau.activities.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.effects.EffectManager;
import com.quavaren.drau.drawer.effects.PictureImporterEffect;
import com.quavaren.drau.utils.Bitmaps;

import java.lang.ref.WeakReference;

/**
 * Action mode for placing a picture file on the canvas. The picture is decoded off the UI thread
 * and then handed to the picture importer effect. The activity is held weakly, so each use goes
 * through mDrau.get().
 */
final class ImportPictureActionMode implements ActionMode.Callback {

	private Dialog mProgressDialog = null;
	private AsyncTask<String, Void, Bitmap> mLoader = null;
	private final String mFilename;

	private WeakReference<DrauActivity> mDrau;

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {

		// The image loading can take some time, show a loading dialog box, and
		// start asynchronous task
		mProgressDialog =
				ProgressDialog.show(
						mDrau.get(),
						"",
						mDrau.get().getResources()
								.getString(R.string.loading_image_wait),
						true);

		// The dialog is assigned before the task starts, so onPostExecute always finds it set and
		// can dismiss it.
		mLoader = new LoadPictureAndRun().execute(mFilename);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		mode.setTitle(R.string.title_import_picture);
		mDrau.get().getMenuInflater()
				.inflate(R.menu.ab_import_picture, menu);
		return false;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

		// Any action item rotates the picture 90 degrees. The cast is only made while the importer
		// is the active effect.
		if (mDrau.get().getDrawer().getEffectManager().getEffect() == EffectManager.Effect.PICTURE_IMPORTER) {
			final PictureImporterEffect effect = (PictureImporterEffect) mDrau
					.get().getDrawer().getEffectManager()
					.getCurrentEffectInstance();
			effect.rotate(90);
		}

		return true;
	}

	@Override
	public void onDestroyActionMode(final ActionMode mode) {

		// Dismissed here as well, in case the mode closes before loading has finished. The load is
		// then cancelled, so it does not start the importer after the mode has ended.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mLoader.cancel(false);

		// Clearing the effect ends the import whenever the mode closes.
		mDrau.get().getDrawer().getEffectManager().setEffect(null);
	}

	public ImportPictureActionMode(final DrauActivity drau, final String filename) {

		mFilename = filename;
		mDrau = new WeakReference<DrauActivity>(drau);
	}

	private final class LoadPictureAndRun extends
			AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(final String... params) {
			// The surface's longer side bounds both sides of the decoded bitmap.
			final int width = mDrau.get().getDrawer().getSurfaceWidth();
			final int height = mDrau.get().getDrawer().getSurfaceHeight();

			return Bitmaps.loadBitmap(params[0], Math.max(width, height),
					Math.max(width, height), true);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// The effect is set before the bitmap is sent, so sendToEffect reaches the importer
			// instance.
			mDrau.get().getDrawer().getEffectManager()
					.setEffect(EffectManager.Effect.PICTURE_IMPORTER);
			mDrau.get().getDrawer().getEffectManager().sendToEffect(result);
		}
	}
}
