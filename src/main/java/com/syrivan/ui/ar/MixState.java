package com.syrivan.ui.ar;

import com.syrivan.ui.ar.math.Matrix;
import com.syrivan.ui.ar.math.MixVector;

public class MixState {
    /**
     * This vector is static, so calls on every MixState share it as scratch space.
     */
    private static final MixVector looking = new MixVector();
  
    public float bearing=0;
    public float pitch=0;

    /**
     * Updates the pitch and bearing of this MixState
     * Thread-safety is questionable here, be careful!
     * @param matrix current rotation-matrix
     */
    public void calcPitchBearing(Matrix matrix){
        // With a null matrix, bearing and pitch keep their previous values.
        if (matrix!=null) {

            // The compass-bearing can be calculated from the
            // rotation-matrix. It is defined as the angle between
            // the projection of the y-axis onto the x-y-plane and
            // the y-axis (=magnetic north)

            // !!! this implementation expects the rotation matrix
            // !!! to be transposed (thus the 'inverse' rotation-
            // !!! matrix is expected)

            // project y-axis on the x-y-plane:
            looking.set(0, 0, 0);

            // The caller's matrix is transposed in place; the second transpose below restores it
            // before the method returns.
            matrix.transpose();
            looking.set(1, 0, 0);
            // The bearing below is truncated to whole degrees and wrapped into 0..359, e.g. an
            // angle of -90.5 gives 269.
            looking.prod(matrix);

            // calculate the angle between y-axis and the projection
            bearing=(int)(MixUtils.getAngle(0, 0, looking.x, looking.z) + 360) % 360;

            // The pitch can be calculated in a similar way. But since
            // the pitch has a small range of 180 degrees (-90..+90)
            // and -- more importantly -- the pitch must contain the
            // information about +- ("up or down?") we calculate the
            // pitch differently.
            matrix.transpose();

            // pitch is the angle between y-axis and the y-z-plane
            looking.set(0, 1, 0);
            looking.prod(matrix);
            // no transpose needed for angle-calc in this case
            // (same as -90cc rotation along x-axis)
            pitch = -MixUtils.getAngle(0, 0, looking.y, looking.z);

        }
    }    

    public MixState(){
        
    }
}
