/*
 * Manages the local store of travel packs and the data attached to them: destinations, top lists
 * of POIs, galleries and images, info items, events and phrase-dictionary entries. Read methods
 * mostly forward to DAOs taken from the factory in the constructor, sometimes reloading linked
 * rows by id or filtering by title in memory. Import methods merge objects parsed from XML into
 * stored rows. A light pass over the pack list creates packs or refreshes icons, titles and links,
 * and a full pass over one stored pack also fills geo data, descriptions, galleries and icon
 * downloads. Child rows are mostly replaced by deleting the old ones and saving the XML ones,
 * while destinations and POIs are matched by string id and updated in place.
 */
package com.syrivan.manager;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.syrivan.activities.SyrivanConstants;
import com.syrivan.dao.DaoFactory;
import com.syrivan.dao.DestinationDao;
import com.syrivan.dao.DictionaryItemDao;
import com.syrivan.dao.EventDao;
import com.syrivan.dao.EventDestinationDao;
import com.syrivan.dao.EventIntervalDao;
import com.syrivan.dao.GalleryDao;
import com.syrivan.dao.ImageDao;
import com.syrivan.dao.InfoBlockDao;
import com.syrivan.dao.ItemDao;
import com.syrivan.dao.PackDao;
import com.syrivan.dao.PoiCategoryDao;
import com.syrivan.dao.PoiCategoryGroupDao;
import com.syrivan.dao.PoiDao;
import com.syrivan.dao.TopDao;
import com.syrivan.dao.TopPoiDao;
import com.syrivan.model.Categories;
import com.syrivan.model.Destination;
import com.syrivan.model.DestinationsBlock;
import com.syrivan.model.DictionaryItem;
import com.syrivan.model.Event;
import com.syrivan.model.EventDestination;
import com.syrivan.model.EventInterval;
import com.syrivan.model.Gallery;
import com.syrivan.model.Image;
import com.syrivan.model.InfoBlock;
import com.syrivan.model.Item;
import com.syrivan.model.POI;
import com.syrivan.model.POICategory;
import com.syrivan.model.POICategoryGroup;
import com.syrivan.model.Pack;
import com.syrivan.model.Packs;
import com.syrivan.model.Top;
import com.syrivan.model.TopPoi;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.ProgressListener;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements SyrivanManager over the DAOs. Besides the DAO references, the only state an instance
 * holds is the pack-list cache, so import results depend on call order only through what is
 * already in the database.
 */
public class SyrivanManagerImpl implements SyrivanManager {

    /**
     * Pack list served by getPacks. It is filled from packDao.list() while null or empty, and
     * after that the same instance is returned, so packs saved or deleted later through this class
     * aren't reflected in it.
     */
    private List<Pack> allPackCache;

    /**
     * Asset archive unzipped by migrateDictionaries; it must contain RAZGOVORNIK_TXT, which is
     * read from internal storage after unzipping.
     */
    public static final String RAZGOVORNIK_ZIP = "razgovornik.zip";
    /**
     * Name of the tab-separated UTF-16 dictionary file that is read from internal storage and
     * deleted after import.
     */
    public static final String RAZGOVORNIK_TXT = "razgovornik.txt";
    /**
     * Each key is both the resource name looked up by getLanguages and the value stored as a
     * dictionary item's language, so adding a language needs a string resource of the same name.
     */
    public static final String[] LANGUAGES = {"uk", "italy", "spain", "turkey", "france", "germany", "hungary", "china"};

    /**
     * Only initDao reads the factory, so calling setDaoFactory after construction leaves the DAO
     * fields below pointing at the old factory's DAOs.
     */
    private DaoFactory daoFactory;
    private PackDao packDao;
    private InfoBlockDao infoBlockDao;
    private ItemDao itemDao;
    private ImageDao imageDao;
    private GalleryDao galleryDao;
    private DestinationDao destinationDao;
    private PoiDao poiDao;
    private TopDao topDao;
    private TopPoiDao topPoiDao;
    private PoiCategoryDao poiCategoryDao;
    private PoiCategoryGroupDao poiCategoryGroupDao;
    private EventDao eventDao;
    private EventDestinationDao eventDestinationDao;
    private EventIntervalDao eventIntervalDao;
    private DictionaryItemDao dictionaryItemDao;

    /**
     * Fetches every DAO up front, so a factory failure is thrown from the constructor and a built
     * instance has all DAO fields assigned.
     */
    public SyrivanManagerImpl(DaoFactory daoFactory) throws Exception {
        this.daoFactory = daoFactory;
        initDao();
    }

    private void initDao() throws Exception {
        packDao = getDaoFactory().getPackDao();
        infoBlockDao = getDaoFactory().getInfoBlockDao();
        itemDao = getDaoFactory().getItemDao();
        imageDao = getDaoFactory().getImageDao();
        galleryDao = getDaoFactory().getGalleryDao();
        destinationDao = getDaoFactory().getDestinationDao();
        poiDao = getDaoFactory().getPoiDao();
        topDao = getDaoFactory().getTopDao();
        topPoiDao = getDaoFactory().getTopPoiDao();
        poiCategoryDao = getDaoFactory().getPoiCategoryDao();
        poiCategoryGroupDao = getDaoFactory().getPoiCategoryGroupDao();
        eventDao = getDaoFactory().getEventDao();
        eventDestinationDao = getDaoFactory().getEventDestinationDao();
        eventIntervalDao = getDaoFactory().getEventIntervalDao();
        dictionaryItemDao = getDaoFactory().getDictionaryItemDao();
    }

    @Override
    public List<Pack> getPacks() throws Exception {
        // An empty list counts as not cached, so with no packs stored every call queries the
        // database again.
        if(allPackCache == null || allPackCache.size() == 0) {
           allPackCache = packDao.list();
        }
        return allPackCache;
    }

    @Override
    public List<Pack> getLoadedPacks() throws Exception {
        return packDao.getAllLoadedPacks();
    }

    @Override
    public List<Pack> getPacksByNameQuery(String nameQuery) throws Exception {
        return packDao.getPacksByNameQuery(nameQuery);
    }

    @Override
    public List<Pack> getLoadedPacksByNameQuery(String nameQuery) throws Exception {
        return packDao.getLoadedPacksByNameQuery(nameQuery);
    }

    @Override
    public List<POICategory> getPoiCategories() throws Exception {
        return poiCategoryDao.list();
    }

    @Override
    public List<POICategoryGroup> getPoiCategoryGroups() throws Exception {
        return poiCategoryGroupDao.list();
    }

    @Override
    public POICategory getPoiCategoryByStringId(String stringId) throws Exception {
        return poiCategoryDao.getByStringId(stringId);
    }

    @Override
    public POICategoryGroup getPoiCategoryGroupByStringId(String stringId) throws Exception {
        return poiCategoryGroupDao.getByStringId(stringId);
    }

    @Override
    public POICategoryGroup getPoiCategoryGroupByCategory(Categories category) throws Exception {
        return poiCategoryGroupDao.getPoiCategoryGroupByCategory(category);
    }

    @Override
    public POICategory getPoiCategoryById(Integer id) throws Exception {
        return poiCategoryDao.getById(id);
    }

    @Override
    public POICategoryGroup getPoiCategoryGroupById(Integer id) throws Exception {
        return poiCategoryGroupDao.getById(id);
    }

    @Override
    public Pack getPackById(Integer packId) throws Exception {
        return packDao.getById(packId);
    }

    @Override
    public Destination getDestinationById(Integer id) throws Exception {
        return destinationDao.getById(id);
    }

    @Override
    public Pack getPackByStringId(String stringId) throws Exception {
        return packDao.getPackByStringId(stringId);
    }

    @Override
    public Pack getPackByName(String name) throws Exception {
        return packDao.getPackByName(name);
    }

    @Override
    public void savePack(Pack pack) throws Exception {
        // Writes through packDao only and leaves allPackCache as it is, so getPacks can still
        // return the list from before this save.
        packDao.save(pack);
    }

    @Override
    public void deletePack(Pack pack) throws Exception {
        packDao.delete(pack);
    }

    /**
     * Swaps the DAO used by every pack call in this class; the cached pack list is kept.
     */
    public void setPackDao(PackDao packDao) {
        this.packDao = packDao;
    }

    /**
     * A null Packs is ignored. Otherwise each pack is matched by string id: unknown ones are
     * created unloaded, and known ones get a light update (isFull false) that refreshes icons,
     * info items, gallery images, top links, destination titles and events, without geo data or
     * icon downloads.
     */
    @Override
    public void migratePacksToDataBase(Packs packs) throws Exception {

        if (packs != null) {

            for (Pack pack : packs.getPacks()) {
                // Pauses one millisecond per pack, so the cost grows with the pack count; for
                // example, 200 packs add at least 0.2 s.
                Thread.sleep(1);
                Pack existsPack = packDao.getPackByStringId(pack.getStringId());
                if (existsPack == null) {
                    createNewPack(pack);
                } else {
                    updatePack(existsPack, pack, false);
                }
            }

        }

    }

    /**
     * Full import of one pack already stored by a light pass; an unknown string id throws
     * IllegalArgumentException. The steps run in a fixed order: destinations with their galleries
     * and tops, the pack's top, info block, gallery, events, and then the pack is marked loaded
     * and saved. The loaded flag is therefore written only if every earlier step succeeded.
     */
    @Override
    public void migratePackToDataBase(Pack xmlPack) throws Exception {

        long stepStartTime, startTime = System.currentTimeMillis();

        Pack existsPack = packDao.getPackByStringId(xmlPack.getStringId());
        if (existsPack == null)
            throw new IllegalArgumentException("pack not found in database");

        // Full mode here also creates galleries and tops for destinations, which the light pass
        // skips.
        updateDestinations(existsPack, xmlPack, true);

        // An existing top is reloaded by id and its links are rebuilt. Otherwise the XML top is
        // stored with the pack's id as parent and attached to the pack so the final save records
        // it.
        if (existsPack.getTop() != null) {
            stepStartTime = System.currentTimeMillis();
            Top existsTop = topDao.getById(existsPack.getTop().getId());
            updateTop(existsTop, xmlPack.getTop(), existsPack.getPackDirName(), existsPack.getTitle(), true);
            // Elapsed time is logged as whole seconds modulo 60; for example, 75 000 ms logs 15.
            Log.i(SyrivanConstants.TAG, "  updateTop time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);
        } else {
            stepStartTime = System.currentTimeMillis();
            saveTop(xmlPack.getTop(), existsPack.getId(), existsPack.getPackDirName(), existsPack.getTitle(), true);
            existsPack.setTop(xmlPack.getTop());
            Log.i(SyrivanConstants.TAG, "  saveTop time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);
        }

        // Without a stored info block, the XML block is saved fresh and attached; otherwise the
        // stored block's items are replaced.
        if (existsPack.getInfo() == null) {
            stepStartTime = System.currentTimeMillis();
            saveInfoBlockOfPack(xmlPack.getInfo());
            existsPack.setInfo(xmlPack.getInfo());
            Log.i(SyrivanConstants.TAG, "  saveInfoBlockOfPack time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);
        } else {
            stepStartTime = System.currentTimeMillis();
            updateInfoBlockOfPack(infoBlockDao.getById(existsPack.getInfo().getId()), xmlPack.getInfo());
            Log.i(SyrivanConstants.TAG, "  updateInfoBlockOfPack time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);

        }

        // Same create-or-refresh choice as for the info block, with the pack id as the gallery
        // parent and images tagged with the pack directory.
        if (existsPack.getGallery() == null) {
            stepStartTime = System.currentTimeMillis();
            saveGallery(xmlPack.getGallery(), existsPack.getId(), existsPack.getPackDirName());
            existsPack.setGallery(xmlPack.getGallery());
            Log.i(SyrivanConstants.TAG, "  saveGallery time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);
        } else {
            stepStartTime = System.currentTimeMillis();
            updateGallery(galleryDao.getById(existsPack.getGallery().getId()), xmlPack.getGallery(), existsPack.getPackDirName());
            Log.i(SyrivanConstants.TAG, "  updateGallery time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);
        }

        // Events are always rebuilt from scratch; see saveEvents.
        saveEvents(existsPack, xmlPack);

        existsPack.setLoaded(true);
        stepStartTime = System.currentTimeMillis();
        packDao.save(existsPack);
        Log.i(SyrivanConstants.TAG, "  packDao.save time: " + (System.currentTimeMillis() - stepStartTime) / 1000 % 60);
        // The total covers every step above and is also reduced modulo 60.
        Log.i(SyrivanConstants.TAG, "  migrate pack ( " + xmlPack.getUrl() + " ) time: " + (System.currentTimeMillis() - startTime) / 1000 % 60);

    }

    /**
     * Processes only category groups whose string id isn't stored yet. A group already in the
     * database is left as it is, including its categories, even if the XML lists new ones. Within
     * a new group, unknown categories are saved linked to it, while known categories get their
     * title refreshed and keep their current group.
     */
    @Override
    public void migrateCategoriesToDataBase(Categories categories) throws Exception {

        long startTime = System.currentTimeMillis();

        List<POICategoryGroup> categoryGroups = categories.getCatgroup();
        for (POICategoryGroup xmlCategoryGroup : categoryGroups) {
            POICategoryGroup existsGroup = poiCategoryGroupDao.getByStringId(xmlCategoryGroup.getStringId());
            if (existsGroup == null) {

                // The group is saved before its categories so they link to a stored row.
                poiCategoryGroupDao.save(xmlCategoryGroup);
                for (POICategory xmlPoiCategory : xmlCategoryGroup.getCat()) {
                    POICategory existCategory = poiCategoryDao.getByStringId(xmlPoiCategory.getStringId());
                    if (existCategory == null) {
                        xmlPoiCategory.setCategoryGroup(xmlCategoryGroup);
                        poiCategoryDao.save(xmlPoiCategory);
                    } else {
                        existCategory.setTitle(xmlPoiCategory.getTitle());
                        existCategory.setStringId(xmlPoiCategory.getStringId());
                        poiCategoryDao.save(existCategory);
                    }

                }

            }

        }

        Log.i(SyrivanConstants.TAG, "  migrate categories time: " + (System.currentTimeMillis() - startTime) / 1000 % 60);

    }

    /**
     * Loads the pack, then its top by id, and returns the POIs linked from that top in iteration
     * order; an unknown pack id yields an empty list. The pack must have a top, because getTop()
     * is dereferenced without a check.
     */
    @Override
    public List<POI> getTopPoiOfPack(Integer packId) throws Exception {
        Pack targetPack = packDao.getById(packId);
        List<POI> result = new ArrayList<POI>();

        if (targetPack != null) {
            Top topOfPack = topDao.getById(targetPack.getTop().getId());
            // The iterator is closed in the finally block, so the underlying database cursor is
            // released even when a lookup throws.
            CloseableIterator<TopPoi> topPoiIterator = topOfPack.getTopPois().closeableIterator();
            try {
                while(topPoiIterator.hasNext()) {
                    TopPoi topPoi = topPoiIterator.next();
                    // Each POI is fetched again by id instead of using the link's POI object, so
                    // the result carries the full stored row.
                    result.add(poiDao.getById(topPoi.getPoi().getId()));
                }
            } finally {
                topPoiIterator.close();
            }
        }

        return result;
    }

    @Override
    public List<POI> getAllPoiOfPack(String packDirName) throws Exception {
        return poiDao.getAllPoiOfPack(packDirName);
    }

    /**
     * Filters in memory with a case-insensitive substring test; for example, the query "Tow"
     * matches "Old tower". An empty query matches every POI, a null query throws from toLowerCase,
     * and every POI needs a non-null title.
     */
    @Override
    public List<POI> getAllPoiOfPackByNameQuery(String packDirName, String nameQuery) throws Exception {

        nameQuery = nameQuery.toLowerCase();
        List<POI> result = new ArrayList<POI>();
        List<POI> pois = poiDao.getAllPoiOfPack(packDirName);

        for (POI poi : pois) {
            if (poi.getTitle().toLowerCase().contains(nameQuery)) {
                result.add(poi);
            }
        }

        return result;
    }

    @Override
    public void deleteAllPacks() throws Exception {
        packDao.deleteAllPacks();
    }

    @Override
    public void deleteAllLanguages() throws Exception {
        dictionaryItemDao.deleteAllDictionaries();
    }

    /**
     * Same lookup as getTopPoiOfPack, but starting from a destination, which must have a top.
     */
    @Override
    public List<POI> getTopPoiOfDestination(Integer destinationId) throws Exception {
        Destination targetDestination = destinationDao.getById(destinationId);
        List<POI> result = new ArrayList<POI>();

        if (targetDestination != null) {
            Top topOfDestination = topDao.getById(targetDestination.getTop().getId());
            CloseableIterator<TopPoi> topPoiIterator = topOfDestination.getTopPois().closeableIterator();
            try {
                while(topPoiIterator.hasNext()) {
                    TopPoi topPoi = topPoiIterator.next();
                    result.add(poiDao.getById(topPoi.getPoi().getId()));
                }
            } finally {
                topPoiIterator.close();
            }
        }

        return result;
    }

    /**
     * Combines getTopPoiOfDestination with the title filter. Each POI is loaded before it is
     * tested, so the number of queries doesn't drop with a narrow query.
     */
    @Override
    public List<POI> getTopPoiOfDestinationByNameQuery(Integer destinationId, String nameQuery) throws Exception {

        nameQuery = nameQuery.toLowerCase();

        Destination targetDestination = destinationDao.getById(destinationId);
        List<POI> result = new ArrayList<POI>();

        if (targetDestination != null) {
            Top topOfDestination = topDao.getById(targetDestination.getTop().getId());
            CloseableIterator<TopPoi> topPoiIterator = topOfDestination.getTopPois().closeableIterator();
            try {
                while(topPoiIterator.hasNext()) {
                    TopPoi topPoi = topPoiIterator.next();
                    POI poi = poiDao.getById(topPoi.getPoi().getId());
                    if (poi.getTitle().toLowerCase().contains(nameQuery)) {
                        result.add(poi);
                    }
                }
            } finally {
                topPoiIterator.close();
            }

        }

        return result;
    }

    @Override
    public List<Destination> getDestinationsOfPack(Integer packId) throws Exception {
        return destinationDao.getDestinationsOfPack(packId);
    }

    /**
     * Reads the pack's info block by id and returns its items, each reloaded by id. The pack must
     * have an info block, and an unknown pack id gives an empty list.
     */
    @Override
    public List<Item> getItemsOfPack(Integer packId) throws Exception {
        Pack targetPack = packDao.getById(packId);
        List<Item> result = new ArrayList<Item>();

        if(targetPack != null) {
            InfoBlock infoBlock = infoBlockDao.getById(targetPack.getInfo().getId());
            CloseableIterator<Item> itemIterator = infoBlock.getItems().closeableIterator();
            try {
                while(itemIterator.hasNext()) {
                    Item item = itemIterator.next();
                    result.add(itemDao.getById(item.getId()));
                }
            } finally {
                itemIterator.close();
            }
        }

        return result;
    }

    @Override
    public List<Item> getItemsOfDestination(Integer destinationId) throws Exception {
        Destination targetDestination = destinationDao.getById(destinationId);
        List<Item> result = new ArrayList<Item>();

        return result;
    }

    @Override
    public List<Image> getImagesOfGallery(Integer galleryId) throws Exception {
        return imageDao.getImagesOfGallery(galleryId);
    }

    @Override
    public POI getPoiById(Integer id) throws Exception {
        return poiDao.getById(id);
    }

    /**
     * Prepares a pack seen for the first time: it is marked not loaded, its icon, thumbnail and
     * flag sources are copied from the nested image and flag (both must be present), and its
     * directory name is derived from the URL.
     */
    private void createNewPack(Pack pack) throws Exception {
        pack.setLoaded(false);
        pack.setIconSrc(pack.getImage().getSrc());
        pack.setThumbSrc(pack.getImage().getThumbSrc());
        pack.setFlagSrc(pack.getFlag().getSrc());
        pack.setPackDirName(FileUtils.getPackDir(pack.getUrl()));

        // The info block and its items are stored before the pack, so the pack's reference points
        // at a saved block.
        saveInfoBlockOfPack(pack.getInfo());

        // The first save gives the pack the id that the top and gallery take as parent id and that
        // destinations link to; the second save writes the pack again after its children exist.
        packDao.save(pack);
        // Light mode: POIs of the top are stored without geo data, galleries or icon downloads.
        saveTop(pack.getTop(), pack.getId(), pack.getPackDirName(), pack.getTitle(), false);
        saveGallery(pack.getGallery(), pack.getId(), pack.getPackDirName());
        saveDestinations(pack, false);
        packDao.save(pack);
    }

    /**
     * Light refresh of a stored pack from XML. Unlike createNewPack, it leaves the thumbnail
     * source and the loaded flag alone. Each stored child is reloaded by id before being passed
     * on, and a missing child is passed as null.
     */
    private void updatePack(Pack existsPack, Pack xmlPack, boolean isFull) throws Exception {
        existsPack.setIconSrc(xmlPack.getImage().getSrc());
        existsPack.setFlagSrc(xmlPack.getFlag().getSrc());
        // When the pack has no info block, the XML items are saved with a null block reference;
        // gallery images and top links below follow the same pattern.
        updateInfoBlockOfPack(existsPack.getInfo() != null ? infoBlockDao.getById(existsPack.getInfo().getId()) : null, xmlPack.getInfo());
        updateGallery(existsPack.getGallery() != null ? galleryDao.getById(existsPack.getGallery().getId()) : null, xmlPack.getGallery(), existsPack.getPackDirName());
        updateTop(existsPack.getTop() != null ? topDao.getById(existsPack.getTop().getId()) : null, xmlPack.getTop(), existsPack.getPackDirName(), existsPack.getTitle(), isFull);
        updateDestinations(existsPack, xmlPack, false);
        saveEvents(existsPack, xmlPack);
        packDao.save(existsPack);
    }

    /**
     * Saves the block before its items so each item can refer to it. A null block is ignored, but
     * a non-null block must have a non-null item list.
     */
    private void saveInfoBlockOfPack(InfoBlock infoBlock) throws Exception {
        if (infoBlock != null) {
            infoBlockDao.save(infoBlock);
            for (Item item : infoBlock.getItem()) {
                item.setInfoBlock(infoBlock);
                itemDao.save(item);
            }
        }
    }

    /**
     * Replaces all events of the pack. Stored events are removed first, even when the XML has
     * none. Each XML event is then saved with its image sources, place and pack directory copied,
     * followed by one EventDestination per listed destination and then its intervals. Each event
     * needs image, where, destinations and when to be set.
     */
    private void saveEvents(Pack existsPack, Pack xmlPack) throws Exception {
        eventDao.removeEventsOfPack(existsPack.getId());
        if (xmlPack!= null && xmlPack.getEventsXml() != null) {
            for (Event event : xmlPack.getEventsXml().getEvents()) {
                event.setPack(existsPack);
                event.setImageSrc(event.getImage().getSrc());
                event.setImageThumbSrc(event.getImage().getThumbSrc());
                event.setPrecisePlace(event.getWhere().getPrecisePlace());
                event.setPackDirName(existsPack.getPackDirName());
                // The event is saved before its destinations and intervals so they can reference
                // it.
                eventDao.save(event);

                EventDestination eventDestination;
                for (Destination destination : event.getWhere().getDestinations().getDest()) {
                    eventDestination = new EventDestination();
                    eventDestination.setEvent(event);
                    eventDestination.setStringId(destination.getStringId());
                    eventDestination.setTitle(destination.getEventTitle());
                    eventDestinationDao.save(eventDestination);
                }

                for (EventInterval interval : event.getWhen().getIntervals()) {
                    interval.setEvent(event);
                    // seconds to milliseconds
                    interval.setSinceDate(new Date(interval.getSinceDateInt().longValue() * 1000L));
                    interval.setUntilDate(new Date(interval.getUntilDateInt().longValue() * 1000L));
                    // Only the value 1 sets indeterminate; 0 or any other number gives false.
                    interval.setIndeterminate(interval.getIndeterminateInt() == 1);
                    eventIntervalDao.save(interval);
                }

            }
        }
    }

    /**
     * Replaces items wholesale: every stored item of the block is deleted, then each XML item is
     * saved pointing at the stored block. Null entries on either side are skipped, and a null XML
     * block leaves the block with no items.
     */
    private void updateInfoBlockOfPack(InfoBlock existsInfoBlock, InfoBlock xmlInfoBlock) throws Exception {

        if (existsInfoBlock != null && existsInfoBlock.getItems() != null) {
            for (Item item : existsInfoBlock.getItems()) {
                if (item != null) {
                    itemDao.delete(item);
                }
            }
        }

        if (xmlInfoBlock != null) {
            for (Item item : xmlInfoBlock.getItem()) {
                if (item != null) {
                    item.setInfoBlock(existsInfoBlock);
                    itemDao.save(item);
                }
            }
        }


    }

    /**
     * parentId is the id of whichever row owns the gallery (a pack, destination or POI). The
     * gallery is saved first so images can refer to it, and each image records the pack directory.
     */
    private void saveGallery(Gallery gallery, Integer parentId, String packDir) throws Exception {

        if (gallery != null) {

            gallery.setParentId(parentId);
            galleryDao.save(gallery);

            if (gallery.getImagesFromXml() != null) {
                for (Image image : gallery.getImagesFromXml()) {
                    image.setPackDirName(packDir);
                    image.setGallery(gallery);
                    imageDao.save(image);
                }
            }

        }

    }

    @Override
    public boolean existsLanguage(String language) throws Exception {
        return dictionaryItemDao.existsLanguage(language);
    }

    /**
     * Takes everything before the first "/poi" of the POI string id as the owner's string id; for
     * example, "x/y/poi/7" gives "x/y". It looks for a destination with that id, then for a pack,
     * and returns an empty string when neither exists. An id without "/poi" makes indexOf return
     * -1, so substring throws StringIndexOutOfBoundsException.
     */
    @Override
    public String getDestinationTitleOfPoi(String poiStringId) throws Exception {

        String destinationStringId, destinationTitle = "";
        Destination destination;
        Pack pack;

        destinationStringId = poiStringId.substring(0, poiStringId.indexOf("/poi"));

        destination = destinationDao.getByStringId(destinationStringId);
        if (destination == null) {
            pack = packDao.getPackByStringId(destinationStringId);
            if (pack != null) {
                destinationTitle = pack.getTitle();
            }
        } else {
            destinationTitle = destination.getTitle();
        }

        return destinationTitle;
    }

    /**
     * Unzips the dictionary asset into internal storage, then reads the extracted file line by
     * line inside dictionaryItemDao.callBatchTasks, so ORMLite runs the saves as one batch.
     * Failures are logged and rethrown. Items already stored aren't removed here;
     * deleteAllLanguages does that.
     */
    @Override
    public void migrateDictionaries() throws Exception {

        final String destFile = FileUtils.getInternalStoragePath() + File.separator + RAZGOVORNIK_TXT;

        try {

            long time = System.currentTimeMillis();

            // The archive must place RAZGOVORNIK_TXT at the top of internal storage, because
            // destFile is built from that name.
            ZipUtils.unzip(SyrivanContext.getContext().getAssets().open(RAZGOVORNIK_ZIP), FileUtils.getInternalStoragePath());

            dictionaryItemDao.callBatchTasks(new Callable<String>() {
                @Override
                public String call() throws Exception {

                    BufferedReader fr = null;

                    try {

                        // Built once per import, before reading, so resource lookups don't repeat
                        // per line.
                        Map<String, String> languages = getLanguages();
                        // The file is decoded as UTF-16 through an 8 KiB reader buffer.
                        fr = new BufferedReader(new InputStreamReader(new FileInputStream(destFile), "UTF-16"), 8192 /*buffer size*/);
                        String line;

                        while ((line = fr.readLine()) != null) {
                            // A line needs exactly five tab-separated fields: foreign text,
                            // Russian text, transcription, language name and category; other lines
                            // are skipped. split drops trailing empty fields, so "a\tb\tc\td\t"
                            // yields four parts and is skipped.
                            String[] s = line.split("\\t");
                            if (s.length == 5) {
                                DictionaryItem dictionaryItem = new DictionaryItem();
                                dictionaryItem.setForeignText(s[0]);
                                dictionaryItem.setRussianText(s[1]);
                                dictionaryItem.setTranscriptionText(s[2]);
                                // The language name is lowercased and mapped back to a LANGUAGES
                                // key; a name missing from the map stores a null language.
                                dictionaryItem.setLanguage(languages.get(s[3].toLowerCase()));
                                dictionaryItem.setCategory(s[4]);
                                dictionaryItemDao.save(dictionaryItem);
                            }
                        }

                        // The return value isn't used by migrateDictionaries.
                        return "none";
                    } finally {
                        try {
                            if (fr != null) {
                                fr.close();
                                // The extracted file is deleted only after the reader was opened
                                // and closed; if opening or closing fails, the file stays on disk.
                                new File(destFile).delete();
                            }
                        } catch (IOException ex) {
                            Log.e("SYRIVAN", ex.getMessage(), ex);
                        }
                    }
                }
            });

            Log.i(SyrivanConstants.TAG, "  migrate dictionaries time: " + (System.currentTimeMillis() - time) / 1000 % 60);

        } catch (Exception ex) {
            Log.e("SYRIVAN", ex.getMessage(), ex);
            throw ex;
        }

    }

    /**
     * Builds a lookup from each language's display string, taken from resources and lowercased, to
     * its LANGUAGES key. If two resources give the same string, the later key wins.
     */
    private Map<String, String> getLanguages() {
        Map<String, String> languages = new HashMap<String, String>();
        String value;
        for (String language : LANGUAGES) {
            value = StringUtils.getStringResourceByName(language);
            languages.put(value.toLowerCase(), language);
        }
        return languages;
    }

    /**
     * Deletes every image of the stored gallery, then saves each XML image linked to the stored
     * gallery and tagged with the directory. With no stored gallery, the new images get a null
     * gallery reference.
     */
    private void updateGallery(
            Gallery existsGallery,
            Gallery xmlGallery,
            String packDirName) throws Exception {

        if (existsGallery != null && existsGallery.getImages() != null) {
            for (Image image : existsGallery.getImages()) {
                imageDao.delete(image);
            }
        }

        if (xmlGallery != null && xmlGallery.getImagesFromXml() != null) {
            for (Image image : xmlGallery.getImagesFromXml()) {
                image.setGallery(existsGallery);
                image.setPackDirName(packDirName);
                imageDao.save(image);
            }
        }

    }

    /**
     * Links each destination of the XML block to the pack and saves it; destination galleries and
     * tops aren't stored here.
     */
    private void saveDestinations(Pack pack, boolean isFull) throws Exception {
        DestinationsBlock destinationsBlock = pack.getDestinationBlock();
        if (destinationsBlock != null) {
            for (Destination dest : destinationsBlock.getDest()) {
                dest.setPack(pack);
                destinationDao.save(dest);
            }
        }
    }

    /**
     * Syncs stored destinations with the XML block by string id in two passes, comparing each
     * stored destination against each XML one. A null XML block leaves everything as it is.
     */
    private void updateDestinations(Pack existsPack, Pack xmlPack, boolean isFull) throws Exception {

        DestinationsBlock xmlDestinations = xmlPack.getDestinationBlock();
        Iterator<Destination> existsDestinations = existsPack.getDestinations().iterator();

        if (xmlDestinations != null) {
            Destination xmlDestination;
            Destination existsDestination;
            boolean exists = false;

            // удаляем
            while (existsDestinations.hasNext()) {
                // Reset for each stored destination, so a match found for one doesn't carry over
                // to the next.
                exists = false;
                existsDestination = existsDestinations.next();
                if (xmlDestinations.getDest() != null) {
                    Iterator<Destination> xmlDestIterator = xmlDestinations.getDest().iterator();
                    while (xmlDestIterator.hasNext()) {
                        xmlDestination = xmlDestIterator.next();
                        if (existsDestination.getStringId().equals(xmlDestination.getStringId())) {
                            exists = true;
                            break;
                        }
                    }
                }

                // A stored destination with no XML counterpart is deleted; when the XML list is
                // null, every stored destination is deleted.
                if (!exists) {
                    destinationDao.delete(existsDestination);
                }
            }

            // обновляем
            for (Destination dest : xmlDestinations.getDest()) {
                boolean isUpdated = false;
                // Each XML destination needs a fresh iterator over the stored destinations,
                // because the previous one is exhausted.
                existsDestinations = existsPack.getDestinations().iterator();
                while (existsDestinations.hasNext()) {
                    existsDestination = existsDestinations.next();
                    if (existsDestination.getStringId().equals(dest.getStringId())) {
                        // The title is refreshed in both modes. Full mode also copies the text
                        // fields and rebuilds or creates the gallery and top, with the destination
                        // id as parent.
                        existsDestination.setTitle(dest.getTitle());
                        if (isFull) {
                            existsDestination.setDescription(dest.getDescription());
                            existsDestination.setHeadline(dest.getHeadline());
                            existsDestination.setType(dest.getType());

                            if(existsDestination.getGallery() != null) {
                                updateGallery(galleryDao.getById(existsDestination.getGallery().getId()), dest.getGallery(), existsPack.getPackDirName());
                            } else {
                                saveGallery(dest.getGallery(), existsDestination.getId(), existsPack.getPackDirName());
                                existsDestination.setGallery(dest.getGallery());
                            }

                            if(existsDestination.getTop() != null) {
                                updateTop(topDao.getById(existsDestination.getTop().getId()), dest.getTop(), existsPack.getPackDirName(), existsDestination.getTitle(), isFull);
                            } else {
                                saveTop(dest.getTop(), existsDestination.getId(), existsPack.getPackDirName(), existsDestination.getTitle(), isFull);
                                existsDestination.setTop(dest.getTop());
                            }

                        }
                        destinationDao.save(existsDestination);
                        isUpdated = true;

                        break;
                    }
                }

                // An XML destination with no stored match is added to the pack. In full mode it is
                // saved first so its id exists as the parent id for the gallery and top, then
                // saved again.
                if (!isUpdated) {
                    dest.setPack(existsPack);
                    destinationDao.save(dest);
                    if (isFull) {
                        saveGallery(dest.getGallery(), dest.getId(), existsPack.getPackDirName());
                        saveTop(dest.getTop(), dest.getId(), existsPack.getPackDirName(), dest.getTitle(), isFull);
                        destinationDao.save(dest);
                    }
                }
            }
        }
    }

    /**
     * Saves the top with its parent id. Then, for each listed POI, it either stores the POI or
     * updates the stored POI with the same string id, and writes a TopPoi link. Because POIs are
     * matched by string id, a POI listed in several tops is stored once and linked from each.
     */
    private void saveTop(Top top, Integer parentId, String packDirName, String parentTitle, boolean isFull) throws Exception {
        if (top != null) {

            top.setParentId(parentId);
            topDao.save(top);
            TopPoi topPoi;
            POI existsPoi;

            for (POI xmlPoi : top.getPoi()) {
                existsPoi = poiDao.getPoiByStringId(xmlPoi.getStringId());
                if (existsPoi == null) {
                    savePoi(xmlPoi, packDirName, parentTitle, isFull);
                } else {
                    updatePoi(existsPoi, xmlPoi, isFull);
                }

                topPoi = new TopPoi();
                // The link points at the stored POI when there was one, otherwise at the XML POI
                // that savePoi just gave an id.
                topPoi.setPoi(existsPoi != null ? existsPoi : xmlPoi);
                topPoi.setTop(top);
                topPoiDao.save(topPoi);
            }
        }
    }

    /**
     * Deletes all links of the stored top, then rebuilds them from the XML list with the same
     * save-or-update step as saveTop. POI rows themselves aren't deleted here, only their links.
     */
    private void updateTop(Top existsTop, Top xmlTop, String packDirName, String parentTitle, boolean isFull) throws Exception {

        if (existsTop != null && existsTop.getTopPois() != null) {
            for (TopPoi topPoi : existsTop.getTopPois()) {
                topPoiDao.delete(topPoi);
            }
        }

        if (xmlTop != null) {
            POI existsPoi;
            TopPoi topPoi;
            for (POI xmlPoi : xmlTop.getPoi()) {

                existsPoi = poiDao.getPoiByStringId(xmlPoi.getStringId());
                if (existsPoi == null) {
                    savePoi(xmlPoi, packDirName, parentTitle, isFull);
                } else {
                    updatePoi(existsPoi, xmlPoi, isFull);
                }

                topPoi = new TopPoi();
                topPoi.setPoi(existsPoi != null ? existsPoi : xmlPoi);
                topPoi.setTop(existsTop);
                topPoiDao.save(topPoi);

            }
        }
    }

    /**
     * The icon must be non-null. The POI is saved first so its id can serve as the gallery parent,
     * then saved again with the full fields. In light mode only the XML fields, icon source, pack
     * directory and parent title are stored, and no icon is downloaded.
     */
    private void savePoi(POI poi, String packDir, String parentTitle, boolean isFull) throws Exception {
        poi.setIconSrc(poi.getIcon().getSrc());
        poi.setPackDirName(packDir);
        poi.setDestination(parentTitle);
        poiDao.save(poi);
        if (isFull) {
            // Geo values are copied only when the XML has them; otherwise the POI's coordinates
            // are left as they were.
            if (poi.getGeo() != null) {
                poi.setLat(poi.getGeo().getLat());
                poi.setLong(poi.getGeo().getLong());
                poi.setZoom(poi.getGeo().getZoom());
            }
            saveGallery(poi.getGallery(), poi.getId(), packDir);
            poiDao.save(poi);
            // Runs after both saves, so a failed download throws with the POI and its gallery
            // already stored.
            downloadIconIfDoesntExists(poi);
        }
    }

    /**
     * Downloads the POI icon to the path FileUtils derives for it, only when no file exists there,
     * so repeat imports skip icons already on disk. Both listener callbacks have empty bodies.
     */
    private void downloadIconIfDoesntExists(POI poi) throws Exception {
        String path = FileUtils.getImageFilePath(poi);
        if (!(new File(path)).exists()) {
            DownloadUtils.downloadFile(poi.getIconSrc(), new File(path), new ProgressListener() {
                @Override
                public void onProgressUpdate(int progress) {
                }

                @Override
                public void onComplete(boolean isError, String message) {
                }
            });
        }
    }

    /**
     * In full mode the XML POI must have geo data, unlike in savePoi, and a missing icon is
     * downloaded. The gallery uses the pack directory already stored on the POI. Light mode
     * refreshes only the icon source.
     */
    private void updatePoi(POI existsPoi, POI xmlPoi, boolean isFull) throws Exception {
        existsPoi.setIconSrc(xmlPoi.getIcon().getSrc());
        if (isFull) {
            existsPoi.setLat(xmlPoi.getGeo().getLat());
            existsPoi.setLong(xmlPoi.getGeo().getLong());
            existsPoi.setZoom(xmlPoi.getGeo().getZoom());
            existsPoi.setAddress(xmlPoi.getAddress());
            existsPoi.setDescription(xmlPoi.getDescription());
            existsPoi.setTitle(xmlPoi.getTitle());
            existsPoi.setCategories(xmlPoi.getCategories());
            // A stored gallery is reloaded and refilled. Otherwise the XML gallery is saved with
            // the POI id as parent and attached before the final save.
            if (existsPoi.getGallery() != null) {
                updateGallery(galleryDao.getById(existsPoi.getGallery().getId()), xmlPoi.getGallery(), existsPoi.getPackDirName());
            } else {
                saveGallery(xmlPoi.getGallery(), existsPoi.getId(), existsPoi.getPackDirName());
                existsPoi.setGallery(xmlPoi.getGallery());
            }
            downloadIconIfDoesntExists(existsPoi);
        }
        // A single save at the end writes both the light and the full changes.
        poiDao.save(existsPoi);
    }

    public DaoFactory getDaoFactory() {
        return daoFactory;
    }

    public void setDaoFactory(DaoFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Loads the pack's events and fills each one with its intervals and destinations, which costs
     * two extra queries per event; for example, 10 events take 21 queries.
     */
    @Override
    public List<Event> getEventsOfPack(Integer packId) throws Exception {
        List<Event> events = eventDao.getEventsOfPack(packId);
        for (Event event : events) {
            event.setIntervals(eventIntervalDao.getIntervalsOfEvent(event.getId()));
            event.setDestinations(eventDestinationDao.getDestinationsOfEvent(event.getId()));
        }
        return events;
    }

    /**
     * Filters by case-insensitive title substring before loading related rows, so only matching
     * events cost extra queries. Each event needs a non-null title.
     */
    @Override
    public List<Event> getEventsOfPackByNameQuery(Integer packId, String matchString) throws Exception {

        matchString = matchString.toLowerCase();
        List<Event> result = new ArrayList<Event>();
        List<Event> events = eventDao.getEventsOfPack(packId);
        for (Event event : events) {
            if (event.getTitle().toLowerCase().contains(matchString)) {
                event.setIntervals(eventIntervalDao.getIntervalsOfEvent(event.getId()));
                event.setDestinations(eventDestinationDao.getDestinationsOfEvent(event.getId()));
                result.add(event);
            }
        }

        return result;
    }

    /**
     * Returns null for an unknown id; otherwise attaches the event's destinations and intervals.
     */
    @Override
    public Event getEvent(Integer eventId) throws Exception {
        Event result = eventDao.getById(eventId);
        if (result != null) {
            result.setDestinations(eventDestinationDao.getDestinationsOfEvent(eventId));
            result.setIntervals(eventIntervalDao.getIntervalsOfEvent(eventId));
        }
        return result;
    }

    @Override
    public List<DictionaryItem> getDictionary(final String language) throws Exception {
        return dictionaryItemDao.getDictionary(language);
    }

    /**
     * Groups the language's items by category. Items keep the DAO's order within each list, but
     * category order follows HashMap and is unspecified. A null category becomes a null key.
     */
    @Override
    public Map<String, List<DictionaryItem>> getDictionaryByCategory(String language) throws Exception {
        List<DictionaryItem> dictionary = dictionaryItemDao.getDictionary(language);
        Map<String, List<DictionaryItem>> dictionaryByCategory = new HashMap<String, List<DictionaryItem>>();
        for (DictionaryItem w : dictionary) {
            if (!dictionaryByCategory.containsKey(w.getCategory())) {
                dictionaryByCategory.put(w.getCategory(), new ArrayList<DictionaryItem>());
            }
            dictionaryByCategory.get(w.getCategory()).add(w);
        }
        return dictionaryByCategory;
    }
}
