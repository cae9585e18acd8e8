package com.syrivan.utils;

public interface ProgressListener {
    void onProgressUpdate(int percent);
    /**
     * When isErrorCompile is true, description holds the error message or CANCELED_ON_TIMEOUT.
     */
    void onComplete(boolean isErrorCompile, String description);
}
