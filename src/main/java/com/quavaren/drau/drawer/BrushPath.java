/*
 * Wraps an android Path and records each operation applied to it, in order, as a PathOperation.
 * Each mutator calls the matching Path method and then appends a record holding its arguments, so
 * the live Path and the record list always match. serialize hands out a copy of that list for
 * storing or replaying the path.
 */
package com.quavaren.drau.drawer;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BrushPath implements Serializable {
	private static final long serialVersionUID = -1250170514993547783L;

	public static enum OpType {
		MOVE_TO, LINE_TO, CUBIC_TO, SET_LAST_POINT, CLOSE, RESET, ADD_PATH
	}

	public static class PathOperation {
		/**
		 * Arguments are stored boxed in call order; cubicTo(1, 2, 3, 4, 5, 6) stores [1, 2, 3, 4,
		 * 5, 6].
		 */
		private List<Float> mValues = new ArrayList<Float>();
		private OpType mOpType;
		/**
		 * Set only by the ADD_PATH constructor and null for every other type.
		 */
		private Path mPath = null;

		public PathOperation(OpType opType, float... values) {
			mOpType = opType;
			for (float v : values) {
				mValues.add(v);
			}
		}

		public PathOperation(OpType opType, Path path) {
			mOpType = opType;
			mPath = path;
		}

		public OpType getType() {
			return mOpType;
		}
	}

	private final List<PathOperation> mSerialization;
	private Path mPath;

	public BrushPath() {
		mSerialization = new ArrayList<PathOperation>();
		mPath = new Path();
	}

	public Path getPath() {
		return mPath;
	}

	public void moveTo(float x, float y) {
		mPath.moveTo(x, y);
		mSerialization.add(new PathOperation(OpType.MOVE_TO, x, y));
	}

	/**
	 * Path.lineTo takes absolute coordinates, so dx and dy are stored as absolute positions.
	 */
	public void lineTo(float dx, float dy) {
		mPath.lineTo(dx, dy);
		mSerialization.add(new PathOperation(OpType.LINE_TO, dx, dy));
	}

	public void cubicTo(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		mPath.cubicTo(x1, y1, x2, y2, x3, y3);
		mSerialization
				.add(new PathOperation(OpType.CUBIC_TO, x1, y1, x2, y2, x3, y3));
	}

	public void setLastPoint(float dx, float dy) {
		mPath.setLastPoint(dx, dy);
		mSerialization.add(new PathOperation(OpType.SET_LAST_POINT, dx, dy));
	}

	public void close() {
		mPath.close();
		mSerialization.add(new PathOperation(OpType.CLOSE));
	}

	public void reset() {
		mPath.reset();
		// RESET is appended rather than the list being cleared, so the records keep growing, and
		// replaying them in order ends with an empty path.
		mSerialization.add(new PathOperation(OpType.RESET));
	}

	public boolean isEmpty() {
		return mPath.isEmpty();
	}

	public void addPath(BrushPath path) {
		mPath.addPath(path.getPath());
		// Stores a reference to the other BrushPath's live Path, not its records, so later changes
		// to that path are seen through this record.
		mSerialization.add(new PathOperation(OpType.ADD_PATH, path.getPath()));
	}

	public List<PathOperation> serialize() {
		// The list is a new copy, so callers cannot change the history, but the PathOperation
		// objects in it are shared.
		return new ArrayList<PathOperation>(mSerialization);
	}

}
