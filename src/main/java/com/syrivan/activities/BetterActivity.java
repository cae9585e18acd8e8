package com.syrivan.activities;

import android.app.Activity;

/**
 * Base of CountriesActivity. Its callers use nothing beyond the Activity API, so it adds no
 * members of its own.
 */
public class BetterActivity extends Activity {
}
