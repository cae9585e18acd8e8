package com.syrivan.ui.ar.math;

/**
 * A 3x3 matrix of floats, kept row by row. A new one is the identity.
 */
public class Matrix {
	/** Row-major: m[3 * row + column]. Package access, so MixVector can multiply by it. */
	final float[] m = new float[9];

	public Matrix() {
		toIdentity();
	}

	public void toIdentity() {
		set(1, 0, 0,
			0, 1, 0,
			0, 0, 1);
	}

	/**
	 * Sets all nine elements, row by row.
	 */
	public void set(float a1, float a2, float a3,
			float b1, float b2, float b3,
			float c1, float c2, float c3) {
		m[0] = a1; m[1] = a2; m[2] = a3;
		m[3] = b1; m[4] = b2; m[5] = b3;
		m[6] = c1; m[7] = c2; m[8] = c3;
	}

	/**
	 * Copies the elements of another matrix into this one.
	 */
	public void set(Matrix other) {
		System.arraycopy(other.m, 0, m, 0, 9);
	}

	/**
	 * Transposes this matrix in place. For a rotation matrix this gives its inverse.
	 */
	public void transpose() {
		swap(1, 3);
		swap(2, 6);
		swap(5, 7);
	}

	private void swap(int i, int j) {
		float tmp = m[i];
		m[i] = m[j];
		m[j] = tmp;
	}
}
