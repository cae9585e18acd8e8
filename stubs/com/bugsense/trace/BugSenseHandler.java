/*
 * Stand-in for the BugSense crash reporter (not served by any registry). It reports nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void setup(Context context, String apiKey) {
    }
}
