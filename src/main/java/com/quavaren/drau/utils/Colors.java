/*
 * Static helpers that build Android color filters and invert packed ARGB ints: a bit-flip
 * negative, a multiplied hue tint, an HSV matrix and a grey brightness/contrast matrix built from
 * two chained matrices. No state is shared; each call returns a new object.
 */
package com.quavaren.drau.utils;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.FloatMath;

/**
 * Colors is a class with some useful methods for managing colors
 */
public class Colors {

	/**
	 * Color negative
	 * 
	 * @param color
	 * @return
	 */
	public static int inverseColor(int color) {
		// XOR with 0xffffff flips only the red, green and blue bits and keeps alpha, so 0xff102030
		// becomes 0xffefdfcf.
		return 0xffffff ^ color;
	}

	/**
	 * Adjust color
	 * 
	 * @param value
	 * @return
	 */
	public static ColorFilter adjustColorFilter(int value) {
		// Hue comes from value at full saturation and brightness; the OR forces an opaque alpha
		// byte.
		int color = 0xff000000
				| Color.HSVToColor(new float[] { value, 1, 1 });
		ColorFilter filter = new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY);

		return filter;
	}

	/**
	 * Replace method {@see AdjustColor} more accurate
	 * 
	 * @param H
	 *            :[0;360]
	 * @param S
	 *            :[0;2]
	 * @param V
	 *            :[0;1]
	 * @return
	 */
	public static ColorFilter adjustHSV(float H, float S, float V) {
		ColorMatrix cm = new ColorMatrix();
		// VSU and VSW scale the hue's cosine and sine, in radians, by V*S; with H=0 and S=V=1 they
		// are 1 and 0, and the matrix below is about the identity.
		float VSU = V * S * FloatMath.cos((float) (H * Math.PI / 180));
		float VSW = V * S * FloatMath.sin((float) (H * Math.PI / 180));

		float[] filter = {
				0.299f * V + 0.701f * VSU + 0.168f * VSW,
				0.587f * V - 0.587f * VSU + 0.330f * VSW,
				0.114f * V - 0.114f * VSU - 0.497f * VSW,
				0,
				0,

				0.299f * V - 0.299f * VSU - 0.328f * VSW,
				0.587f * V + 0.413f * VSU + 0.035f * VSW,
				0.114f * V - 0.114f * VSU + 0.292f * VSW,
				0,
				0,

				0.299f * V - 0.300f * VSU + 1.25f * VSW,
				0.587f * V - 0.588f * VSU - 1.05f * VSW,
				0.114f * V + 0.886f * VSU - 0.203f * VSW, 0, 0,

				0, 0, 0, 1, 0 };
		cm.set(filter);

		return new ColorMatrixColorFilter(cm);
	}

	/**
	 * Adjust Brightness and Contrast
	 * 
	 * @param luminosity
	 *            [0;255] --> Original = 127
	 * @param contrast
	 *            [-128;127] -> Original = 0
	 * @return
	 */
	public static ColorFilter adjustBW(float luminosity, int contrast) {
		ColorMatrix contrastMatrix = new ColorMatrix();
		ColorMatrix luminosityMatrix = new ColorMatrix();
		ColorMatrix finalMatrix = new ColorMatrix();

		// For contrast 10, offset is -30 and ctrMult is 5.5, so each channel is scaled by 6.5 and
		// shifted by -30.
		int offset = -(2 * contrast + Math.abs(contrast));

		float ctrMult = (100 + contrast) / 20f;

		// Each output channel becomes luminosity/3 times R+G+B, so the result is grey.
		luminosity = luminosity / 3f;

		float[] contrastFilter = { 1 + ctrMult, 0, 0, 0, offset, 0,
				1 + ctrMult, 0, 0, offset, 0, 0, 1 + ctrMult, 0, offset, 0, 0,
				0, 1, 0 };

		float[] luminosityFilter = { luminosity, luminosity, luminosity, 0, 0,
				luminosity, luminosity, luminosity, 0, 0, luminosity,
				luminosity, luminosity, 0, 0, 0, 0, 0, 1, 0 };

		contrastMatrix.set(contrastFilter);
		luminosityMatrix.set(luminosityFilter);

		// setConcat applies the second matrix first, so greying runs before contrast.
		finalMatrix.setConcat(contrastMatrix, luminosityMatrix);

		return new ColorMatrixColorFilter(finalMatrix);
	}

	private static void adjustColor(ColorMatrix cm, float value) {
		// Degrees are clamped to [-180, 180] and turned into radians; zero leaves cm unchanged,
		// and postConcat adds the rotation after whatever cm already holds.
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		if (value != 0) {
			float cosVal = FloatMath.cos(value);
			float sinVal = FloatMath.sin(value);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;
			float[] mat = new float[] { lumR + cosVal * (1 - lumR) + sinVal
					* (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG),
					lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (0.143f),
					lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
					lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
					lumG + cosVal * (-lumG) + sinVal * (lumG),
					lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0,
					0, 1, 0, 0, 0, 0, 0, 1 };
			cm.postConcat(new ColorMatrix(mat));
		}
	}

	private static float cleanValue(float value, float limit) {
		// Clamps value to [-limit, limit]; (250, 180) gives 180.
		return Math.min(limit, Math.max(-limit, value));
	}
}
