package com.syrivan.manager;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.activities.SyrivanConstants;
import com.syrivan.model.Pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/*
*Администратор, предназначенный для загрузки данных города после установки пакета
*/
public class LoadPackManager {

	/**
	 * Метод, обеспечивающий загрузку данных пакета из файла pack.xml
	 * и их перенос в базу данных, если пакет ещё не загружен.
	 *
	 * @param packId данный аргумент содержит идентификатор пакета(города), 
	 * для которого происходит загрузка данных
	 * @param dirPath данный аргумент содержит путь к каталогу, из которого будет происходить загрузка данных
	 */
    public static void loadPack(Integer packId, String dirPath) throws Exception {
    	
    	// The data file is always named pack.xml inside dirPath.
    	String packFilePath = dirPath + File.separator + "pack.xml";
    	SyrivanManager syrivanManager = SyrivanContext.getSyrivanManager();
    	Pack pack = syrivanManager.getPackById(packId);
    	
    	// Nothing happens for an unknown pack or for one already marked loaded.
    	if(pack == null || pack.isLoaded()) return;
        Serializer serializer = new Persister();
        File packFile = new File(packFilePath);
        InputStream packStream = null;
        try {
	        packStream = new FileInputStream(packFile);
	        // The pack parsed from the file replaces the one read from the database, and the
	        // parsed object is the one that gets migrated.
	        pack = serializer.read(Pack.class, packStream);
	        
	        
	        //Собираем статистику по пакетам. Открываем сессию 'Google Analytics'
	        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	        // One analytics event per pack load, labelled with the pack's string id, is sent
	        // before the database migration. It is therefore sent even if the migration then
	        // fails.
	        tracker.startNewSession("UA-00000000-0", SyrivanContext.getContext());
	        
	         //Загрузка пакета
	         Context context = SyrivanContext.getContext();
	         String category = context.getString(R.string.analytics_packets);
	         String subCategory = context.getString(R.string.analytics_packet_load);
	         String label = pack.getStringId();
      		
	         //отправка данных
	         tracker.trackEvent(category,
	        		 subCategory,
	        		 label,
	        		 1);
	         
	         Log.d(SyrivanConstants.TAG, "TRACKER> "+"category : "+category+", subCategory : "+subCategory+", label : "+label);
	         tracker.dispatch();
	         
	         //закрытие сессии
	         tracker.stopSession();
	         syrivanManager.migratePackToDataBase(pack);
        } finally {
        	if(packStream != null) {
	        	packStream.close();
        	}
        }
    }
}
