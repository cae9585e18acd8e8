/*
 * Declares the data layer the app works through: listing and searching packs, moving parsed XML
 * models into the database, deleting packs and languages, and looking up categories, destinations,
 * points of interest, events, gallery images and dictionaries. Every method declares throws
 * Exception, so callers must handle or pass on any failure. Code in this package gets an instance
 * from SyrivanContext.getSyrivanManager.
 */
package com.syrivan.manager;

import com.syrivan.model.Categories;
import com.syrivan.model.Destination;
import com.syrivan.model.DictionaryItem;
import com.syrivan.model.Event;
import com.syrivan.model.Image;
import com.syrivan.model.Item;
import com.syrivan.model.POI;
import com.syrivan.model.POICategory;
import com.syrivan.model.POICategoryGroup;
import com.syrivan.model.Pack;
import com.syrivan.model.Packs;

import java.util.List;
import java.util.Map;

public interface SyrivanManager {
	
	List<Pack> getPacks() throws Exception;
	
	List<Pack> getLoadedPacks() throws Exception;
		
	void migrateCategoriesToDataBase(Categories categories) throws Exception;
	
	/**
	 * Called by LoadPackManager with a single pack read from its pack.xml.
	 */
	void migratePackToDataBase(Pack pack) throws Exception;
	
	/**
	 * Called by LoadCountriesListTask as its final step, with the whole list parsed from the map
	 * file.
	 */
	void migratePacksToDataBase(Packs packs) throws Exception;
	
	void migrateDictionaries() throws Exception;

	void savePack(Pack pack) throws Exception;

	void deletePack(Pack pack) throws Exception;

	/**
	 * Called from LoadCountriesListTask.onCancelled to remove the packs after a load is cancelled
	 * or fails.
	 */
	void deleteAllPacks() throws Exception;

	List<POICategoryGroup> getPoiCategoryGroups() throws Exception;

	List<POICategory> getPoiCategories() throws Exception;

	List<Destination> getDestinationsOfPack(Integer packId) throws Exception;

	Destination getDestinationById(Integer id) throws Exception;

	List<Pack> getPacksByNameQuery(String name) throws Exception;
	
	List<Pack> getLoadedPacksByNameQuery(String nameQuery) throws Exception;

	List<Item> getItemsOfPack(Integer packId) throws Exception;
	
	List<Item> getItemsOfDestination(Integer destinationId) throws Exception;
	
	List<Event> getEventsOfPack(Integer packId) throws Exception;

	List<Event> getEventsOfPackByNameQuery(Integer packId, String query) throws Exception;
	
	POI getPoiById(Integer id) throws Exception;
	
	List<Image> getImagesOfGallery(Integer galleryId) throws Exception;
	
	List<DictionaryItem> getDictionary(String languageId) throws Exception;
	
	Map<String, List<DictionaryItem>> getDictionaryByCategory(String languageId) throws Exception;
	
	List<POI> getTopPoiOfPack(Integer packId) throws Exception;
	
	List<POI> getTopPoiOfDestinationByNameQuery(Integer destinationId, String query) throws Exception;

	List<POI> getTopPoiOfDestination(Integer destinationId) throws Exception;
	
	/**
	 * Takes the pack's directory name, not its Integer id as elsewhere.
	 */
	List<POI> getAllPoiOfPackByNameQuery(String packDirName, String query) throws Exception;
	
	List<POI> getAllPoiOfPack(String packDirName) throws Exception;

	void deleteAllLanguages() throws Exception;

	boolean existsLanguage(String languageId) throws Exception;

	Event getEvent(Integer id) throws Exception;

	POICategory getPoiCategoryByStringId(String stringId) throws Exception;

	POICategoryGroup getPoiCategoryGroupByStringId(String stringId) throws Exception;

	/**
	 * Takes a Categories model rather than an id or a string id.
	 */
	POICategoryGroup getPoiCategoryGroupByCategory(Categories category) throws Exception;

	POICategoryGroup getPoiCategoryGroupById(Integer id) throws Exception;
	
	POICategory getPoiCategoryById(Integer id) throws Exception;
	
	String getDestinationTitleOfPoi(String poiStringId) throws Exception;
	
	Pack getPackByName(String name) throws Exception;
	
	/**
	 * LoadPackManager treats a null result as no such pack and skips the load.
	 */
	Pack getPackById(Integer id) throws Exception;
	
	Pack getPackByStringId(String stringId) throws Exception;
}
