/*
 * Robolectric tests of the data layer: the database is filled from the bundled categories, phrase
 * book and country map, then read back through SyrivanManager as the screens would. setUp starts
 * the app and runs TestSupport.initDatabase, whose first result element reports whether the import
 * succeeded, and every test works on the SyrivanManager taken from SyrivanContext afterwards.
 * Packs are installed with LoadPackManager.loadPack from a folder unpacked by TestSupport, and one
 * test starts a local PackServer so the install can download a file the pack lacks. tearDown
 * resets the shared context so each test starts from a fresh import.
 */
package com.syrivan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrivan.TestSupport;
import com.syrivan.model.Destination;
import com.syrivan.model.DictionaryItem;
import com.syrivan.model.Event;
import com.syrivan.model.Image;
import com.syrivan.model.Item;
import com.syrivan.model.POI;
import com.syrivan.model.POICategoryGroup;
import com.syrivan.model.Pack;
import com.syrivan.model.Packs;
import com.syrivan.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import packserver.PackServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Gives each test its own folder to unpack packs into, removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Taken only after the import in setUp, so every test queries data already stored.
     */
    private SyrivanManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.app();
        // Boolean.TRUE in the first element means the import reported success;
        // aFailedImportIsNotReportedAsDone expects FALSE here.
        assertEquals(Boolean.TRUE, TestSupport.initDatabase()[0]);
        manager = SyrivanContext.getSyrivanManager();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private int dictionarySize() throws Exception {
        // Counts the phrase-book rows of every language together, straight from the DAO.
        return SyrivanContext.getDaoFactory().getDictionaryItemDao().list().size();
    }

    private Pack pack(String stringId) throws Exception {
        // Packs are looked up by their path-like string id, such as "Europe/Italy".
        return manager.getPackByStringId(stringId);
    }

    @Test
    public void firstRunImportsCategoriesPhraseBookAndMap() throws Exception {
        List<POICategoryGroup> groups = manager.getPoiCategoryGroups();
        // Three groups hold five categories in all, the first group holding two of them.
        assertEquals(3, groups.size());
        assertEquals(2, groups.get(0).getCategories().size());
        assertEquals(5, manager.getPoiCategories().size());
        // the header line of razgovornik.txt has one field and is skipped
        assertEquals(10, dictionarySize());
        assertEquals(2, manager.getPacks().size());
        Pack italy = pack("Europe/Italy");
        assertEquals("Италия", italy.getTitle());
        assertFalse(italy.isLoaded());
        // The folder name comes from the pack's archive name with a suffix, and other tests use it
        // to find the pack's files.
        assertEquals("europe_italy.zip_ZIP", italy.getPackDirName());
        // Destinations and top places come from the country map, so they exist before the pack is
        // installed.
        assertEquals(2, manager.getDestinationsOfPack(italy.getId()).size());
        assertEquals("Колизей", manager.getTopPoiOfPack(italy.getId()).get(0).getTitle());
    }

    @Test
    public void secondRunImportsNothingTwiceAndNewerPhraseBookIsReimported() throws Exception {
        manager.deleteAllLanguages();
        // A second import must add no packs or categories and, with the stored phrase-book version
        // unchanged, must not restore the deleted languages.
        TestSupport.initDatabase();
        assertEquals(2, manager.getPacks().size());
        assertEquals(5, manager.getPoiCategories().size());
        assertEquals(0, dictionarySize());

        // Setting the stored version to 0 makes the bundled phrase book look newer, so the next
        // import reads all 10 rows again.
        SyrivanContext.getContext().getSharedPreferences("syrivan_prefs", Context.MODE_PRIVATE)
                .edit().putInt("languages_version", 0).commit();
        TestSupport.initDatabase();
        assertEquals(10, dictionarySize());
    }

    @Test
    public void queriesTheScreensUse() throws Exception {
        // Nothing is installed yet, so the loaded-only query finds nothing even when the name
        // matches.
        assertEquals(0, manager.getLoadedPacks().size());
        // The lowercase query "ита" finds the capitalised title, so name matching ignores case.
        assertEquals("Италия", manager.getPacksByNameQuery("ита").get(0).getTitle());
        assertEquals(1, manager.getPacksByNameQuery("Фр").size());
        assertEquals(0, manager.getLoadedPacksByNameQuery("ита").size());

        // The phrase book of one language comes back keyed by category, with rows kept in their
        // stored order within each category.
        Map<String, List<DictionaryItem>> uk = manager.getDictionaryByCategory("uk");
        assertEquals(3, uk.size());
        assertEquals(2, uk.get("Общие фразы").size());
        assertEquals("Thank you", uk.get("Вежливость").get(1).getForeignText());
        assertEquals(1, uk.get("В такси").size());
    }

    @Test
    public void installingAPackStoresItsContentAndMarksItLoaded() throws Exception {
        Pack italy = pack("Europe/Italy");
        // loadPack takes the pack's database id and the path of the unpacked folder holding
        // pack.xml and media.
        LoadPackManager.loadPack(italy.getId(), TestSupport.unpackedPack("europe_italy", temp.getRoot()).getPath());

        // Reloaded by id because the earlier object was read before the install marked the pack
        // loaded.
        italy = manager.getPackById(italy.getId());
        assertTrue(italy.isLoaded());
        assertEquals(1, manager.getLoadedPacksByNameQuery("Ит").size());

        List<String> facts = new ArrayList<String>();
        for (Item item : manager.getItemsOfPack(italy.getId())) {
            facts.add(item.getTitle() + "=" + item.getValue() + "/" + item.getType());
        }
        // Facts keep the pack's order; the type is null for a plain fact and "months" for the
        // best-time row.
        assertEquals("[Столица=Рим/null, Валюта=Евро/null, Лучшее время для поездки=4 5 9 10/months]", facts.toString());

        List<Image> gallery = manager.getImagesOfGallery(italy.getGallery().getId());
        assertEquals(2, gallery.size());
        // Gallery images are stored under the pack folder's media directory, named by the md5 of
        // their source.
        assertTrue(new File(temp.getRoot(), "media/" + com.syrivan.utils.StringUtils.md5(gallery.get(0).getSrc())).exists());

        List<POI> top = manager.getTopPoiOfPack(italy.getId());
        assertEquals(2, top.size());
        POI colosseum = top.get(0);
        assertEquals(41.8902, colosseum.getLat(), 1e-6);
        assertEquals("monument museum", colosseum.getCategories());
        assertEquals(italy.getPackDirName(), colosseum.getPackDirName());
        assertEquals(2, manager.getImagesOfGallery(colosseum.getGallery().getId()).size());
        // All places are found by the pack's folder name, not its id, and number four against two
        // top places.
        assertEquals(4, manager.getAllPoiOfPack(italy.getPackDirName()).size());
        assertEquals(3, manager.getTopPoiOfDestination(manager.getDestinationsOfPack(italy.getId()).get(0).getId()).size());

        List<Event> events = manager.getEventsOfPack(italy.getId());
        assertEquals(2, events.size());
        Event carnival = events.get(0);
        // getEvent loads the event's full record, including the price.
        assertEquals("Бесплатно", manager.getEvent(carnival.getId()).getPrice());
        assertEquals("Пьяцца Навона", carnival.getPrecisePlace());
        assertEquals("Рим", carnival.getDestinations().get(0).getTitle());
        // The first interval's start is stored as this exact millisecond value.
        assertEquals(1803902400000L, carnival.getIntervals().get(0).getSinceDate().getTime());
        assertTrue(events.get(1).getIntervals().get(0).isIndeterminate());
    }

    @Test
    public void anUnknownOrLoadedPackLoadsNothing() throws Exception {
        String dir = TestSupport.unpackedPack("europe_italy", temp.getRoot()).getPath();
        // An id that matches no pack installs nothing and throws nothing.
        LoadPackManager.loadPack(9999, dir);
        assertEquals(0, manager.getLoadedPacks().size());

        Pack france = pack("Europe/France");
        france.setLoaded(true);
        manager.savePack(france);
        LoadPackManager.loadPack(france.getId(), dir);
        assertEquals(0, manager.getEventsOfPack(france.getId()).size());
        // A pack already marked loaded is skipped, so no events appear, yet the top places stored
        // from the map stay.
        assertNotNull(manager.getPackById(france.getId()).getTop());
    }

    @Test
    public void aNewerCountryListReplacesEachStoredPacksFactsGalleryAndTop() throws Exception {
        // the country list's refresh stores the map over the packs it already holds
        manager.migratePacksToDataBase(new Persister().read(Packs.class, FileUtils.getMapStream()));
        // Each list matches the map's own counts, 2 facts, 1 image and 1 top place, so refreshing
        // replaced the stored rows instead of adding to them.
        Pack italy = pack("Europe/Italy");
        assertEquals(2, manager.getItemsOfPack(italy.getId()).size());
        assertEquals(1, manager.getImagesOfGallery(italy.getGallery().getId()).size());
        assertEquals(1, manager.getTopPoiOfPack(italy.getId()).size());
    }

    @Test
    public void installingAPackFetchesTheIconOfAPlaceTheCountryListStored() throws Exception {
        Pack france = pack("Europe/France");
        // Unpacked into the pack's real folder under the app root, where the install looks for
        // images.
        File dir = TestSupport.unpackedPack("europe_france", new File(FileUtils.getSyrivanRootPath(), france.getPackDirName()));
        File icon = new File(FileUtils.getImageFilePath(manager.getTopPoiOfPack(france.getId()).get(0)));
        assertTrue(icon.delete()); // the pack leaves out the Louvre's icon
        // The server listens on the port the app downloads from, so the install can fetch the
        // missing icon.
        PackServer server = new PackServer(PackServer.PORT);
        try {
            LoadPackManager.loadPack(france.getId(), dir.getPath());
        } finally {
            // Stopping in finally frees the port even when the install throws.
            server.stop();
        }
        // The install downloaded the deleted icon back to the path the place's image is read from.
        assertTrue(icon.isFile());
    }

    @Test
    public void reinstallingAPackKeepsOneCopyOfEachDestinationsGalleryAndTop() throws Exception {
        Pack italy = pack("Europe/Italy");
        String dir = TestSupport.unpackedPack("europe_italy", temp.getRoot()).getPath();
        LoadPackManager.loadPack(italy.getId(), dir);
        italy = manager.getPackById(italy.getId());
        italy.setLoaded(false); // as the splash marks a pack whose files are gone
        manager.savePack(italy);
        LoadPackManager.loadPack(italy.getId(), dir);

        Destination rome = manager.getDestinationsOfPack(italy.getId()).get(0);
        // After the second install Rome still has 3 top places and 1 gallery image, the same as
        // after one install.
        assertEquals(3, manager.getTopPoiOfDestination(rome.getId()).size());
        assertEquals(1, manager.getImagesOfGallery(rome.getGallery().getId()).size());
    }

    @Test
    public void aFailedImportIsNotReportedAsDone() throws Exception {
        // a newer phrase book is bundled, but a folder holds the place its text unpacks to
        SyrivanContext.getContext().getSharedPreferences("syrivan_prefs", Context.MODE_PRIVATE)
                .edit().putInt("languages_version", 0).commit();
        // A directory where the phrase-book text must be written makes the import fail, and
        // initDatabase then reports FALSE.
        assertTrue(new File(FileUtils.getInternalStoragePath(), "razgovornik.txt").mkdir());
        assertEquals(Boolean.FALSE, TestSupport.initDatabase()[0]);
    }
}
