/*
 * Callback contract tracking a named pack's progress, completion and cancellation.
 */
package com.syrivan.utils;

public interface IProgressTracker {

   void onProgress(Integer progress);

   void onComplete();

   String getPackName();

    void onCancel();
}
