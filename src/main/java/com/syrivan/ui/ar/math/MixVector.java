package com.syrivan.ui.ar.math;

/**
 * A 3D vector of floats.
 */
public class MixVector {
	public float x;
	public float y;
	public float z;

	public MixVector() {
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(MixVector other) {
		set(other.x, other.y, other.z);
	}

	/**
	 * Replaces this vector by the product matrix * this (the vector taken as a column).
	 */
	public void prod(Matrix matrix) {
		final float[] m = matrix.m;
		float nx = m[0] * x + m[1] * y + m[2] * z;
		float ny = m[3] * x + m[4] * y + m[5] * z;
		float nz = m[6] * x + m[7] * y + m[8] * z;
		set(nx, ny, nz);
	}
}
