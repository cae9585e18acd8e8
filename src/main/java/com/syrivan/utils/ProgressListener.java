package com.syrivan.utils;

public interface ProgressListener {
    void onProgressUpdate(int percent);
    /**
     * When isError is true, description holds the error message or CANCELED_ON_TIMEOUT.
     */
    void onComplete(boolean isError, String description);
}
