/*
 * Lets the user set up a new canvas in one of two tabs: a plain canvas with a typed width, height
 * and background colour, or a canvas based on a picture chosen through a content picker. onCreate
 * inflates both tab layouts once, and switchToLayout swaps between them with setContentView.
 * mCurrentTab records which tab is shown and decides which values buildResultIntent sends back. A
 * picked image is resolved to a file path through the media store and scaled to a thumbnail on a
 * background task that shows a progress dialog. On OK, the activity returns RESULT_OK with size,
 * bitmap flag, path and colour extras, then finishes.
 */
package com.quavaren.drau.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavaren.drau.Config;
import com.quavaren.drau.R;
import com.quavaren.drau.dialogs.colorpicker.ColorPanelView;
import com.quavaren.drau.dialogs.colorpicker.ColorPickerDialog;
import com.quavaren.drau.ui.ToastManager;
import com.quavaren.drau.utils.Application;
import com.quavaren.drau.utils.Bitmaps;
import com.quavaren.drau.utils.Tracker;

public class NewCanvasActivity extends ActionBarActivity implements ActionBar.TabListener {
	/**
	 * Page name that onCreate reports to Tracker.
	 */
	private final String ANALYTICS_PAGE = "NewCanvas";
	
	/**
	 * onCreate reads the START_* and SRF_* extras from the launching intent; buildResultIntent
	 * writes the RES_* extras into the result intent.
	 */
	public static final String START_WIDTH = "start_width";
	public static final String START_HEIGHT ="start_height";
	public static final String SRF_WIDTH = "surface_width";
	public static final String SRF_HEIGHT ="surface_height";
	public static final String RES_WIDTH = "width";
	public static final String RES_HEIGHT="height";
	public static final String RES_HAS_BITMAP="hasBitmap";
	public static final String RES_BITMAP_PATH="bitmapPath";
	public static final String RES_BG_COLOR="bgColor";
	
	private static final int TAB_SIMPLE = 0;
	private static final int TAB_PICTURE = 1;
	/**
	 * Request code for the picture chooser; onActivityResult matches on it.
	 */
	private static final int REQ_IMPORT_PICTURE = 0;
	
	/**
	 * switchToLayout keeps the layout id and the tab index in step. The layout id is the value
	 * onSaveInstanceState stores.
	 */
	private int mCurrentLayout = R.layout.activity_canvas_simple;
	private int mCurrentTab = TAB_SIMPLE;
	
	/**
	 * The start sizes prefill the width and height fields. The screen sizes are what the
	 * fit-to-screen button writes into those fields.
	 */
	private int mStartWidth = 0;
	private int mStartHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private View mLayoutSimple;
	private View mLayoutPicture;
	private EditText mTxtWidth;
	private EditText mTxtHeight;
	private Button mSizeButton;
	private ColorPanelView mBgColorPanel;
	private Button mBgColorPanelButton;
	private ImageView mPictureThumbnail;
	private Button mSimpleBtnOk;
	private Button mPictureBtnOk;
	private Button mSimpleBtnCancel;
	private Button mPictureBtnCancel;
	/**
	 * Stays null until a picture import finishes; PictureOKListener checks it before
	 * buildResultIntent reads its path.
	 */
	private ImportedBitmap mImportedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws. Any key that is missing reads as 0.
		mStartWidth = getIntent().getExtras().getInt(START_WIDTH);
		mStartHeight = getIntent().getExtras().getInt(START_HEIGHT);
		
		mScreenWidth = getIntent().getExtras().getInt(SRF_WIDTH);
        mScreenHeight = getIntent().getExtras().getInt(SRF_HEIGHT);
		
        
        final ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        
        // Each tab's tag holds its index, so onTabSelected can map the tab back to a layout.
        ActionBar.Tab tabSimple = getSupportActionBar().newTab();
        ActionBar.Tab tabPicture = getSupportActionBar().newTab();
        
        tabSimple.setText(getResources().getString(R.string.title_new_canvas_simple));
        tabSimple.setTag(TAB_SIMPLE);
        tabSimple.setTabListener(this);
        
        tabPicture.setText(getResources().getString(R.string.title_new_canvas_picture));
        tabPicture.setTag(TAB_PICTURE);
        tabPicture.setTabListener(this);
        
        getSupportActionBar().addTab(tabSimple);
        getSupportActionBar().addTab(tabPicture);
        
		// Both layouts are inflated up front without a parent, so their views and entered values
		// survive tab switches. linkUI must run after this step.
		mLayoutSimple = getLayoutInflater().inflate(R.layout.activity_canvas_simple, null);
		mLayoutPicture = getLayoutInflater().inflate(R.layout.activity_canvas_picture, null);
	
		linkUI();
		setupUI();
		
		// mCurrentLayout starts as the simple layout, which matches the first tab.
		switchToLayout(mCurrentLayout);
		hideKeyboard();

		Tracker.getInstance(this).trackPageView(ANALYTICS_PAGE);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The layout id is stored, not the tab index; on restore, switchToLayout turns it back
    	// into a tab.
    	outState.putInt("layout", mCurrentLayout);
    	outState.putInt("bgColor", mBgColorPanel.getColor());
    	// The sizes are kept as typed, since the fields may hold no number yet.
    	outState.putString("canvasWidth", mTxtWidth.getText().toString());
    	outState.putString("canvasHeight", mTxtHeight.getText().toString());
    	
    	
    	// Only the path is kept; the thumbnail bitmap is rebuilt from it on restore.
    	outState.putBoolean("bitmapIsLoaded", mImportedBitmap != null);
    	if (mImportedBitmap != null) {
    		outState.putString("bitmapPath", mImportedBitmap.mPath);
    	}
    	
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// switchToLayout sets mCurrentTab first, so the tab selected next matches the restored
    	// layout.
    	switchToLayout(savedInstanceState.getInt("layout"));
    	getSupportActionBar().setSelectedNavigationItem(mCurrentTab);
    	mBgColorPanel.setColor(savedInstanceState.getInt("bgColor"));
    	
    	mTxtWidth.setText(savedInstanceState.getString("canvasWidth"));
    	mTxtHeight.setText(savedInstanceState.getString("canvasHeight"));
    	
		if (savedInstanceState.getBoolean("bitmapIsLoaded")) {
			String bitmapPath = savedInstanceState.getString("bitmapPath");
			// The thumbnail reloads in the background. Until it finishes, mImportedBitmap is null,
			// and OK in the picture tab shows the no-picture error.
			new ReImportThumbnailAsyncTask().execute(bitmapPath);
		}
    }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int layout = 0;
		// Tags are the boxed Integers set in onCreate. Any other tag falls back to the simple
		// layout.
		switch ((Integer) tab.getTag()) {
		case TAB_SIMPLE:
			layout = R.layout.activity_canvas_simple;
			break;
		case TAB_PICTURE:
			layout = R.layout.activity_canvas_picture;
			break;
		default:
			layout = R.layout.activity_canvas_simple;
			break;
		}
		
		switchToLayout(layout);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {			
		// A cancelled pick does nothing and keeps any earlier picture.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_IMPORT_PICTURE:
				// The chooser's result intent carries the picked image's URI, which is resolved to
				// a path off the main thread.
				Uri selectedImageUri = data.getData();		
				if (selectedImageUri != null) {
					new ImportThumbnailAsyncTask().execute(selectedImageUri);
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Pairs the file path with the scaled thumbnail. The path is used for saved state and for
	 * reading the image size; the thumbnail is shown in the picture tab.
	 */
	private static class ImportedBitmap {
		public String mPath;
		public Bitmap mThumbnail;
	}
	
	
	/**
	 * Rebuilds the thumbnail from a path saved in onSaveInstanceState, so no media store query is
	 * needed.
	 */
	private final class ReImportThumbnailAsyncTask extends ImportFileAsyncTask<String> {
		@Override
		protected ImportedBitmap doInBackground(String... params) {
			ImportedBitmap container = new ImportedBitmap();
			container.mPath = params[0];

			loadBitmap(container, container.mPath);

			return container;
		}
		
		@Override
		protected void onPostExecute(ImportedBitmap result) {
			super.onPostExecute(result);
			// doInBackground always returns a container here, so this task has no warning branch,
			// unlike the URI import.
			mPictureThumbnail.setImageBitmap(result.mThumbnail);		
			mImportedBitmap = result;
		}
	}
	
	
	private final class ImportThumbnailAsyncTask extends ImportFileAsyncTask<Uri> {
		@Override
		protected ImportedBitmap doInBackground(Uri... params) {
			Uri selectedImageUri = params[0];
			ImportedBitmap container = null;
			// Asks the provider for only the MediaStore DATA column, which holds the image's file
			// path, because loadBitmap and the Bitmaps size helpers work on paths.
			Cursor cursor = getContentResolver().query(selectedImageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

			if (cursor != null) {
				// A cursor without a row also leaves the result null.
				if (cursor.moveToFirst()) {
					container = new ImportedBitmap();
					// Column 0 is DATA, the only column requested.
					container.mPath = cursor.getString(0);

					loadBitmap(container, container.mPath);
				}

				cursor.close();			
			}

			// This is null when the provider gives no cursor or no row, and onPostExecute then
			// shows the cannot-import warning.
			return container;
		}
		
		@Override
		protected void onPostExecute(ImportedBitmap result) {
			super.onPostExecute(result);
			if(null != result) {
				mPictureThumbnail.setImageBitmap(result.mThumbnail);		
				mImportedBitmap = result;				
			} else {
				ToastManager.showWarning(NewCanvasActivity.this, getResources().getString(R.string.error_cant_import_picture));
			}
		}
		
	}
	
	
	/**
	 * Both import tasks call this from doInBackground. It passes the display width and height as
	 * the maximum size to Bitmaps.loadBitmap.
	 */
	private void loadBitmap(ImportedBitmap container, String path) {
		int maxWidth = Application.getDisplayWidth(this);
		int maxHeight = Application.getDisplayHeight(this);

		container.mThumbnail = Bitmaps.loadBitmap(path, maxWidth, maxHeight, false);		
	}
    
	
	/**
	 * Base class for both import tasks. It shows an indeterminate progress dialog before the work
	 * and dismisses it on completion or cancellation, so subclasses must call super.onPostExecute.
	 */
	private abstract class ImportFileAsyncTask<T> extends AsyncTask<T, Void, ImportedBitmap> {
		private Dialog mProgressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			// Shows the loading message with an indeterminate spinner while the image loads.
			mProgressDialog = ProgressDialog.show(NewCanvasActivity.this, "", getResources().getString(R.string.loading_image_wait), true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		
		@Override
		protected void onPostExecute(ImportedBitmap result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
    
    
    /**
     * Each widget is looked up in its own inflated layout rather than through the activity,
     * because only one layout is the content view at a time. Both layouts use the same ids for
     * their OK and Cancel buttons.
     */
    private void linkUI() {
    	mTxtWidth = (EditText) mLayoutSimple.findViewById(R.id.txt_width);
    	mTxtHeight = (EditText) mLayoutSimple.findViewById(R.id.txt_height);
    	mSizeButton = (Button) mLayoutSimple.findViewById(R.id.btn_fit_to_screen);
		mBgColorPanel = (ColorPanelView) mLayoutSimple.findViewById(R.id.bg_color);
		mBgColorPanelButton = (Button) mLayoutSimple.findViewById(R.id.btn_change_color);
		mPictureThumbnail = (ImageView) mLayoutPicture.findViewById(R.id.img_image);
		mSimpleBtnOk = (Button) mLayoutSimple.findViewById(R.id.btn_ok);
		mPictureBtnOk = (Button) mLayoutPicture.findViewById(R.id.btn_ok);
		mSimpleBtnCancel = (Button) mLayoutSimple.findViewById(R.id.btn_cancel);
		mPictureBtnCancel = (Button) mLayoutPicture.findViewById(R.id.btn_cancel);
    }
    
    /**
     * The background starts at Config.DEFAULT_BG_COLOR and the size fields start at the sizes
     * passed in. Both Cancel buttons get the same behaviour.
     */
    private void setupUI() {
    	mSizeButton.setOnClickListener(new FitToScreenListener());
    	mBgColorPanel.setColor(Config.DEFAULT_BG_COLOR);
    	mBgColorPanelButton.setOnClickListener(new BgChangerListener());
    	mTxtWidth.setText(String.valueOf(mStartWidth));
    	mTxtHeight.setText(String.valueOf(mStartHeight));
    	mPictureThumbnail.setOnClickListener(new ThumbnailLoader());
    	mSimpleBtnOk.setOnClickListener(new SimpleOKListener());
    	mSimpleBtnCancel.setOnClickListener(new CancelListener());
    	mPictureBtnOk.setOnClickListener(new PictureOKListener());
    	mPictureBtnCancel.setOnClickListener(new CancelListener());
    }
    
    private void hideKeyboard() {
    	// Hides the soft keyboard whenever the window gains focus, so it does not cover the form
    	// when the activity opens.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * Maps a layout id to its inflated view and tab index. Any unknown id shows the simple layout,
     * but mCurrentLayout still records the id as given.
     */
    private void switchToLayout(int layoutId) {
    	View newLayout;
    	
    	switch (layoutId) {
		case R.layout.activity_canvas_simple:
			newLayout = mLayoutSimple;
			mCurrentTab = TAB_SIMPLE;
			break;
		case R.layout.activity_canvas_picture:
			newLayout = mLayoutPicture;
			mCurrentTab = TAB_PICTURE;
			break;
		default:
			newLayout = mLayoutSimple;
			mCurrentTab = TAB_SIMPLE;
			break;
		}
    	
    	// Both views are null until onCreate inflates them, so a call before that only updates
    	// mCurrentTab.
    	if (newLayout != null) {
    		setContentView(newLayout);
    		mCurrentLayout = layoutId;
    	}
    }
    
    private Intent buildResultIntent() {
    	// The tab on screen decides the mode, not whether a picture was imported, so picture-tab
    	// callers must make sure mImportedBitmap is set first.
    	boolean hasBitmap = (mCurrentTab == TAB_PICTURE);
    	
    	int width;
    	int height;
    	String bmpPath;
    	int bgColor;
    	
    	if (hasBitmap) {
    		// A picture canvas takes the image file's own size and a white background.
    		width = Bitmaps.getBitmapWidth(mImportedBitmap.mPath);
    		height = Bitmaps.getBitmapHeight(mImportedBitmap.mPath);
    		bmpPath = mImportedBitmap.mPath;
    		bgColor = Color.WHITE;
    	} else {
    		// Re-reads the fields, which SimpleOKListener may just have clamped; for example, 5000
    		// typed on a 1080-pixel-wide display becomes 3240 before this parse.
    		width = Integer.parseInt(mTxtWidth.getText().toString());
    		height = Integer.parseInt(mTxtHeight.getText().toString());
    		bmpPath = "";
    		bgColor = mBgColorPanel.getColor();
    	}
    	
		Intent intent = new Intent();
    	intent.putExtra(RES_WIDTH, width);
    	intent.putExtra(RES_HEIGHT, height);
    	intent.putExtra(RES_HAS_BITMAP, hasBitmap);
    	intent.putExtra(RES_BG_COLOR,bgColor);
    	intent.putExtra(RES_BITMAP_PATH, bmpPath);
    	
		return intent;
    }
    
    
    /**
     * Returns a result only once a picture import has completed; otherwise it shows an error and
     * stays open.
     */
    private class PictureOKListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mImportedBitmap == null) {
				ToastManager.showError(NewCanvasActivity.this, getResources().getString(R.string.error_no_picture_selected));
			} else {
				setResult(RESULT_OK, buildResultIntent());
				finish();
			}
		}
	}

    private class SimpleOKListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each side is limited to three times the display size; for example, a 720x1280
			// display allows up to 2160x3840.
			int maxWidth = Application.getDisplayWidth(NewCanvasActivity.this)*3;
			int maxHeight = Application.getDisplayHeight(NewCanvasActivity.this)*3;
			
			int width;
			int height;
			
			try {
				// Empty or non-numeric text fails here and shows the invalid-size error, and the
				// activity stays open.
				width = Integer.parseInt(mTxtWidth.getText().toString());
				height = Integer.parseInt(mTxtHeight.getText().toString());
			} catch (NumberFormatException e) {
				ToastManager.showError(NewCanvasActivity.this, getResources().getString(R.string.error_invalid_size));
				return;
			}
			
			// Zero or negative sizes are rejected. Sizes that are too large are clamped in the
			// fields rather than rejected, and buildResultIntent reads the clamped text.
			if (width > 0 && height > 0) {
				if (width > maxWidth)	mTxtWidth.setText(String.valueOf(maxWidth));
				if (height > maxHeight) mTxtHeight.setText(String.valueOf(maxHeight));
				
				setResult(RESULT_OK, buildResultIntent());
				finish();				
			} else {
				ToastManager.showError(NewCanvasActivity.this, getResources().getString(R.string.error_invalid_size));
			}
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	private class CancelListener implements Button.OnClickListener {	    
		@Override
		public void onClick(View v) {
			NewCanvasActivity.this.finish();
		}
	}

	
	private class ThumbnailLoader implements Button.OnClickListener {
	    @Override
	    public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Opens a chooser for any image type; the pick comes back in onActivityResult with
			// REQ_IMPORT_PICTURE.
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), REQ_IMPORT_PICTURE);
		}
	}
	
	private class BgChangerListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the colour is applied and the picker's alpha is dropped, in line with the
			// hidden alpha slider below.
			final ColorPickerDialog.ColorChangedListener colorListener = new ColorPickerDialog.ColorChangedListener() {
				@Override
				public void onColorChanged(int color, int newAlpha) {
					mBgColorPanel.setColor(color);
				}
			};
			
			// Opens at the panel's current colour, so each edit starts from the last choice.
			final ColorPickerDialog bgDialog = new ColorPickerDialog(NewCanvasActivity.this, mBgColorPanel.getColor(), Config.DEFAULT_ALPHA, null, colorListener);
			bgDialog.setAlphaSliderVisible(false);
			bgDialog.setEyedropperVisible(false);
			
			FragmentManager fm = getSupportFragmentManager();
			bgDialog.show(fm, getResources().getString(R.string.select_color));
		}
	}
	
	/**
	 * Fills the fields with the surface size passed as SRF_WIDTH and SRF_HEIGHT; SimpleOKListener
	 * still validates and clamps those values.
	 */
	private class FitToScreenListener implements Button.OnClickListener {	    
		@Override
		public void onClick(View v) {
			mTxtWidth.setText(String.valueOf(mScreenWidth));
			mTxtHeight.setText(String.valueOf(mScreenHeight));
		}
    }
    
}
