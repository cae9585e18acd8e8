package com.syrivan.manager;

/**
 * Receives the outcome of a download-and-install run such as DownloadAndInstallThread's.
 */
public interface CompleteListener {

    /**
     *
     * @param isError flag to determine is there any error occurred during loading.
     *                if true errorMessage will contain error string message
     * @param errorMessage represent error message during load phase. Null if no errors occurred in the process.
     */
    public void onComplete(boolean isError, String errorMessage);

}
