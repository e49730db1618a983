package com.quavaren.drau.utils;

import Jama.Matrix;

/**
 * Linear Kalman filter over a constant-velocity model in two dimensions. The state is the column
 * (x, vx, y, vy) and a measurement is the column (x, y).
 */
public class KalmanFilter {
	/** State transition. */
	private final Matrix mF;
	/** Process noise covariance. */
	private final Matrix mQ;
	/** Measurement matrix. */
	private final Matrix mH;
	/** Measurement noise covariance. */
	private final Matrix mR;
	/** State estimate. */
	private Matrix mX;
	/** Estimate covariance. */
	private Matrix mP;

	private KalmanFilter(Matrix f, Matrix q, Matrix h, Matrix r) {
		mF = f;
		mQ = q;
		mH = h;
		mR = r;
		mX = new Matrix(4, 1);
		mP = Matrix.identity(4, 4);
	}

	/**
	 * @param dt time step between measurements
	 * @param accelNoise spectral density of the random acceleration that drives the model
	 * @param measurementNoise variance of each measured coordinate
	 */
	public static KalmanFilter buildKF(double dt, double accelNoise, double measurementNoise) {
		final Matrix f = new Matrix(new double[][] {
				{1, dt, 0, 0},
				{0, 1, 0, 0},
				{0, 0, 1, dt},
				{0, 0, 0, 1}});
		// Each axis gets the covariance of a position and velocity driven by white acceleration.
		final double q11 = accelNoise * dt * dt * dt / 3;
		final double q12 = accelNoise * dt * dt / 2;
		final double q22 = accelNoise * dt;
		final Matrix q = new Matrix(new double[][] {
				{q11, q12, 0, 0},
				{q12, q22, 0, 0},
				{0, 0, q11, q12},
				{0, 0, q12, q22}});
		final Matrix h = new Matrix(new double[][] {
				{1, 0, 0, 0},
				{0, 0, 1, 0}});
		final Matrix r = Matrix.identity(2, 2).times(measurementNoise);
		return new KalmanFilter(f, q, h, r);
	}

	public void setX(Matrix x) {
		mX = x;
	}

	public Matrix getX() {
		return mX;
	}

	/**
	 * Moves the estimate one time step ahead.
	 */
	public void predict() {
		mX = mF.times(mX);
		mP = mF.times(mP).times(mF.transpose()).plus(mQ);
	}

	/**
	 * Blends a measurement (x, y) into the estimate.
	 */
	public void correct(Matrix z) {
		final Matrix innovation = z.minus(mH.times(mX));
		final Matrix s = mH.times(mP).times(mH.transpose()).plus(mR);
		final Matrix gain = mP.times(mH.transpose()).times(s.inverse());
		mX = mX.plus(gain.times(innovation));
		mP = Matrix.identity(4, 4).minus(gain.times(mH)).times(mP);
	}
}
