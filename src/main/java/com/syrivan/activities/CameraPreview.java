/*
 * Displays a camera preview by adding a Preview view into the layout's preview frame on creation.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.syrivan.R;
import com.syrivan.ui.Preview;

public class CameraPreview extends Activity {
	
	Preview preview;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);
        // The Preview is built with this activity as its context and kept in a field.
        preview = new Preview(this);
        ((FrameLayout) findViewById(R.id.preview)).addView(preview);
    }
}
