/*
 * Downloads the country map XML, parses it into packs with Simple XML, downloads each pack's image
 * and thumbnail, and then stores the packs in the database. Progress and errors go to a
 * ComplexProgressListener. Each background step sets a shared stage field, and onProgressUpdate
 * reads that field on the UI thread to scale every value into one 0–100 bar and choose a message.
 * When a download times out twice or reports an error, the background thread waits in errorStage
 * while the UI shows a retry dialog: Yes resumes the step and No cancels the task. A cancelled
 * task ends in onCancelled, which deletes all packs and reports failure; otherwise onPostExecute
 * reports success.
 */
package com.syrivan.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syrivan.R;
import com.syrivan.model.Pack;
import com.syrivan.model.Packs;
import com.syrivan.utils.ComplexProgressListener;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.ProgressListener;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.TimeoutEventListener;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LoadCountriesListTask extends AsyncTask<String, Integer, Map<String, String>> {
	
	private Packs packs;
	/**
	 * Current step, one of the stage constants. The background thread and the UI callbacks both
	 * write it, and onProgressUpdate reads it to choose how to scale a value. It starts at 0,
	 * which matches no case there.
	 */
	private volatile int stage = 0;
	/**
	 * Stage to return to when the user picks Yes after errorStage.
	 */
	private int oldStage;
	private int currentResourceIndex;
	private ComplexProgressListener listener;
	/**
	 * Set by errorStage to hold the background thread, and cleared by the dialog's Yes handler.
	 */
	private volatile boolean paused;
	private String errorMessage;
	private Context context;
	/**
	 * Timeout count for the current download: 1 before any timeout, 2 after the first, and 3 after
	 * the second, when the onTimeout callbacks stop returning true. It is reset to 1 before each
	 * download and by the retry dialog.
	 */
	private volatile int tryCount = 1;
	/**
	 * Stage codes compared in onProgressUpdate, which also switches to MIGRATE_COUNTRIES_STAGE
	 * once every resource has been counted.
	 */
	public static final int DOWNLOAD_MAP_STAGE = 1;
	public static final int PARSE_MAP_STAGE = 2;
	public static final int DOWNLOAD_RESOURCES_STAGE = 3;
	public static final int MIGRATE_COUNTRIES_STAGE = 4;
	public static final int ERROR_STAGE = 5;
	public static final int ERROR_STAGE_NO_SD_CARD = 6;
	
	
	public LoadCountriesListTask(ComplexProgressListener listener, Context activity) {
		this.listener = listener;
		this.context = activity;
	}
	
    /**
     * The steps must run in this order: parsing needs the downloaded map file, and resource
     * downloads need the parsed packs. The result map is always empty. An exception skips the
     * remaining steps, keeps its message in errorMessage and cancels the task, so onCancelled
     * reports it.
     */
    @Override
    protected Map<String, String> doInBackground( final String... args ) {
        Map<String, String> result = new HashMap<String, String>();

		// An InterruptedException skips the remaining steps without setting errorMessage or
		// calling cancel, so unless the task was cancelled elsewhere, onPostExecute reports
		// success.
		try {
			downloadMapFile();
			parseMap();
			downloadCountriesResources();
			migrateMapToDataBase();
        } catch (InterruptedException e) { 
         // ignore
        } catch (final Exception ex) {
            Log.e("SYRIVAN", ex.getMessage(), ex);
            errorMessage = ex.getMessage();
            cancel(false);
        }

        return result;
    }
    
    private void migrateMapToDataBase() throws Exception {
        // The stage is set before migrating, so the closing publishProgress(100) maps to 100% with
        // the database-update message.
        stage = MIGRATE_COUNTRIES_STAGE;
        SyrivanManager syrivanManager = SyrivanContext.getSyrivanManager();
        syrivanManager.migratePacksToDataBase(packs);
        publishProgress(100);
	}

	private void downloadMapFile() throws Exception {
          stage = DOWNLOAD_MAP_STAGE;
          String url = SyrivanContext.getResources().getString(R.string.map_url); 
          // Reset here because every download in the task shares this counter.
          tryCount = 1;
          boolean isDownloaded = false;
          // The loop repeats only after errorStage returns. That happens either after Yes, which
          // clears errorMessage and sets tryCount back to 1, or after a cancel, which ends the
          // loop.
          while(!isDownloaded && !isCancelled()) {
              DownloadUtils.downloadFile(url, FileUtils.getMapFile(), new ProgressListener() {

                  @Override
                  public void onProgressUpdate(int percent) {
                      publishProgress(percent);
                  }
                  
                  public void onComplete(boolean isError, String message) {
                      if(isError) {
                          errorMessage = message;
                      } else { 
                          // onProgressUpdate turns this into 5% with the process_countries
                          // message.
                          publishProgress(100);
                      }
                  }

              },  new TimeoutEventListener() {
                  
                  @Override
                  public boolean onTimeout() {
                      boolean repeat = false;
                      // First timeout: tryCount goes from 1 to 2 and true is returned. Second
                      // timeout: it goes from 2 to 3 and false is returned, so after two timeouts
                      // tryCount == 3 below.
                      if(tryCount == 2) {
                          tryCount++;
                      } else {
                          repeat = true;
                          tryCount++;
                      }
                      return repeat;
                  }
              });
              // Either the timeouts ran out or onComplete reported an error. errorStage then
              // blocks this thread and hands the choice to the UI. Only the map download passes
              // its message on, so only here can SD_CARD_NOT_AVAILABLE lead to the no-SD-card stage.
              if(tryCount == 3 || errorMessage != null) {
                  LoadCountriesListTask.this.errorStage(errorMessage);
              } else {
                  isDownloaded = true;
              }
          }
    }

    /**
     * A parse failure records the message, requests cancellation and is passed on, so the caller
     * skips the remaining steps.
     */
    private void parseMap() throws Exception {
    	InputStream mapStream = null;
    	try {
    		stage = PARSE_MAP_STAGE;
        
    		Serializer serializer = new Persister();
    		mapStream = FileUtils.getMapStream();
    		packs = serializer.read(Packs.class, mapStream);
    		publishProgress(100);
    	} catch (Exception e) {
    		errorMessage = e.getMessage();
    		Log.e("SYRIVAN", e.getMessage(), e);
    		cancel(false);
    		throw e;
    	} finally {
    		if (mapStream != null) {
    			mapStream.close();
    		}
    	}
    }

    /**
     * For each pack, downloads the full image and then the thumbnail into the media folder, with
     * the same timeout and pause-for-retry handling as the map download. A cancel ends the current
     * loop and skips the remaining packs.
     */
    private void downloadCountriesResources() {
        stage = DOWNLOAD_RESOURCES_STAGE;
        File mediaFolder = FileUtils.getMediaFolder();
        currentResourceIndex = 0;
        for (final Pack pack : packs.getPacks()) {
        	if(!isCancelled()) {
        	    tryCount = 1;
        	    boolean isDownloaded = false;
        	    String url = pack.getImage().getSrc();
        	    // Each file is named by the MD5 of its URL, so a given URL always maps to the same
        	    // file in the media folder.
        	    String fileName = StringUtils.md5(url);
        	    File target = new File(mediaFolder, fileName);
                while (!isDownloaded && !isCancelled()) {
                    DownloadUtils.downloadFile(url,
                    		target,
                    		new ProgressListener() {
                    	
    					@Override
    					public void onProgressUpdate(int percent) {
    						publishProgress(percent);
    					}
    					
    					public void onComplete(boolean isError, String message) {
    						if(isError) {
    						    errorMessage = message;
    						} 
    					}
    	        	},  new TimeoutEventListener() {
    	        	    
    	                @Override
    	                public boolean onTimeout() {
    	                    boolean repeat = false;
    	                    if(tryCount == 2) {
    	                        tryCount++;
    	                    } else {
    	                        repeat = true;
    	                        tryCount++;
    	                    }
    	                    return repeat;
    	                }
    	            });
    	        	if(tryCount == 3 || errorMessage != null) {
    	        	    LoadCountriesListTask.this.errorStage(null);
    	        	} else {
    	        	    isDownloaded = true;
    	        	}
                }
                // Reset so the thumbnail loop runs even though the image loop ended with
                // isDownloaded true.
                isDownloaded = false;
                while (!isDownloaded && !isCancelled()) {
                    // Unlike the image loop, the counter and target are set inside this loop, so
                    // each retry starts again from tryCount 1.
                    tryCount = 1;
                    url = pack.getImage().getThumbSrc();
                    fileName = StringUtils.md5(url);
                    target = new File(mediaFolder, fileName);
                    DownloadUtils.downloadFile(url,
                            target,
                            new ProgressListener() {

                            @Override
                            public void onProgressUpdate(int percent) {
                                publishProgress(percent);
                            }
                            
                            public void onComplete(boolean isError, String message) {
                                if(isError) {
                                    errorMessage = message;
                                } else {
                                    publishProgress(100);
                                    // currentResourceIndex counts packs whose thumbnail finished
                                    // without error; onProgressUpdate divides it by the pack
                                    // count.
                                    currentResourceIndex++;
                                }
                            }
                        },  new TimeoutEventListener() {
                            
                            @Override
                            public boolean onTimeout() {
                                boolean repeat = false;
                                if(tryCount == 2) {
                                    tryCount++;
                                } else {
                                    repeat = true;
                                    tryCount++;
                                }
                                return repeat;
                            }
                        });
                        if(tryCount == 3 || errorMessage != null) {
                            LoadCountriesListTask.this.errorStage(null);
                        } else {
                            isDownloaded = true;
                        }
                }
        	}
        }
    }

	private void errorStage(String msg) {
		// Saved so the Yes handler can put the task back into the step that failed.
		oldStage = stage;
		if(msg != null && msg.equals(DownloadUtils.SD_CARD_NOT_AVAILABLE)) {
			stage = ERROR_STAGE_NO_SD_CARD;
		} else {
			stage = ERROR_STAGE;
		}
		// Delivered on the UI thread, where the new stage makes onProgressUpdate either show the
		// retry dialog or, for a missing SD card, cancel the task.
		publishProgress(0);
		paused = true;
		// Checks every 100 ms. Yes clears paused, while No and the SD-card case cancel; any of
		// these ends the wait.
		while(paused && !isCancelled()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
	    		errorMessage = e.getMessage();
	    		Log.e("SYRIVAN", e.getMessage(), e);
	    		cancel(false);
			}
		}
	}

	/**
	 * Maps each published value onto one overall bar: map download 0–5, parsing 10, resources
	 * 10–100 and migration 100. The stage is read when the update is delivered on the UI thread.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(listener != null)
		{
			int progress = values[0];
			switch(stage) {
				case DOWNLOAD_MAP_STAGE:
					// Integer arithmetic: a 60% map download gives 60 * 5 / 100 = 3, and 100 gives
					// 5.
					progress = progress * 5 / 100;
					if(values[0] == 100) {
						listener.onProgressUpdate(progress, SyrivanContext.getResources().getString(R.string.process_countries));
					}else{
						listener.onProgressUpdate(progress);
					}
					break;
				case PARSE_MAP_STAGE:
					progress = 10;
					listener.onProgressUpdate(progress, SyrivanContext.getResources().getString(R.string.loading_resources));
					break;					
				case DOWNLOAD_RESOURCES_STAGE:	
					int resourceCount = packs.getPacks().size();
					// Example: with 3 of 12 packs done, 3 / 12 * 100 * 0.9 = 22.5, which is cast
					// to 22, plus 10 gives 32. With 12 of 12 the result is 100.
					progress = (int) ((float) currentResourceIndex / (float) resourceCount * 100 * 0.9) + 10;
					if(currentResourceIndex == resourceCount) {
						listener.onProgressUpdate(progress, SyrivanContext.getResources().getString(R.string.database_update));
						// After this switch, later updates use the migration case even before
						// migrateMapToDataBase runs.
						stage = MIGRATE_COUNTRIES_STAGE;
					}else{
						listener.onProgressUpdate(progress, SyrivanContext.getResources().getString(R.string.loading_resources) + " (" + currentResourceIndex + "/" + resourceCount + ")");
					}
					break;
				case MIGRATE_COUNTRIES_STAGE:
					progress = 100;
					listener.onProgressUpdate(progress, SyrivanContext.getResources().getString(R.string.database_update));						
					break;
				case ERROR_STAGE:
					InterfaceUtils.showConfirmDialog(context, "", context.getString(R.string.server_down_try), new InterfaceUtils.ConfirmHandler() {
						
						@Override
						public void onYes() {
							// Yes resumes the paused step with a fresh timeout count and no error.
							stage = oldStage;
							errorMessage = null;
							paused = false;
							tryCount = 1;
						}
						
						@Override
						public void onNo() {
							// Cancelling ends errorStage's wait and the download loop around it.
							errorMessage = context.getString(R.string.server_down);
							LoadCountriesListTask.this.cancel(false);
						}
					});
					break;
				case ERROR_STAGE_NO_SD_CARD:
					errorMessage = context.getString(R.string.no_sd_card);
					InterfaceUtils.toast(errorMessage);
					// Cancelling here ends errorStage's wait and the download loop that called it.
					cancel(false);
					break;
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		try {
			SyrivanManager syrivanManager = SyrivanContext.getSyrivanManager();
			syrivanManager.deleteAllPacks();
		} catch (Exception e) {
			Log.e("SYRIVAN", e.getMessage(), e);
		}
		if(listener != null) {
			listener.onComplete(true, errorMessage);
		}
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		if(listener != null) {
			listener.onComplete(false, null);
		}
	}
}
