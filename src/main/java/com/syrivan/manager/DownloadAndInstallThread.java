/*
 * Downloads one pack archive on its own thread, extracts it under a root chosen by the pack size,
 * loads it through LoadPackManager and reports through a CompleteListener. The download callbacks
 * record progress and any error into fields, and run checks those fields once the download call
 * returns. Other threads poll getCurrentProgress, set canceled to drop the outcome, and can attach
 * extra listeners.
 */
package com.syrivan.manager;

import android.util.Log;

import com.syrivan.activities.SyrivanConstants;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.ProgressListener;
import com.syrivan.utils.TimeoutEventListener;
import com.syrivan.utils.ZipUtils;

import java.io.File;

public class DownloadAndInstallThread extends Thread {

    private int packId;
    private String url;
    private File destinationFile;
    private CompleteListener completeListener;
    private String errorMessage;
    private int currentProgress;
    private int fileSize;
    /**
     * Read only once, after the download returns; when set, no listener is called and nothing is
     * extracted.
     */
    private volatile boolean canceled;
    /**
     * Cleared when extraction starts; callers read it through isCanInterrupt.
     */
    private volatile boolean canInterrupt = true;
    /**
     * Counts download attempts for the timeout callback, which uses it to cap retries.
     */
    private int currentTry = 1;

    public DownloadAndInstallThread(Integer packId, String url, File destinationFile, int fileSize, CompleteListener completeListener) {
        this.url = url;
        this.destinationFile = destinationFile;
        this.packId = packId;
        this.completeListener = completeListener;
        this.fileSize = fileSize;
    }

    @Override
    public void run() {
        DownloadUtils.downloadFile(url, destinationFile, new ProgressListener() {
            @Override
            public void onProgressUpdate(int progress) {
                currentProgress = progress;
            }

            @Override
            public void onComplete(boolean isError, String error) {
                if (isError) {
                    errorMessage = error;
                }
            }
        }, new TimeoutEventListener() {
            @Override
            public boolean onTimeout() {
                // currentTry starts at 1 and rises on each timeout, so timeouts one to five return
                // true (currentTry becomes 2 to 6) and the sixth returns false, allowing five
                // retries.
                boolean retry;
                if (currentTry == 6) {
                    retry = false;
                } else {
                    currentTry++;
                    retry = true;
                }
                return retry;
            }
        });

        if (!canceled) {
            if (errorMessage == null) {
                canInterrupt = false;
                // Set before extraction, so pollers of getCurrentProgress see 101 for the whole
                // unzip and load phase.
                currentProgress = 101;
                // Target is the size-dependent root plus the pack directory derived from the url,
                // joined by the platform separator; the same path is handed to loadPack.
                String syrivanPath = FileUtils.getSyrivanRootPathForSize(fileSize) + File.separator + FileUtils.getPackDir(url);
                boolean unzipped = ZipUtils.unzip(destinationFile.getAbsolutePath(), syrivanPath);
                // The downloaded archive is deleted whether or not extraction succeeded.
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
                try {
                    // A pack that failed to extract is reported as an error, not loaded in part.
                    if (!unzipped) {
                        throw new Exception("The pack archive could not be extracted");
                    }
                    LoadPackManager.loadPack(packId, syrivanPath);
                    if (completeListener != null) {
                        completeListener.onComplete(false, null);
                    }
                } catch (Exception e) {
                    Log.e(SyrivanConstants.TAG, "Error during load", e);
                    if (completeListener != null) {
                        completeListener.onComplete(true, e.getMessage());
                    }
                    // Dropping the listener after a failure means a later addCompleteListener
                    // starts a new chain instead of joining the failed one; the success path keeps
                    // it.
                    completeListener = null;
                }
            } else {
                if (completeListener != null) {
                    completeListener.onComplete(true, errorMessage);
                }
                completeListener = null;
            }
        }
    }

    public boolean isCanInterrupt() {
        return canInterrupt;
    }

    public void setCanInterrupt(boolean canInterrupt) {
        this.canInterrupt = canInterrupt;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isCanceled() {

        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public CompleteListener getCompleteListener() {
        return completeListener;
    }

    /**
     * Null is ignored; otherwise a second listener wraps the current one so both fire with the
     * same arguments, the earlier one first.
     */
    public void addCompleteListener(final CompleteListener completeListener){
        if(completeListener != null) {
            if (this.completeListener == null) {
                this.completeListener = completeListener;
            } else {
                final CompleteListener oldCompleteListener = this.completeListener;
                this.completeListener = new CompleteListener() {
                    @Override
                    public void onComplete(boolean isError, String errorMessage) {
                        oldCompleteListener.onComplete(isError, errorMessage);
                        completeListener.onComplete(isError, errorMessage);
                    }
                };
            }
        }
    }
}
