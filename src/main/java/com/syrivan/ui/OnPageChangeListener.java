package com.syrivan.ui;

/**
 * Callbacks from a Pager. Both receive the pager that changed.
 */
public interface OnPageChangeListener {
    /** Notified when the page changes */
    void onPageChange(Pager pager);
    /** Notified when page count changes */
    void onPageCountChange(Pager pager);
}
