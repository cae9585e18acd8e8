/*
 * Single-method callback interface whose onTimeout hands a boolean back to its caller.
 */
package com.syrivan.utils;

public interface TimeoutEventListener {
	public boolean onTimeout();
}
