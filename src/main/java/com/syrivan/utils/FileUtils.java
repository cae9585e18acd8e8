/*
 * Works out where app data lives and builds file paths under it. The root is a folder on external
 * storage when that storage is mounted, otherwise the app's private files directory. Resource
 * files sit in a media subfolder of a pack or countries folder, named by StringUtils.md5 of their
 * source URL. The path helpers go through checkRootPath, which creates the root folder as a side
 * effect, so a path lookup can create directories. The remaining static helpers copy streams,
 * decode drawables with a placeholder fallback, delete folders and parse a UTF-16 tab-separated
 * dictionary.
 */
package com.syrivan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.syrivan.R;
import com.syrivan.activities.SyrivanConstants;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.DictionaryItem;
import com.syrivan.model.Event;
import com.syrivan.model.Image;
import com.syrivan.model.POI;
import com.syrivan.model.Pack;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public class FileUtils{
    /*public constants
    ---------------------------------------------------------------------------------------------*/
    public static final int MAX_BUFFER_SIZE = 1024;
    /**
     * Subfolder, under a pack or countries folder, that holds the hashed resource files.
     */
    public final static String MEDIA_FOLDER = "media";
    /**
     * getSomePath treats this folder specially and returns its paths without any root prefix.
     */
    public final static String COUNTRIES_FOLDER = "countries";

    /*private constants
    ---------------------------------------------------------------------------------------------*/
    private static final String SYRIVAN_DATA_FOLDER = "syrivan_data";

	/*constructor
	---------------------------------------------------------------------------------------------*/
    private FileUtils(){
        //not called
    }

    /*public static methods
    ---------------------------------------------------------------------------------------------*/
    public static byte[] getBytesFromInputStream(InputStream input) throws IOException{
        ByteArrayOutputStream ous = new ByteArrayOutputStream();
        byte[] page = new byte[2024];
        // Reads in 2024-byte pages until end of stream, so the whole stream is held in memory at
        // once.
        for (int n = input.read(page); n > 0; n = input.read(page)) {
            ous.write(page, 0, n);
        }
        return ous.toByteArray();
    }

    public static byte[] downloadUrl(String url) {
        return new byte[0];
    }

    /**
     * delete
     * рекурсивное удаление папки и всего ее содержимого
     * @param dir - адрес директории для удаления
     */
    public static void deleteRecursive(File dir)
    {
        // A plain file or a missing path is left untouched; only directories are deleted.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                File temp = new File(dir, children[i]);
                // Subdirectories are emptied first so that each one's own delete can succeed.
                if(temp.isDirectory()) {
                    deleteRecursive(temp);
                } else {
                    if (!temp.delete()) {
                        Log.d(SyrivanConstants.TAG, "DELETE FAILS");
                    }
                }
            }
            // Removes the directory itself last; this only succeeds if every child was deleted.
            dir.delete();
        }
    }

    /**
     * Удаляет посредством системы
     * @param source
     */
    public static void systemDelete(String source){
        File file = new File(source);
        if (file.exists()){
            // The path is passed as a separate argument, so no shell parses it, and exec returns
            // without waiting for rm to finish.
            String[] deleteCmd = {"rm", "-r", source};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
                Log.d(SyrivanConstants.TAG, e.getMessage());
            }
        }
    }


    /**
     * copyInputStreamToFile
     * @param inputstream - входной поток
     * @param destFilePath - путь куда сохраняется файл при распаковке(если файла нет, то метод создает его сам)
     * @throws Exception - необходимо перехватывать
     */

    public static void copyInputStreamToFile(InputStream inputstream, String destFilePath) throws Exception {
        File destFile = new File(destFilePath);
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        // Opening without append truncates whatever the file already held.
        final FileOutputStream fileOutputStream = new FileOutputStream(destFile);
        OutputStream outputStream = new BufferedOutputStream(fileOutputStream, MAX_BUFFER_SIZE);
        byte data[] = new byte[MAX_BUFFER_SIZE];
        int count = 0;
        try {
            while ((count = inputstream.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
            outputStream.flush();
        } finally {
            inputstream.close();
            outputStream.close();
        }
    }

    /**
     * @param image
     * @return Если данные присутсвуют, то создает из них картинку, если нет, то "путую картинку".
     */
    public static Drawable getDrawable(Image image){
        // A non-null image is loaded from its hashed file path under the data root; null gives the
        // placeholder icon.
        return image != null ? Drawable.createFromPath(FileUtils.getImageFilePath(image)) : SyrivanContext.getResources().getDrawable(R.drawable.no_photo_icon);
    }

    /**
     * @param image
     * @param options
     * @return В любом случае возвращает "путую картинку".
     */
    public static Drawable getDrawable(Image image, BitmapFactory.Options options){
        return image != null ? SyrivanContext.getResources().getDrawable(R.drawable.no_photo_icon) : SyrivanContext.getResources().getDrawable(R.drawable.no_photo_icon);
    }

    /**
     * @param data
     * @return Если данные присутсвуют, то создает из них картинку, если нет, то "путую картинку".
     */
    public static Drawable getDrawable(byte[] data){
        // Null or empty data gives the placeholder; otherwise the whole array is decoded into a
        // bitmap drawable.
        return data != null && data.length > 0 ? new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length)) : SyrivanContext.getResources().getDrawable(R.drawable.no_photo_icon);
    }

    /**
     * @param data
     * @param options
     * @return Если данные присутсвуют, то создает из них картинку, если нет, то "путую картинку".
     */
    public static Drawable getDrawable(byte[] data, BitmapFactory.Options options){
        // Behaves like the one-argument form, with decoding shaped by options such as
        // inSampleSize.
        return data != null && data.length > 0 ? new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length,options)) : SyrivanContext.getResources().getDrawable(R.drawable.no_photo_icon);
    }

    /**
     * resize
     * сжимаем фотографию определенное число раз (параметр sampleSize)
     * @param sampleSize - фактор сжатия файла
     *
     * @Optimize добавить вариант записи в ByteBuffer BitmapFactory.decodeByteArray
     */
    public static byte[] resizeImage(byte[] imageData, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel on each axis, so a 1000×800 image decodes to
        // 500×400.
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String getUrlWithoutFileName(String iconSrc) {
        // Keeps the trailing slash: a/b/c.png gives a/b/, while a null or slash-free string comes
        // back unchanged.
        if (iconSrc == null || iconSrc.lastIndexOf("/")==-1) return iconSrc;
        return iconSrc.substring(0, iconSrc.lastIndexOf("/") + 1);
    }

    public static String getFileNameFromUrl(String urlToFile) {
        // Takes what follows the last slash, so a/b/c.png gives c.png and a URL ending in a slash
        // gives an empty string; null or slash-free input also gives an empty string.
        if (urlToFile != null && urlToFile.lastIndexOf("/")!=-1) return urlToFile.substring(urlToFile.lastIndexOf("/") + 1, urlToFile.length());
        else return "";
    }

    public static String getPackDir (String packUrl) {
        final String packName = getFileNameFromUrl(packUrl);
        // A pack URL ending in pack.zip gives the folder name pack.zip_ZIP.
        return packName + "_ZIP";
    }

    public static String getImageFilePath(Image image) {
        // The file name is the md5 of the image's source URL, placed in the media folder of the
        // image's pack.
        final String imageName = StringUtils.md5(image.getSrc());
        return getResourcePath(image.getPackDirName(), imageName);
    }

    /**
     * Получить путь соновных иконок пакета
     * @param pack
     * @return путь в файловой системе
     */
    public static String getImageFilePath(Pack pack) {
        final String imageName = StringUtils.md5(pack.getIconSrc());
        return getResourcePath(pack.getPackDirName(), imageName);
    }

    public static String getThumbsFilePath(Pack pack) {
        final String imageName = StringUtils.md5(pack.getThumbSrc());
        // Thumbnails always go to the countries folder, whose path getSomePath returns without a
        // root.
        return getResourcePath(COUNTRIES_FOLDER, imageName);
    }

    public static String getImageFilePath(POI waypoint) {
        final String imageName = StringUtils.md5(waypoint.getIconSrc());
        return getResourcePath(waypoint.getPackDirName(), imageName);
    }

    /*
      * @param event
      * @return путь к картинке
      */
    public static String getThumbImageFilePath(Event event) {
        String imageName = StringUtils.md5(event.getImageThumbSrc());
        return getResourcePath(event.getPackDirName(), imageName);
    }

    /*
      * @param event
      * @return путь к картинке
      */
    public static String getImageFilePath(Event event) {
        String imageName = StringUtils.md5(event.getImageSrc());
        return getResourcePath(event.getPackDirName(), imageName);
    }

    private static String getResourcePath(String imageDir, String imageName) {
        // Resolves against getSyrivanRootPath, which picks external storage whenever it is
        // mounted, whatever its free space.
        return getSomePath(imageDir, imageName, getSyrivanRootPath());
    }

    public static String getExternalResourcePath(String imageDir, String imageName) {
        return getSomePath(imageDir, imageName, getExternalStoragePath());
    }

    public static String getInternalResourcePath(String imageDir, String imageName) {
        return getSomePath(imageDir, imageName, getInternalStoragePath());
    }

    private static String getSomePath(String imageDir, String imageName, String rootPath) {
        // For the countries folder the result is relative, e.g. countries/media/abc; for any other
        // folder it is root/dir/media/abc.
        if (imageDir.equals(COUNTRIES_FOLDER))
            return imageDir + "/" + MEDIA_FOLDER + "/" + imageName;
        else
            return rootPath + "/" + imageDir + "/" + MEDIA_FOLDER + "/" + imageName;
    }

    public static String getSdCardPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Путь для хранения Syrivan data
     * @return
     * Если все хорошо возвращается путь, если нет - null
     */
    public static String getSyrivanRootPathForSize(int sizeForFile)
    {
        final Context context = SyrivanContext.getContext();
        String path;
        // The SD card folder is used when a card is mounted with space for the file.
        if (!DownloadUtils.isReallyShouldUseInnerStorage(sizeForFile))
        {
            path = getSdCardPath() + "/" + SYRIVAN_DATA_FOLDER;
        } else {
            // Otherwise the app's private files directory is used, which needs no card.
            path = context.getFilesDir().toString();
        }
        // Can return null when the chosen folder can't be created.
        return checkRootPath(path);
    }

    private static String checkRootPath(String path)
    {
        // Only the last path element is created (mkdir, not mkdirs), so a missing parent leaves
        // the folder absent and the method returns null.
        File folder = new File(path);
        if(!folder.exists()){
            folder.mkdir();
        }
        return !folder.exists()? null : path;
    }

    public static String getExternalStoragePath()
    {
        return checkRootPath(getSdCardPath() + "/" + SYRIVAN_DATA_FOLDER);
    }

    public static String getInternalStoragePath()
    {
        final Context context = SyrivanContext.getContext();
        return checkRootPath(context.getFilesDir().toString());
    }

	/**
	 * @return - Путь для хранения Syrivan data if SD card is not available, then use local hard drive
	 */
	public static String getSyrivanRootPath() {
        // Chooses by mount state only; unlike getSyrivanRootPathForSize, it does not check free
        // space.
        if (DownloadUtils.isSDCardAvailable())
        {
            return getExternalStoragePath();
        } else {
            return getInternalStoragePath();
        }
	}

    public static InputStream getMapStream() throws IOException {
        // The map file name is the last segment of the map_url string resource, and the bundled
        // copy is read from the countries folder in assets.
        final String fileName = getFileNameFromUrl(SyrivanContext.getResources().getString(R.string.map_url));
        return SyrivanContext.getResources().getAssets().open("countries/" + fileName);
    }

    public static File getMapFile() {
        final String fileName = getFileNameFromUrl(SyrivanContext.getResources().getString(R.string.map_url));
        // Points at the map file in the on-disk countries folder; the file need not exist yet.
        return new File(getCountriesFolder(), fileName);
    }

    public static File getMediaFolder() {
        // Creates countries/media under the data root on first use, after getCountriesFolder has
        // created the parent that mkdir needs.
        final File mediaFolder = new File(getCountriesFolder(), MEDIA_FOLDER);
        if (!mediaFolder.exists()) {
            mediaFolder.mkdir();
        }
        return mediaFolder;
    }

    public static File getCountriesFolder() {
        final String rootDir = getSyrivanRootPath();
        // A null root, from checkRootPath failing to create the folder, becomes a runtime
        // exception here rather than a bad path.
        if(rootDir==null) throw new RuntimeException("SD card not available");
        final File countryFolder = new File(rootDir, COUNTRIES_FOLDER);
        if (!countryFolder.exists()) {
            countryFolder.mkdir();
        }
        return countryFolder;
    }

    public static List<DictionaryItem> parseDictionaryItems(InputStream in) {
        final List<DictionaryItem> items = new ArrayList<DictionaryItem>();

        BufferedReader reader = null;
        try {
            // The UTF-16 charset reads a byte order mark to decide byte order.
            reader = new BufferedReader(new InputStreamReader(in, "UTF-16"));
            String str = null;
            // читаем содержимое
            while ((str = reader.readLine()) != null) {

                // Fields are split on tabs in the order foreign text, Russian text, transcription,
                // language, category; any fields after the fifth are ignored.
                final String[] dicmeta = str.split("\\t");

                final DictionaryItem item = new DictionaryItem();

                // A line with fewer than five fields throws out of the loop, and the catch below
                // logs it; items parsed before that line are still returned.
                item.setForeignText(dicmeta[0]);
                item.setRussianText(dicmeta[1]);
                item.setTranscriptionText(dicmeta[2]);
                item.setLanguage(dicmeta[3]);
                item.setCategory(dicmeta[4]);
                items.add(item);
            }
        } catch (Exception e) {
            Log.d(SyrivanConstants.TAG, e.getMessage(), e);
        } finally {
            // Закрываем файл
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

        }

        // Never null: an empty list when the stream is empty or fails on its first line.
        return items;
    }
}
