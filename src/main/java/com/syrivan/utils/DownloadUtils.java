package com.syrivan.utils;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.syrivan.manager.SyrivanContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers for resumable HTTP downloads and for checking storage space.
 */
public class DownloadUtils {
	public final static String CANCELED_ON_TIMEOUT = "CANCELED_ON_TIMEOUT";
	public final static String SD_CARD_NOT_AVAILABLE = "SD_CARD_NOT_AVAILABLE";

	private final static int MAX_BUFFER_SIZE = 8192;

    private static final double SIZE_MULTIPLIER = 2.3;

    /** Скачивает файл по заданному URL без обработки TimeOut.
     * @param urlStr - По заданному URL скачиваем файл и сохраняем в destFile
     * @param destFile - Конечное место назначения файла.
     * @param progressListener - Интерфейс для обработки процесса загрузки файла.
     */
    public static void downloadFile(String urlStr, File destFile, ProgressListener progressListener) {
        downloadFile(urlStr, destFile, progressListener, null);
    }

	/** Скачивает файл по заданному URL.
	 * @param urlStr - По заданному URL скачиваем файл и сохраняем в destFile
     * @param destFile - Конечное место назначения файла.
	 * @param progressListener - Интерфейс для обработки процесса загрузки файла.
	 * @param timeoutEventListener - Интерфейс для обработки TimeOut во время закачки.
	 */
	public static void downloadFile(	String urlStr,
                                     	File destFile,
                                     	ProgressListener progressListener,
                                     	TimeoutEventListener timeoutEventListener) {

        boolean isCompleted = false;

        boolean isCanceled = false;

        int currentDownloadedBytesCount = 0;

        // -1 means the content length has not been read yet; only the first response sets it.
        int maxSize = -1;

        // A gzip body is counted in decoded bytes, which no range of the encoded body matches.
        boolean isGzip = false;

		OutputStream outputStream = null;
		try {
			// Appends, so a file that already holds the whole content keeps it; a whole body below
			// starts the file over.
			final FileOutputStream fileOutputStream = new FileOutputStream(destFile, true);
			outputStream = new BufferedOutputStream(fileOutputStream, MAX_BUFFER_SIZE);
			// Retries after read timeouts until the body ends or the timeout listener cancels.
			// Without a listener, a timeout is always retried.
			while ((!isCompleted)&&(!isCanceled))
			{
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
					// Only the read timeout is set; connect uses the connection default.
					connection.setReadTimeout(10000);

					if (currentDownloadedBytesCount > 0 && !isGzip) {
						// Resumes from the bytes already written. This is why the output stream
						// stays open across attempts and only the input is closed. A gzip body is
						// fetched whole again.
						connection.setRequestProperty("Range", "bytes=" + currentDownloadedBytesCount + "-");
					}

					connection.connect();

                    InputStream inputStream = null;
					try
					{
						inputStream = connection.getInputStream();
						isGzip = "gzip".equals(connection.getContentEncoding());
					if (isGzip) {
                        inputStream = new GZIPInputStream(inputStream);
                    } else {
                        inputStream = new BufferedInputStream(inputStream, MAX_BUFFER_SIZE);
                    }

						if (maxSize == -1) {
								// Read once, so a later ranged response's shorter length never
								// replaces the full size.
								maxSize = connection.getContentLength();
                                if ((maxSize > 0) && (destFile.exists()) && (maxSize == destFile.length())) {
                                    if (progressListener != null) {
                                        progressListener.onProgressUpdate(100);
                                        progressListener.onComplete(false, null);
                                    }
                                    return;
                                }
							}

							if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
								// A whole body (the first, or one from a server that ignores the
								// range) replaces what the file holds.
								outputStream.flush();
								fileOutputStream.getChannel().truncate(0);
								currentDownloadedBytesCount = 0;
							}

							byte data[] = new byte[MAX_BUFFER_SIZE];

							int count;

							if (MAX_BUFFER_SIZE > 0)
								while (((count = inputStream.read(data)) != -1) && !isCanceled) {
									outputStream.write(data, 0, count);
									currentDownloadedBytesCount += count;
									if (progressListener != null){
                                        if (maxSize > 0) {
                                            // For example, 4096 of 8192 bytes gives 50. When the
                                            // length is unknown (-1 or 0), 0 is reported instead.
                                            int percentOfLoad = (int) (((float) currentDownloadedBytesCount) / maxSize * 100);
                                            progressListener.onProgressUpdate(percentOfLoad);
                                        } else{
                                            progressListener.onProgressUpdate(0);
                                        }
                                    }
									try {
										// An interruption is only logged; the loop keeps reading.
										Thread.sleep(1);
									} catch (InterruptedException e) {
										Log.e("SYRIVAN", "InterruptedException  :" + e.getMessage());
									}
								}

							// A normal end of stream finishes the loop.
							if (!isCanceled)
								isCompleted = true;

                    } catch (SocketTimeoutException e) {
                        // The listener decides the outcome: returning false cancels, anything else
                        // retries after a 500 ms pause.
                        isCompleted=false;
                        if (timeoutEventListener != null) {
                            if (!timeoutEventListener.onTimeout())
                            {
                                isCanceled = true;
                            }
                        }
                        Thread.sleep(500);
                        Log.e("SYRIVAN","Timeout during download url :" + urlStr);
                    } finally {//закрываем только поток ввода, чтобы загрузка продолжилась с текущего места позже перезаливкой.
                            if (inputStream != null)
                            {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    Log.e("SYRIVAN", "error close stream", e);
                                }
                            }
					}

				} catch (Exception e) {
					// Any other failure ends the download at once and reports an error carrying
					// the exception message.
					Log.e("SYRIVAN", e.getMessage(), e);
                    if (progressListener != null) {
                        progressListener.onComplete(true, e.getMessage());
                    }
                    return;
				}

			}
			// Closed only after all attempts, because retries keep appending to the same stream.
			outputStream.flush();
			outputStream.close();

			if (progressListener != null) {
				if (!isCanceled) {
					progressListener.onProgressUpdate(100);
					progressListener.onComplete(false, null);
				} else {
					// A cancellation is reported as an error, with CANCELED_ON_TIMEOUT as the
					// description.
					progressListener.onComplete(true, CANCELED_ON_TIMEOUT);
				}
			}
		} catch (Exception e) {
			Log.e("SYRIVAN", e.getMessage(), e);
			if (progressListener != null) {
				progressListener.onComplete(true, e.getMessage());
			}
		} finally {
			// Every return above leaves through here, so the file is closed on each of them.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e("SYRIVAN", "error close stream", e);
				}
			}
		}
	}

    /**
     * With no active network the call throws, and the catch turns that into false.
     */
    public static boolean isOnline(ConnectivityManager manager) {
        try {
            return manager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSDCardAvailable(){
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    private static boolean isSpaceAvailable(int sizeForFile)
    {
        return checkSpace(Environment.getExternalStorageDirectory().getPath(), sizeForFile);
    }

    private static boolean isSpaceInnerStorageAvailable(int sizeForFile)
    {
        return checkSpace(Environment.getDataDirectory().getPath(), sizeForFile);
    }

    /**
     * Requires 2.3 times the file size free. For example, a 100 MB file needs more than 230 MB
     * available.
     */
    private static boolean checkSpace(String path, int sizeForFile) {
        StatFs stat = new StatFs(path);
        double available = ((double)stat.getAvailableBlocks()) * ((double)stat.getBlockSize());
        return available > ((double)sizeForFile) * SIZE_MULTIPLIER;
    }

    /**
     * Есть ли свободное место, где-нибудь, чтобы его разместить
     * @param sizeForFile размер для файла, который хотим поместить
     * @return true, если место есть в выбранном хранилище
     */
    public static boolean isReallyHaveSpaceAvailable(int sizeForFile)
    {
        // Chooses the storage first, then checks space only in the chosen one.
        return isReallyShouldUseInnerStorage(sizeForFile) ? isSpaceInnerStorageAvailable(sizeForFile) : isSpaceAvailable(sizeForFile);
    }

    /**
     * True when no card is mounted, or the card lacks space.
     */
    public static boolean isReallyShouldUseInnerStorage(int sizeForFile)
    {
        //Внутреннее хранилище используем, если карты нет или места на ней нет
        return !isSDCardAvailable() || (!isSpaceAvailable(sizeForFile));
    }
}
