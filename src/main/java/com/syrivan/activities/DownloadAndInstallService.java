/*
 * Runs file downloads, each on its own DownloadAndInstallThread, and tracks the running ones by
 * absolute destination path. Clients bind through LocalBinder and start a download with
 * downloadFileAndInstallFile. By that same path they can then query size or progress, add
 * listeners or cancel. A start command carrying CANCEL and FILE_PATH cancels as well. Each
 * completion reaches the caller's listener, then the global listener, and then drops that path's
 * entry.
 */
package com.syrivan.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.syrivan.manager.CompleteListener;
import com.syrivan.manager.DownloadAndInstallThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadAndInstallService extends Service
{
    /**
     * Value of the COMMAND extra that asks onStart to cancel the download named by FILE_PATH.
     */
    public static final int CANCEL = 1;
    public static final String COMMAND = "COMMAND";
    public static final String FILE_PATH = "FILE_PATH";

    /**
     * Holds one entry per destination path. Starting a second download to the same path replaces
     * the entry, and the earlier thread keeps running untracked. Every access holds the service's
     * lock, since downloads end on their own threads.
     */
    private final Map<String, DownloadAndInstallThread> currentRunningThreads = new HashMap<>();
    private final IBinder binder = new LocalBinder();
    private CompleteListener globalCompleteListener;

    @Override
    public IBinder onBind( Intent intent )
    {
        return binder;
    }

    @Override
    public void onStart( Intent intent, int startId )
    {
        if( intent != null )
        {
            // A missing COMMAND yields -1. Any value other than CANCEL is only logged.
            int command = intent.getIntExtra( COMMAND, -1 );
            Log.d( SyrivanConstants.TAG, "AsyncService.onStart got startId:" + startId + " COMMAND:" + command );
            if( command == CANCEL )
            {
                String filePath = intent.getStringExtra( FILE_PATH );
                stopDownload( filePath );
            }
        }
    }

    public void downloadFileAndInstallFile( Integer packId, String url, File destinationFile, int fileSize, CompleteListener completeListener )
    {
        DownloadAndInstallThread downloadAndInstallThread = new DownloadAndInstallThread( packId, url, destinationFile, fileSize,
                getProgressListener( packId, destinationFile, completeListener ) );
        // The thread is registered before start(). Otherwise its completion callback, which
        // removes the entry, could run before the entry exists and leave a stale one behind.
        putNewDownloadThread( downloadAndInstallThread );
        downloadAndInstallThread.start();
    }

    /**
     * Wraps the caller's listener so that every finished download, failed or not, also notifies
     * the global listener and drops its map entry. Removal runs after both listeners, so during
     * their callbacks the path still reports size and progress.
     */
    private CompleteListener getProgressListener( final Integer packId, final File destinationFile, final CompleteListener userCompleteListener )
    {
        return new CompleteListener()
        {
            @Override
            public void onComplete( boolean isError, String message )
            {
                if( userCompleteListener != null )
                {
                    userCompleteListener.onComplete( isError, message );
                }
                if( globalCompleteListener != null )
                {
                    globalCompleteListener.onComplete( isError, message );
                }
                // Keyed by getAbsolutePath(), matching the key that putNewDownloadThread used.
                removeDownloadThread( destinationFile.getAbsolutePath() );
            }
        };
    }

    private synchronized void putNewDownloadThread( DownloadAndInstallThread downloadAndInstallThread )
    {
        String destinationFilePath = downloadAndInstallThread.getDestinationFile().getAbsolutePath();
        currentRunningThreads.put( destinationFilePath, downloadAndInstallThread );
    }

    private synchronized void removeDownloadThread( String destinationFilePath )
    {
        if( destinationFilePath != null )
        {
            currentRunningThreads.remove( destinationFilePath );
        }
    }

    /**
     * Returns -1 when no download is tracked for the path, which includes after it finished or was
     * stopped.
     */
    public int getFileSize( String destinationFilePath )
    {
        int fileSize = -1;
        synchronized( this )
        {
            if( currentRunningThreads.containsKey( destinationFilePath ) )
            {
                DownloadAndInstallThread downloadAndInstallThread = currentRunningThreads.get( destinationFilePath );
                fileSize = downloadAndInstallThread.getFileSize();
            }
        }
        return fileSize;
    }

    /**
     * Follows the same -1 rule as getFileSize; otherwise it returns whatever progress the thread
     * reports.
     */
    public int getCurrentProgress( String destinationFilePath )
    {
        int progress = -1;
        synchronized( this )
        {
            if( currentRunningThreads.containsKey( destinationFilePath ) )
            {
                DownloadAndInstallThread downloadAndInstallThread = currentRunningThreads.get( destinationFilePath );
                progress = downloadAndInstallThread.getCurrentProgress();
            }
        }
        return progress;
    }
    
    /**
     * Does nothing when the path isn't tracked, so a listener added after completion is never
     * called.
     */
    public void addCompleteListener( String destinationFilePath, CompleteListener listener )
    {
        synchronized( this )
        {
            if( currentRunningThreads.containsKey( destinationFilePath ) )
            {
                DownloadAndInstallThread downloadAndInstallThread = currentRunningThreads.get( destinationFilePath );
                downloadAndInstallThread.addCompleteListener( listener );
            }
        }
    }

    public void stopDownload( String destinationFilePath )
    {
        synchronized( this )
        {
            if( currentRunningThreads.containsKey( destinationFilePath ) )
            {
                DownloadAndInstallThread downloadAndInstallThread = currentRunningThreads.get( destinationFilePath );
                try
                {
                    // Threads that report they can't be interrupted are left running. Only
                    // interruptible ones are flagged canceled and then interrupted.
                    if( downloadAndInstallThread.isCanInterrupt() )
                    {
                        downloadAndInstallThread.setCanceled( true );
                        downloadAndInstallThread.interrupt();
                    }
                }
                catch( Exception e )
                {
                    Log.e( "SYRIVAN", e.getMessage(), e );
                }
                
            }
            // The entry is removed whether or not the thread was interrupted, so later size and
            // progress queries return -1. The monitor is reentrant, so this nested synchronized
            // call does not block.
            removeDownloadThread( destinationFilePath );
        }
    }

    public CompleteListener getGlobalCompleteListener()
    {
        return globalCompleteListener;
    }

    /**
     * A listener set here is called on the completion of every download started afterwards, after
     * that download's own listener.
     */
    public void setGlobalCompleteListener( CompleteListener globalCompleteListener )
    {
        this.globalCompleteListener = globalCompleteListener;
    }

    /**
     * Binder that gives bound clients direct access to this service.
     */
    public class LocalBinder extends Binder
    {
        public DownloadAndInstallService getService()
        {
            return DownloadAndInstallService.this;
        }
    }
}
