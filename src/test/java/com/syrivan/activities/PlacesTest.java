/*
 * Drives the app under Robolectric through a loaded country's screens: the places list and its
 * search popup, a place page, the map, events, the photo gallery, the facts page and the address
 * card, plus cases where optional data is missing. Each test starts the app, installs the pack and
 * walks from screen to screen through helpers: italy opens the country, menu taps a country menu
 * item, and tap and back move between activities. Tests that change data save it through the
 * SyrivanContext DAOs after the pack is installed and before opening the screen that reads it.
 */
package com.syrivan.activities;

import static com.syrivan.TestSupport.list;
import static com.syrivan.TestSupport.tap;
import static com.syrivan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.syrivan.R;
import com.syrivan.TestSupport;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Event;
import com.syrivan.model.Gallery;
import com.syrivan.model.Image;
import com.syrivan.model.POI;
import com.syrivan.ui.FullScreenGallery;
import com.syrivan.ui.LocationViewers;
import com.syrivan.ui.MapLocationOverlay;
import com.syrivan.ui.PageIndicator;
import com.syrivan.ui.SmallGallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A loaded country's places, events, photo gallery, facts and map, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Runs after every test, so whatever TestSupport.reset clears is set back before the next test
     * starts the app again.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void placesListEveryPlaceOfTheCountryAndTheTopPlacesOfADestination() throws Exception {
        // The country page's places list holds every place of the pack, so rows from two
        // destinations appear, each with its destination name.
        Activity places = menu(italy(), R.string.places);
        assertTrue(places instanceof PoiListActivity);
        assertNotNull(((ImageView) places.findViewById(R.id.flag_image_h)).getDrawable());
        ListView list = list(places, R.id.poi_list);
        assertEquals(4, list.getCount());
        assertEquals("Галерея Уффици", text(list, 0, R.id.poi_title));
        assertEquals("Флоренция", text(list, 0, R.id.poi_destination));
        assertEquals("Рим", text(list, 3, R.id.poi_destination));
        // The row icon is loaded off the main thread, so icon polls for it instead of asserting at
        // once.
        icon((ImageView) list.getChildAt(0).findViewById(R.id.poi_icon));

        // Back from the country's places lands on the country page again, whose destination list
        // has Rome at row 0.
        Activity country = back(places);
        Activity rome = tap(list(country, R.id.destinations_list), 0);
        list = list(menu(rome, R.string.places), R.id.poi_list);
        // A destination's list holds only its three top places, and its destination column is
        // empty because every row belongs to the same destination.
        assertEquals(3, list.getCount());
        assertEquals("Колизей", text(list, 0, R.id.poi_title));
        assertEquals("Фонтан Треви", text(list, 1, R.id.poi_title));
        assertEquals("", text(list, 0, R.id.poi_destination));
    }

    @Test
    public void placeSearchFollowsTheTypedTextInBothModesAndATapOpensThePlace() throws Exception {
        Activity places = menu(italy(), R.string.places);
        // The menu item opens the search popup, which starts with the same four places as the full
        // list.
        shadowOf(places).clickMenuItem(R.id.icontext);
        View popup = popup();
        ListView found = list(popup, R.id.list_popup);
        assertEquals(4, found.getCount());
        assertEquals("Флоренция", text(found, 0, R.id.poi_destination));
        EditText search = (EditText) popup.findViewById(R.id.search_text);
        // One key press of x narrows the list to no match, which shows filtering follows each key
        // event.
        type(search, KeyEvent.KEYCODE_X);
        assertEquals(0, list(popup, R.id.list_popup).getCount());
        // DEL removes the x, then d and a leave the text as da, which matches only one place, in
        // Rome.
        type(search, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_A);
        found = list(popup, R.id.list_popup);
        assertEquals(1, found.getCount());
        assertEquals("Рим", text(found, 0, R.id.poi_destination));
        Activity poi = tap(found, 0);
        assertEquals("Траттория Da Enzo", ((TextView) poi.findViewById(R.id.poi_title)).getText().toString());

        // a destination's places: the search key, and only its top places that match
        Activity rome = tap(list(back(back(poi)), R.id.destinations_list), 0);
        places = menu(rome, R.string.places);
        // Calling onSearchRequested directly stands in for the hardware search key and must open
        // the same popup, here holding Rome's three top places.
        places.onSearchRequested(); // what the window calls for the search key
        popup = popup();
        assertEquals(3, list(popup, R.id.list_popup).getCount());
        // Typing enz narrows the destination's popup to the one top place whose title contains it.
        type((EditText) popup.findViewById(R.id.search_text), KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_Z);
        found = list(popup, R.id.list_popup);
        assertEquals(1, found.getCount());
        assertEquals("Траттория Da Enzo", text(found, 0, R.id.poi_title));
    }

    @Test
    public void placePageShowsTitleDescriptionAddressGalleryAndMapRowAndBackReturnsToTheList() throws Exception {
        Activity poi = colosseum();
        assertTrue(poi instanceof PoiInfoActivity);
        assertEquals("Колизей", ((TextView) poi.findViewById(R.id.poi_title)).getText().toString());
        assertTrue(page(poi, R.id.poi_description).contains("Амфитеатр эпохи Флавиев"));
        assertEquals(View.VISIBLE, poi.findViewById(R.id.poi_address_group).getVisibility());
        assertEquals("Италия, Piazza del Colosseo, 1", ((TextView) poi.findViewById(R.id.poi_address)).getText().toString());
        assertEquals(View.VISIBLE, poi.findViewById(R.id.poi_google_maps_group).getVisibility());
        SmallGallery gallery = (SmallGallery) poi.findViewById(R.id.poi_gallery);
        assertEquals(2, gallery.getPageCount());
        assertNotNull(((ImageView) gallery.getChildAt(1)).getDrawable());
        PageIndicator indicator = (PageIndicator) poi.findViewById(R.id.indicator);
        // UNSPECIFIED specs let the indicator pick its own size; with two gallery pages its
        // measured width must be above zero.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(indicator.getMeasuredWidth() > 0);

        // Back from the place page must return to the full places list that opened it, still with
        // four rows.
        Activity places = back(poi);
        assertTrue(places instanceof PoiListActivity);
        assertEquals(4, list(places, R.id.poi_list).getCount());
    }

    @Test
    public void mapRowOpensTheMapCentredOnThePlaceOnlyAfterYesZoomsAndBackReturnsToThePlace() throws Exception {
        Activity poi = colosseum();
        View mapRow = poi.findViewById(R.id.poi_google_maps_group);
        // Tapping the map row asks first; the negative button must start no activity and leave the
        // place page open.
        mapRow.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Robolectric records started activities, so a null here means the negative answer
        // launched nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(poi.isFinishing());

        mapRow.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity map = TestSupport.next();
        assertTrue(map instanceof SyrivanMapActivity);
        assertEquals("Колизей", ((TextView) map.findViewById(R.id.poi_title)).getText().toString());
        LocationViewers viewers = (LocationViewers) map.findViewById(R.id.map_location_viewer);
        MapView mapView = viewers.getMapView();
        // The map view has no size until measured and laid out, so its centre and projection are
        // only meaningful after this call.
        layout(map.getWindow().getDecorView());
        GeoPoint centre = mapView.getMapCenter();
        // Coordinates are in microdegrees with a tolerance of 1, so 41890200 means 41.8902 degrees
        // north.
        assertEquals(41890200, centre.getLatitudeE6(), 1);
        assertEquals(12492200, centre.getLongitudeE6(), 1);
        assertTrue(mapView.getOverlays().get(0) instanceof MapLocationOverlay);
        assertEquals("Колизей", viewers.getMapLocations().get(0).getName());
        // Projecting the first location's point to pixels must land on the view centre, for
        // example (240, 400) after layout gives 480 by 800, which shows the map is centred on the
        // place.
        Point marker = mapView.getProjection().toPixels(viewers.getMapLocations().get(0).getPoint(), null);
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), marker);

        ZoomControls zoom = (ZoomControls) map.findViewById(R.id.zoomcontrols);
        int level = mapView.getZoomLevel();
        // Child 1 of the zoom controls zooms in and child 0 zooms out: one in and two outs leave
        // the level one below the start.
        zoom.getChildAt(1).performClick();
        assertEquals(level + 1, mapView.getZoomLevel());
        zoom.getChildAt(0).performClick();
        zoom.getChildAt(0).performClick();
        assertEquals(level - 1, mapView.getZoomLevel());

        // Back from the map must return to the place page it came from, not to the list.
        Activity back = back(map);
        assertTrue(back instanceof PoiInfoActivity);
        assertEquals("Колизей", ((TextView) back.findViewById(R.id.poi_title)).getText().toString());
    }

    @Test
    public void eventsWithAnMtsSimListSearchAndOpenAnEventPageAndBackReturnsToTheList() throws Exception {
        // Events appear in the country menu only when the SIM operator code set here is present;
        // the gallery test checks the menu without it.
        TestSupport.simOperator("25001");
        Activity events = menu(italy(), R.string.events);
        assertTrue(events instanceof EventsListActivity);
        ListView list = list(events, R.id.events_list);
        assertEquals(2, list.getCount());
        assertEquals("Римский карнавал", text(list, 0, R.id.event_title));
        // Date text is checked only by its start, so anything appended after the day range or
        // month does not break the test.
        assertTrue(text(list, 0, R.id.event_date).startsWith("1-5 марта"));
        assertTrue(text(list, 1, R.id.event_date).startsWith("Июнь"));
        icon((ImageView) list.getChildAt(0).findViewById(R.id.event_icon));

        shadowOf(events).clickMenuItem(R.id.icontext);
        View popup = popup();
        EditText search = (EditText) popup.findViewById(R.id.search_text);
        // setText places text as a committed keyboard entry would, without key events; the key
        // presses that follow trigger the filtering.
        search.setText("флор"); // as the keyboard commits it; then keys
        type(search, KeyEvent.KEYCODE_X);
        assertEquals(0, list(popup, R.id.list_popup).getCount());
        // DEL drops the x and leaves the committed text again, which now matches one event, the
        // Florence festival.
        type(search, KeyEvent.KEYCODE_DEL);
        ListView found = list(popup, R.id.list_popup);
        assertEquals(1, found.getCount());
        Activity event = tap(found, 0);
        assertTrue(event instanceof EventInfoActivity);
        assertEquals("Флорентийский музыкальный май", ((TextView) event.findViewById(R.id.event_title)).getText().toString());
        assertTrue(((TextView) event.findViewById(R.id.event_when)).getText().toString().startsWith("Июнь"));
        assertEquals("Флоренция", ((TextView) event.findViewById(R.id.event_where)).getText().toString());
        // Price and site rows are shown because this event has both; the error-path test clears
        // them to check they are hidden.
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_price_view).getVisibility());
        assertEquals("от 20 евро", ((TextView) event.findViewById(R.id.event_price)).getText().toString());
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_site_view).getVisibility());
        assertEquals("http://127.0.0.1:8089/events/maggio", ((TextView) event.findViewById(R.id.event_site)).getText().toString());
        assertTrue(page(event, R.id.event_description).contains("Оперный и симфонический фестиваль"));
        assertEquals(1, ((SmallGallery) event.findViewById(R.id.event_gallery)).getPageCount());

        events = back(event);
        assertEquals(2, list(events, R.id.events_list).getCount());
        // a tap opens the row shown, though the text the keyboard committed (no key yet) lists another
        shadowOf(events).clickMenuItem(R.id.icontext);
        popup = popup();
        ((EditText) popup.findViewById(R.id.search_text)).setText("флор");
        event = tap(list(popup, R.id.list_popup), 0);
        assertEquals("Римский карнавал", ((TextView) event.findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void photoGalleryShowsTitledImagesThatFlingsMoveBetweenAndBackReturnsToTheCountry() throws Exception {
        Activity country = italy();
        // Without a SIM operator set, the country menu has no events item.
        assertFalse(titles(country).contains(country.getString(R.string.events))); // no MTS SIM, no events
        Activity gallery = menu(country, R.string.photogallery);
        assertTrue(gallery instanceof GalleryActivity);
        TextView title = (TextView) gallery.findViewById(R.id.image_title);
        // The title joins the image name with its position and the total, so the first of two
        // images reads 1 / 2.
        assertEquals("Рим 1 / 2", title.getText().toString());
        assertEquals("@ Syrivan", ((TextView) gallery.findViewById(R.id.image_copyright)).getText().toString());
        FullScreenGallery images = (FullScreenGallery) gallery.findViewById(R.id.image_switcher);
        assertNotNull(((ImageView) images.getCurrentView()).getDrawable());

        // A swipe from x 400 to x 100 moves left and shows the next image.
        fling(images, 400, 100);
        assertEquals("Флоренция 2 / 2", title.getText().toString());
        assertEquals("", ((TextView) gallery.findViewById(R.id.image_copyright)).getText().toString()); // it has none
        // A further left swipe on the last image keeps it, so the index never goes past the count.
        fling(images, 400, 100); // the last image stays
        assertEquals("Флоренция 2 / 2", title.getText().toString());
        // A rightward swipe from 100 to 400 returns to the previous image.
        fling(images, 100, 400);
        assertEquals("Рим 1 / 2", title.getText().toString());

        Activity back = back(gallery);
        assertTrue(back instanceof CountryInfoActivity);
    }

    @Test
    public void detailsShowTheCountryFactsWithMonthNamesAndBackReturnsToTheCountry() throws Exception {
        Activity info = menu(italy(), R.string.details);
        assertTrue(info instanceof InfoActivity);
        assertNotNull(((ImageView) info.findViewById(R.id.flag_image_h)).getDrawable());
        String facts = page(info, R.id.info_text_view);
        // The facts page is HTML loaded into a WebView, so labels are matched with their bold tags
        // and month numbers appear as names.
        assertTrue(facts.contains("<b>Столица:</b> Рим"));
        assertTrue(facts.contains("<b>Лучшее время для поездки:</b> Апрель, Май, Сентябрь, Октябрь"));
        assertTrue(back(info) instanceof CountryInfoActivity);
    }

    @Test
    public void addressCardStartedWithAPlaceIdShowsItsAddressAndOpensTheMap() throws Exception {
        TestSupport.startApp();
        TestSupport.installPack("Europe/Italy");
        // The address card is started directly with a place id extra rather than reached through
        // the menus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressInfoActivity.class)
                .putExtra(AddressInfoActivity.SELECTED_POI_ID_KEY, poi("Колизей").getId());
        Activity card = Robolectric.buildActivity(AddressInfoActivity.class, intent).setup().get();
        assertEquals("Колизей", ((TextView) card.findViewById(R.id.address_poi_title)).getText().toString());
        // The category text is trimmed because only the words are checked, not the spacing around
        // them.
        assertEquals("Памятники Музеи", ((TextView) card.findViewById(R.id.address_poi_category)).getText().toString().trim());
        assertEquals("Piazza del Colosseo, 1", ((TextView) card.findViewById(R.id.address_info_address)).getText().toString());
        // The show-in-map label opens the same map activity as the place page's map row, centred
        // on the place.
        card.findViewById(R.id.address_show_in_map_label).performClick();
        Activity map = TestSupport.next();
        assertTrue(map instanceof SyrivanMapActivity);
        assertEquals(41890200, ((LocationViewers) map.findViewById(R.id.map_location_viewer)).getMapView().getMapCenter().getLatitudeE6(), 1);

        // The same intent also starts HelloMap, which must at least lay out a MapView.
        Activity helloMap = Robolectric.buildActivity(HelloMap.class, intent).setup().get();
        assertTrue(helloMap.findViewById(R.id.mapView) instanceof MapView);
    }

    // ---- error paths

    @Test
    public void aPlaceWithoutAddressOrCoordinatesShowsNeitherRow() throws Exception {
        Activity country = italy();
        POI colosseum = poi("Колизей");
        // Clearing the address and only the latitude is enough to hide both the address row and
        // the map row.
        colosseum.setAddress(null);
        colosseum.setLat(null);
        // The change is saved before the places list is opened so the place page reads the edited
        // record.
        SyrivanContext.getDaoFactory().getPoiDao().save(colosseum);
        Activity poi = tap(list(menu(country, R.string.places), R.id.poi_list), 1);
        assertEquals("Колизей", ((TextView) poi.findViewById(R.id.poi_title)).getText().toString());
        // Each hidden row takes its divider with it, so no stray divider line is left behind.
        assertEquals(View.GONE, poi.findViewById(R.id.poi_address_group).getVisibility());
        assertEquals(View.GONE, poi.findViewById(R.id.poi_address_divider).getVisibility());
        assertEquals(View.GONE, poi.findViewById(R.id.poi_google_maps_group).getVisibility());
        assertEquals(View.GONE, poi.findViewById(R.id.poi_google_maps_divider).getVisibility());
    }

    @Test
    public void anEventWithoutPriceOrSiteShowsNeitherRow() throws Exception {
        TestSupport.simOperator("25001");
        Activity country = italy();
        // The carnival is found by a name query on the installed pack, then saved without price
        // and site before the events list is opened.
        Event carnival = SyrivanContext.getSyrivanManager().getEventsOfPackByNameQuery(
                SyrivanContext.getSyrivanManager().getPackByStringId("Europe/Italy").getId(), "карнавал").get(0);
        carnival.setPrice(null);
        carnival.setSite(null);
        SyrivanContext.getDaoFactory().getEventDao().save(carnival);
        Activity event = tap(list(menu(country, R.string.events), R.id.events_list), 0);
        assertEquals("Римский карнавал", ((TextView) event.findViewById(R.id.event_title)).getText().toString());
        assertEquals(View.GONE, event.findViewById(R.id.event_price_view).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.price_divider).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.event_site_view).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.site_divider).getVisibility());
    }

    @Test
    public void galleryImagesThatFailToLoadLeaveTheShownImageIntact() throws Exception {
        Activity country = italy();
        Gallery gallery = SyrivanContext.getSyrivanManager().getPackByStringId("Europe/Italy").getGallery();
        for (Image image : SyrivanContext.getSyrivanManager().getImagesOfGallery(gallery.getId())) {
            // The Florence image loses its source, so no file can be resolved for it.
            if (image.getTitle().equals("Флоренция")) {
                image.setSrc(null); // no file can be named for it
                SyrivanContext.getDaoFactory().getImageDao().save(image);
            }
        }
        // A new image with no fields set but its gallery is appended as a third entry.
        Image third = new Image(); // nor for this one
        third.setGallery(gallery);
        SyrivanContext.getDaoFactory().getImageDao().save(third);

        FullScreenGallery images = (FullScreenGallery) menu(country, R.string.photogallery).findViewById(R.id.image_switcher);
        // Two left swipes try to show the two images that cannot load.
        fling(images, 400, 100);
        fling(images, 400, 100);
        // When loading fails, the view must keep the first image's bitmap and not recycle it, so
        // it can still be drawn.
        assertFalse(((BitmapDrawable) ((ImageView) images.getCurrentView()).getDrawable()).getBitmap().isRecycled()); // Rome stays drawable
    }

    // ---- helpers

    /** Starts the app, installs Italy and opens its page from the country list. */
    private static Activity italy() throws Exception {
        // After installing the pack, Italy is row 0 of the country list.
        Activity countries = TestSupport.startApp();
        TestSupport.installPack("Europe/Italy");
        return tap(list(countries, R.id.countries_list), 0);
    }

    /** The Colosseum's page, reached through the country's places. */
    private static Activity colosseum() throws Exception {
        // In the country's full places list the Colosseum is row 1, after the Uffizi; idle lets
        // posted work on the place page finish before it is returned.
        Activity poi = tap(list(menu(italy(), R.string.places), R.id.poi_list), 1);
        TestSupport.idle();
        return poi;
    }

    /** Taps the country page's menu item with this title. */
    private static Activity menu(Activity country, int title) throws Exception {
        // Menu items are found by their shown title, so a test does not depend on their order.
        ViewGroup menu = (ViewGroup) country.findViewById(R.id.menu_view_group);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = (TextView) menu.getChildAt(i).findViewById(R.id.menu_title);
            // Children without a title view are skipped rather than failing with a null.
            if (item != null && item.getText().toString().equals(country.getString(title))) {
                menu.getChildAt(i).performClick();
                return TestSupport.next();
            }
        }
        // A missing item fails with the title it looked for, instead of a null activity further
        // on.
        throw new AssertionError("no menu item " + country.getString(title));
    }

    /**
     * Fixed 480 by 800 exact specs give the view a real size, since nothing else lays it out in
     * the test.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Declared in this class, it hides the statically imported TestSupport.text of the same name;
     * row is a child index, so it only reaches rows already laid out as children.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static Activity back(Activity activity) throws Exception {
        // onKeyDown must return true, meaning the activity handled back; the activity that then
        // comes to the front is returned.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return TestSupport.next();
    }

    /** The content of the search popup that is showing. */
    private static View popup() {
        // Robolectric records the most recent popup window; it must still be showing, or the
        // search did not open it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Presses and releases each key in the view, as a keyboard does. */
    private static void type(View field, int... keys) {
        // Each key is sent as a down and then an up, so listeners on either event see it.
        for (int key : keys) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    private static String page(Activity activity, int id) {
        // Robolectric's WebView shadow keeps the data of the last loadDataWithBaseURL call, which
        // is the HTML the page set.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /** The titles of the country page's menu items. */
    private static List<String> titles(Activity country) {
        ViewGroup menu = (ViewGroup) country.findViewById(R.id.menu_view_group);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Same walk as menu, but collects every title, skipping children without one.
            TextView item = (TextView) menu.getChildAt(i).findViewById(R.id.menu_title);
            if (item != null) {
                titles.add(item.getText().toString());
            }
        }
        return titles;
    }

    /** The installed Italy's place with this title. */
    private static POI poi(String title) throws Exception {
        // Places are looked up by the pack key given here and matched on exact title; a missing
        // title fails with an AssertionError.
        for (POI poi : SyrivanContext.getSyrivanManager().getAllPoiOfPack("europe_italy.zip_ZIP")) {
            if (poi.getTitle().equals(title)) {
                return poi;
            }
        }
        throw new AssertionError("no place " + title);
    }

    /** A quick horizontal swipe from x1 to x2 across the view. */
    private static void fling(View view, float x1, float x2) {
        // Four events 10 ms apart with two moves at the thirds: 400 to 100 gives moves at 300 and
        // 200 and an up at 100, 300 pixels in 30 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (2 * x1 + x2) / 3, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + 2 * x2) / 3, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, 200, 0));
    }

    /** Waits for the image that DrawableManager loads on a worker thread. */
    private static void icon(ImageView view) throws Exception {
        // Polls up to 100 times with 20 ms sleeps, about two seconds, idling the main looper each
        // time so the loaded image can be set.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertNotNull(view.getDrawable());
    }
}
