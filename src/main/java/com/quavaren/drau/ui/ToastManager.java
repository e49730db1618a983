/*
 * Shows toasts in four styles. Advice, error and warning inflate their own layouts holding a
 * toast_text TextView and pass the view to the custom-view showToast, while success uses a plain
 * text toast. Each style fixes its own duration and screen position.
 */
package com.quavaren.drau.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavaren.drau.R;

/**
 * Custom toast manager, wrapping Android toast
 *
 */
public class ToastManager {
	/**
	 * Builds a toast around the given view at the given gravity with zero x and y offsets; the
	 * view must already hold its text.
	 */
	public static void showToast(Context context, View layout, int duration, int gravity) {
		Toast toast = new Toast(context);
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	
	public static void showToast(Context context, String message, int duration, int gravity) {
		// makeText already sets the duration, so only the gravity needs adjusting.
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
	
	public static void showAdvice(Context context, String message) {
		// Inflated with no parent because a toast view is not attached to any container; the
		// message goes into its toast_text view.
		View advice = LayoutInflater.from(context).inflate(R.layout.toast_advice, null);
		TextView text = (TextView) advice.findViewById(R.id.toast_text);
		text.setText(message);
		
		showToast(context, advice, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL);
	}
	
	public static void showError(Context context, String message) {
		View advice = LayoutInflater.from(context).inflate(R.layout.toast_error, null);
		TextView text = (TextView) advice.findViewById(R.id.toast_text);
		text.setText(message);
		
		// Errors are shown long and centred both ways, unlike advice, which is only centred
		// horizontally.
		showToast(context, advice, Toast.LENGTH_LONG, Gravity.CENTER);
	}
	
	public static void showSuccess(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
	}

	public static void showWarning(Context context, String message) {
		View advice = LayoutInflater.from(context).inflate(R.layout.toast_warning, null);
		TextView text = (TextView) advice.findViewById(R.id.toast_text);
		text.setText(message);
		
		// Warnings are shown briefly at the bottom centre.
		showToast(context, advice, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}
}
