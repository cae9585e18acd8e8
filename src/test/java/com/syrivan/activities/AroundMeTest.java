/*
 * Tests the around-me feature at several levels: the category screen, the nearby list, the camera
 * overlay with its details panel, and the marker geometry behind them. Flow tests call start(),
 * which runs the app through its splash with an MTS SIM, installs the Italy pack and places the
 * device at Piazza Venezia. They then drive the screens through TestSupport and simulated sensor
 * readings. ARData, LocalDataSource and the database keep static state across screens, so tearDown
 * clears them after every test. The unit tests build markers and an AugmentedView directly and do
 * not start the app.
 */
package com.syrivan.activities;

import static com.syrivan.TestSupport.list;
import static com.syrivan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.TestSupport;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.POI;
import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.TagMarker;
import com.syrivan.ui.ar.camera.CameraSurface;
import com.syrivan.ui.ar.data.ARData;
import com.syrivan.ui.ar.data.LocalDataSource;
import com.syrivan.ui.ar.math.Matrix;
import com.syrivan.views.AugmentedView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {
    /** Piazza Venezia: Trevi 558 m north, Da Enzo 891 m south-west, the Colosseum 1016 m south-east. */
    private static final double LAT = 41.8959;
    private static final double LONG = 12.4826;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * These sensors are registered with the manager only in start(), and face() sends its readings
     * through these same objects.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @After
    public void tearDown() throws Exception {
        // Markers, the rotation matrix and cached bitmaps are static and outlive the test's
        // activities, so they are cleared here before the next test.
        ARData.clearMarkers();
        ARData.setRotationMatrix(new Matrix());
        LocalDataSource.cleanBitmaps();
        TestSupport.reset();
    }

    /** MTS SIM, app started, Italy installed, the device at Piazza Venezia with an accelerometer and a compass. */
    private MainTabActivity start() throws Exception {
        TestSupport.simOperator("25001");
        // The order matters: the SIM is set before the app starts, the pack is installed once the
        // tab host exists, and the location and sensors are in place before any around-me screen
        // opens.
        MainTabActivity host = (MainTabActivity) TestSupport.startApp().getParent();
        TestSupport.installPack("Europe/Italy");
        locate(LAT, LONG);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        return host;
    }

    private void locate(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // Replaces the last known GPS fix; the list test calls this again midway to move the user.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Readings of a device held upright, its camera towards the given compass bearing. */
    private void face(double bearing) {
        double b = Math.toRadians(bearing);
        for (int i = 0; i < 40; i++) { // the readings are smoothed
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 9.81f, 0}).build(), accelerometer);
            // Gravity lies along y, so the device is upright. The horizontal field keeps magnitude
            // 20 and turns with the bearing: for 0° it is (0, -40, -20), and for 6° x ≈ -2.09 and
            // z ≈ -19.89.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[] {(float) (-20 * Math.sin(b)), -40, (float) (-20 * Math.cos(b))}).build(), magnetometer);
        }
    }

    private static void back(Activity activity) {
        // Only the key-down event is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** What the system does to a screen the user has left for good. */
    private static void destroy(Activity activity) {
        // The activity's own Instrumentation is read reflectively so that pause, stop and destroy
        // run in the system's order.
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /** One frame of the camera overlay, on a canvas of the display's size. */
    private static void frame(Activity ar) {
        ViewGroup content = (ViewGroup) ar.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AugmentedView) {
                // Only AugmentedView children are drawn, at the same 320x470 size that showSurface
                // reports for the surface.
                content.getChildAt(i).draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The host creates the surface of a camera view; returns the camera it opened. */
    private static Camera showSurface(CameraSurface surface) {
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
        // The camera is the one surfaceCreated opened and stored in the view's camera field.
        return ReflectionHelpers.getField(surface, "camera");
    }

    @Test
    public void categoriesShowGroupsAndRadiusAndKeepTheSelection() throws Exception {
        MainTabActivity host = start();
        Activity categories = TestSupport.tab(host, MainTabActivity.AROUND);
        ListView groups = list(categories, R.id.categories_list);
        assertEquals("Рестораны и кафе", text(groups.getChildAt(2), R.id.category_title));
        // Tapping the title of row 2 toggles that row's checkbox off.
        groups.getChildAt(2).findViewById(R.id.category_title).performClick();
        assertFalse(((CheckBox) groups.getChildAt(2).findViewById(R.id.new_check)).isChecked());

        SeekBar bar = (SeekBar) categories.findViewById(R.id.zoomLevel);
        bar.setProgress(50);
        // 10 lies in the linear part of calcZoomLevel, which is tested below: 10 × 0.04 km = 0.4
        // km, shown as 400 m.
        assertEquals("4.2 км", text(categories, R.id.search_radius));
        bar.setProgress(10);
        assertEquals("400 м", text(categories, R.id.search_radius));

        // The categories activity is destroyed and a fresh one is built from the tab. Rows 1 and 3
        // stay checked and row 2 stays unchecked, so the selection outlives the activity.
        destroy(categories);
        groups = list(TestSupport.tab(host, MainTabActivity.AROUND), R.id.categories_list);
        assertTrue(((CheckBox) groups.getChildAt(1).findViewById(R.id.new_check)).isChecked());
        assertFalse(((CheckBox) groups.getChildAt(2).findViewById(R.id.new_check)).isChecked());
        assertTrue(((CheckBox) groups.getChildAt(3).findViewById(R.id.new_check)).isChecked());
    }

    @Test
    public void asListShowsThePlacesInRangeNearestFirstAndOpensOne() throws Exception {
        MainTabActivity host = start();
        TestSupport.tab(host, MainTabActivity.AROUND).findViewById(R.id.as_list_button).performClick();
        Activity near = TestSupport.next();
        ListView places = list(near, R.id.poi_near_list);
        // Only Trevi at 558 m and Da Enzo at 891 m are listed; the Colosseum at 1016 m is left
        // out.
        assertEquals(2, places.getCount());
        assertEquals("Фонтан Треви", text(places.getChildAt(0), R.id.poi_title));
        assertEquals("Рим", text(places.getChildAt(0), R.id.poi_destination));
        assertEquals("558 м", text(places.getChildAt(0), R.id.poi_distance));
        assertEquals("Траттория Da Enzo", text(places.getChildAt(1), R.id.poi_title));
        assertEquals(View.GONE, near.findViewById(R.id.nothing_nearby).getVisibility());

        places.performItemClick(places.getChildAt(0), 0, 0);
        Activity place = TestSupport.next();
        assertTrue(place instanceof PoiInfoActivity);
        assertEquals("Фонтан Треви", text(place, R.id.poi_title));
        back(place);
        // Back from the place screen starts the list anew, and it still shows Trevi first.
        near = TestSupport.next();
        assertEquals("Фонтан Треви", text(list(near, R.id.poi_near_list).getChildAt(0), R.id.poi_title));

        // back to the categories; the user has walked away from the places
        back(near);
        Activity categories = TestSupport.next();
        assertTrue(categories instanceof CategoriesActivity);
        // About 2.5 km west-north-west of Piazza Venezia, beyond all three places in Rome, so the
        // new list is empty and shows its nothing-nearby view.
        locate(41.9022, 12.4539);
        categories.findViewById(R.id.as_list_button).performClick();
        near = TestSupport.next();
        assertEquals(0, list(near, R.id.poi_near_list).getCount());
        assertEquals(View.VISIBLE, near.findViewById(R.id.nothing_nearby).getVisibility());
    }

    @Test
    public void aroundMeShowsThePlaceInViewPinsItAndOpensIt() throws Exception {
        MainTabActivity host = start();
        TestSupport.tab(host, MainTabActivity.AROUND).findViewById(R.id.around_me_button).performClick();
        Activity ar = TestSupport.next();
        // The surface is created by hand, as the host would do it, and the preview must be running
        // once it exists.
        assertTrue(shadowOf(showSurface((CameraSurface) ar.findViewById(R.id.surface))).isPreviewing());

        View panel = ar.findViewById(R.id.transparent_panel);
        View close = ar.findViewById(R.id.poi_popup_close_button);
        // A bearing of 6° matches Trevi's bearing computed in markerDistanceAndBearingFromTheUser.
        face(6); // towards the Trevi fountain
        frame(ar);
        frame(ar);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Фонтан Треви", text(ar, R.id.poi_name));
        assertEquals("Памятники", text(ar, R.id.poi_category));
        assertEquals("558 м", text(ar, R.id.poi_distance));

        // The first tap pins the panel and reveals its close button; closing it hides the panel.
        panel.performClick();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        face(208); // towards Da Enzo: unpinned, the panel follows the view
        frame(ar);
        frame(ar);
        assertEquals("Траттория Da Enzo", text(ar, R.id.poi_name));

        // The first tap pins the panel again, and the second opens the place's screen.
        panel.performClick();
        panel.performClick();
        Activity place = TestSupport.next();
        // The AR screen is destroyed while the place is shown. Back then yields a new
        // AugmentedRealityActivity, which must find Trevi again from fresh sensor readings.
        destroy(ar);
        assertEquals("Траттория Da Enzo", text(place, R.id.poi_title));
        back(place);
        ar = TestSupport.next();
        assertTrue(ar instanceof AugmentedRealityActivity);
        face(6);
        frame(ar);
        frame(ar);
        assertEquals("Фонтан Треви", text(ar, R.id.poi_name));

        back(ar);
        assertTrue(TestSupport.next() instanceof CategoriesActivity);
    }

    @Test
    public void cameraPreviewShowsTheCameraWhileItsSurfaceLives() throws Exception {
        CameraPreview screen = Robolectric.buildActivity(CameraPreview.class).setup().get();
        CameraSurface preview = (CameraSurface) ((FrameLayout) screen.findViewById(R.id.preview)).getChildAt(0);
        Camera camera = showSurface(preview);
        assertTrue(shadowOf(camera).isPreviewing());
        preview.surfaceDestroyed(shadowOf(preview).getFakeSurfaceHolder());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void radiusGrowsLinearlyToOneKmThenQuadraticallyToThirty() {
        // Up to 25 each step adds 0.04 km, so 25 × 0.04 = 1 km; 100 reaches 30 km, checked with a
        // looser tolerance.
        assertEquals(0.04f, AugmentedRealityActivity.calcZoomLevel(1), 1e-6);
        assertEquals(1f, AugmentedRealityActivity.calcZoomLevel(25), 1e-6);
        assertEquals(30f, AugmentedRealityActivity.calcZoomLevel(100), 1e-4);
    }

    private static POI poi(String title, double lat, double lon) {
        POI poi = new POI();
        poi.setTitle(title);
        poi.setLat(lat);
        poi.setLong(lon);
        return poi;
    }

    private static Location here() {
        Location location = new Location("test");
        location.setLatitude(LAT);
        location.setLongitude(LONG);
        return location;
    }

    @Test
    public void markerDistanceAndBearingFromTheUser() {
        TagMarker trevi = new TagMarker(poi("Фонтан Треви", 41.9009, 12.4833), "Памятники", null, null);
        trevi.calcRelativePosition(here());
        // Δlat 0.005° ≈ 556 m north and Δlon 0.0007° × cos 41.9° ≈ 58 m east, so the distance is
        // about 559 m and atan(58/555) ≈ 6°.
        assertEquals(558, trevi.getDistance(), 2);
        // 6 degrees east of north: x east, z south
        assertEquals(58, trevi.getLocationVector().x, 2);
        assertEquals(-555, trevi.getLocationVector().z, 2);

        // facing north, it is 6 degrees right of the view's centre
        trevi.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        assertEquals(6, trevi.getCurrentAngle(), 0.5);
        assertTrue(trevi.calcVisibility());
    }

    @Test
    public void localDataSourceKeepsThePlacesOfTheChosenGroups() throws Exception {
        start();
        Integer attractions = SyrivanContext.getSyrivanManager().getPoiCategoryGroupByStringId("attractions").getId();
        Integer restaurants = SyrivanContext.getSyrivanManager().getPoiCategoryGroupByStringId("restaurants").getId();
        Integer hotels = SyrivanContext.getSyrivanManager().getPoiCategoryGroupByStringId("hotels").getId();

        // Only Da Enzo falls in the restaurants group. Its marker's category is a category name,
        // not the group title that the categories screen shows.
        HashMap<POI, Marker> markers = LocalDataSource.generatePOIMarkers(new Integer[] {restaurants}, app.getResources());
        assertEquals(1, markers.size());
        Marker enzo = markers.values().iterator().next();
        assertEquals("Траттория Da Enzo", enzo.getName());
        assertEquals("Рестораны", enzo.getCategory());
        assertNotNull(((TagMarker) enzo).getBitmap());

        HashSet<String> titles = new HashSet<String>();
        // The Colosseum, which the list test leaves out at 1016 m, is here, so marker generation
        // does not filter by distance.
        for (POI poi : LocalDataSource.generatePOIMarkers(new Integer[] {attractions}, app.getResources()).keySet()) {
            titles.add(poi.getTitle());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Колизей", "Фонтан Треви", "Галерея Уффици")), titles);
        // A group with no places yields an empty map.
        assertEquals(0, LocalDataSource.generatePOIMarkers(new Integer[] {hotels}, app.getResources()).size());
    }

    @Test
    public void theMarkerNearestTheViewsCentreKeepsTheDetailsPanel() {
        // The view is wired to standalone views, with the panel starting hidden, so no activity is
        // needed.
        AugmentedView view = new AugmentedView(app);
        view.setWm((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        LinearLayout panel = new LinearLayout(app);
        panel.setVisibility(View.GONE);
        TextView name = new TextView(app);
        view.setPoiName(name);
        view.setPoiCategory(new TextView(app));
        view.setPoiDistance(new TextView(app));
        view.setDetailsView(panel);

        ARData.setCurrentLocation(here());
        // listed away from the centre first: a place 20 degrees right, then Trevi at 6 degrees
        ARData.addMarkers(Arrays.<Marker>asList(
                new TagMarker(poi("Справа", 41.8987, 12.4840), "", null, null),
                new TagMarker(poi("Фонтан Треви", 41.9009, 12.4833), "", null, null)));
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.draw(canvas);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Trevi wins although it is listed second, so the panel goes by angle from the centre, not
        // by list order.
        assertEquals("Фонтан Треви", name.getText().toString());
        // a place beyond the radius, listed after Trevi and nearer the centre (1 degree right), hides nothing
        ARData.addMarkers(Arrays.<Marker>asList(new TagMarker(poi("Далеко", 41.9959, 12.4850), "", null, null)));
        // The new marker: Δlat 0.1° ≈ 11.1 km and Δlon 0.0024° ≈ 199 m put it about 1° right. It
        // still does not take the panel from Trevi.
        view.draw(canvas);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Фонтан Треви", name.getText().toString());

        Matrix south = new Matrix();
        // diag(-1, 1, -1) is a half turn about the vertical y axis, so the view faces south. All
        // markers lie north, so none is in view and the panel hides.
        south.set(-1, 0, 0, 0, 1, 0, 0, 0, -1);
        ARData.setRotationMatrix(south);
        view.draw(canvas);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
