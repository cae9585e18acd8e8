package com.syrivan.utils;

import android.graphics.Typeface;

import com.syrivan.manager.SyrivanContext;

import java.util.Hashtable;

/**
 * Loads each font asset once and hands out the same Typeface afterwards.
 */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	private Typefaces() {
	}

	public static Typeface get(String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				cache.put(assetPath, Typeface.createFromAsset(SyrivanContext.getContext().getAssets(), assetPath));
			}
			return cache.get(assetPath);
		}
	}
}
