/*
 * A lazily created, process-wide holder for the current drawing Environment and the canvas width
 * and height. getMainEnvironment builds an Environment on first use, and switchEnvironment
 * replaces it. restart clears all three fields, so the next getMainEnvironment builds a fresh
 * Environment and the size getters return 0 until the setters run again.
 */
package com.quavaren.drau;

import com.quavaren.drau.drawer.Environment;

public class DrawingApplication {
	
	private static final String TAG = "ApplicationContext";
	private static DrawingApplication sInstance = null;
	
	public Environment mEnvironment = null;
	private int mWidth;
	private int mHeight;
	
	private DrawingApplication () {
		
	}
	
	public static DrawingApplication getInstance() {
		if(null == sInstance) {
			sInstance = new DrawingApplication();
		}
		return sInstance;
	}
	
	public Environment getMainEnvironment() {
		if (null == mEnvironment) {
			mEnvironment = new Environment(null, false);
		}
		return mEnvironment;
	}
	
	public void switchEnvironment(Environment env) {
		mEnvironment = env;
	}
	
	public void setCanvasWidth(int width) {
		mWidth = width;
	}
	
	public void setCanvasHeight(int height) {
		mHeight = height;
	}
	
	public int getCanvasWidth() {
		return mWidth;
	}
	
	public int getCanvasHeight() {
		return mHeight;
	}
	
	public void restart() {
		mEnvironment = null;
		mWidth = 0;
		mHeight = 0;
	}
}
