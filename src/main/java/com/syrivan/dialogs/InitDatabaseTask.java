/*
 * Seeds the local database in the background on first use and after resource updates, then reports
 * the outcome to a listener on the UI thread. doInBackground runs three independent checks in
 * order: categories from a raw XML resource when none are stored, dictionaries when the bundled
 * languages version is newer than the one saved in preferences, and packs from the map XML when
 * none are stored. Any exception stops the remaining steps and yields false; onPostExecute then
 * hands that Boolean to the CompletionListener.
 */
package com.syrivan.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.syrivan.R;
import com.syrivan.activities.SyrivanConstants;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Categories;
import com.syrivan.model.Packs;
import com.syrivan.utils.FileUtils;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class InitDatabaseTask extends AsyncTask<String, Integer, Boolean> {

    public static final String ARGENTINA_STR_ID = "South_America/Argentina";

    public static final String ARGENTINA_ZIP = "south_america_argentina.zip";

    /**
     * Preferences key holding the dictionary version last migrated; it is compared with the
     * languages_version string resource.
     */
    public static final String LANGUAGES_VERSION = "languages_version";

    private Context context;
    /**
     * Turns true once the work ends, whether it succeeded or failed, so it means finished rather
     * than successful.
     */
    private boolean complete = false;
    /**
     * Filled by parseMap and read by migrateMapToDataBase, so the two must run in that order.
     */
    private Packs packs;
    private CompletionListener completionListener;

    public InitDatabaseTask(Context context, CompletionListener completionListener) {
        this.context = context;
        this.complete = false;
        this.completionListener = completionListener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        long start = System.currentTimeMillis();
        try {
            SyrivanManager syrivanManager = SyrivanContext.getSyrivanManager();

            if (syrivanManager.getPoiCategories().size() == 0) {
                Serializer serializer = new Persister();
                InputStream inputStream = context.getResources().openRawResource(R.raw.categories);
                try {
                    Categories categories = serializer.read(Categories.class, inputStream);
                    syrivanManager.migrateCategoriesToDataBase(categories);
                } finally {
                    inputStream.close();
                }
            }

            SharedPreferences sharedPreferences = SyrivanContext.getContext().getSharedPreferences("syrivan_prefs", Context.MODE_PRIVATE);
            // The -1 default means a fresh install migrates whenever the resource version is 0 or
            // higher, e.g. 3 > -1.
            int languagesVersion = sharedPreferences.getInt(LANGUAGES_VERSION, -1);
            // parseInt throws NumberFormatException on a non-numeric resource; that lands in the
            // catch below and the task returns false.
            int newLanguagesVersion = Integer.parseInt(SyrivanContext.getResources().getString(R.string.languages_version));

            if (newLanguagesVersion > languagesVersion) {
                syrivanManager.deleteAllLanguages();
                Log.i("SYRIVAN", "Dictionaries deleted");
                syrivanManager.migrateDictionaries();

                // The new version is saved only after deletion and migration finish, so a failure
                // midway repeats the whole dictionary step on the next run.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(LANGUAGES_VERSION, newLanguagesVersion);
                editor.commit();
            }
            if (syrivanManager.getPacks().size() == 0) {
                parseMap();
                migrateMapToDataBase();
            }
            complete = true;

        } catch (Exception e) {
            complete = true;
            Log.e(SyrivanConstants.TAG, e.getMessage(), e);
            return false;
        } finally {
            long end = System.currentTimeMillis();
            // (end - start) / 1000 % 60 logs whole seconds wrapped at a minute, e.g. 75,500 ms
            // gives 75 and then 15.
            Log.i(SyrivanConstants.TAG, "  doInBackground time: " + (end - start) / 1000 % 60);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs after doInBackground on the UI thread; result is false when any step threw.
        complete = true;
        if(completionListener != null) {
            completionListener.onComplete(result);
        }
    }

    /**
     * Parse errors are logged and passed on, so the packs are not migrated.
     */
    private void parseMap() throws Exception {
        InputStream mapStream = null;
        try {
            long start = System.currentTimeMillis();
            Serializer serializer = new Persister();
            mapStream = FileUtils.getMapStream();
            packs = serializer.read(Packs.class, mapStream);
            long end = System.currentTimeMillis();
            Log.i(SyrivanConstants.TAG, " doInBackground : parseMap time: " + (end - start) / 1000 % 60);
        } catch (Exception e) {
            Log.e("SYRIVAN", e.getMessage(), e);
            throw e;
        } finally {
            if (mapStream != null) {
                mapStream.close();
            }
        }
    }

    private void migrateMapToDataBase() throws Exception {
        long start = System.currentTimeMillis();
        SyrivanManager syrivanManager = SyrivanContext.getSyrivanManager();
        syrivanManager.migratePacksToDataBase(packs);
        long end = System.currentTimeMillis();
        Log.i(SyrivanConstants.TAG, " doInBackground : migrateMapToDataBase time: " + (end - start) / 1000 % 60);
    }

    public boolean isComplete() {
        return complete;
    }

    public interface CompletionListener {
        public void onComplete(Boolean result);
    }
}
