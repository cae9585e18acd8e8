/*
 * Robolectric tests that drive the guide app through TestSupport: they start the app, install
 * packs, tap list rows and then check the screens, dialogs, notifications and service bindings
 * that follow. Tests that need the network start a PackServer on its fixed port, or an HttpServer
 * that sends half a body and waits. They then poll with waitFor, which idles the main looper while
 * the app's background threads work. tearDown stops any server and task executor and resets
 * TestSupport, so each test starts from fresh app state. Helpers read dialogs from ShadowDialog
 * and notifications from the shadow NotificationManager, and they count service bindings by the
 * class each connection object is nested in.
 */
package com.syrivan.activities;

import static com.syrivan.TestSupport.list;
import static com.syrivan.TestSupport.tap;
import static com.syrivan.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;
import com.syrivan.R;
import com.syrivan.TestSupport;
import com.syrivan.manager.DownloadAndInstallThread;
import com.syrivan.manager.ProgressManager;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Pack;
import com.syrivan.ui.SmallGallery;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.ProgressListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import packserver.PackServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The guide's countries: list, search, promo, country and destination pages, pack download, refresh, removal, exit. */
@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

    /**
     * Set by startServer and nulled by stopServer, so stopping twice is harmless: once inside a
     * test and again in tearDown.
     */
    private PackServer server;

    /**
     * Set only by the retry test, which routes AsyncTasks onto it. It is shut down here so its
     * thread does not outlive the test.
     */
    private ExecutorService taskThread;

    @After
    public void tearDown() throws Exception {
        // The server goes first so its fixed port is released before the next test tries to bind
        // it.
        stopServer();
        if (taskThread != null) {
            taskThread.shutdownNow();
        }
        // Runs last, once no server or task thread is left running to touch the state it resets.
        TestSupport.reset();
    }

    @Test
    public void theListKeepsOneServiceBindingAcrossModeSwitches() throws Exception {
        TestSupport.splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash's import runs
        // setup() takes the activity through create, start and resume, so the list has already
        // bound the service once before any switching.
        ActivityController<CountriesActivity> screen = Robolectric.buildActivity(CountriesActivity.class).setup();
        ((ToggleButton) screen.get().findViewById(R.id.right_button)).performClick();
        ((ToggleButton) screen.get().findViewById(R.id.left_button)).performClick();
        ((ToggleButton) screen.get().findViewById(R.id.right_button)).performClick();
        // Lets the bind and unbind callbacks queued on the main looper run before the connections
        // are counted.
        TestSupport.idle();
        // Three switches still leave exactly one connection nested in CountriesActivity, so a
        // switch must not bind again without releasing the old binding.
        assertEquals(1, bound(CountriesActivity.class));
        assertNotNull(TestSupport.service.getGlobalCompleteListener()); // loaded mode's, which shows warnings here
        // Destroying the screen must release that binding and clear the listener it set on the
        // service.
        screen.destroy();
        assertEquals(0, bound(CountriesActivity.class));
        assertNull(TestSupport.service.getGlobalCompleteListener());
    }

    @Test
    public void loadedModeListsTheLoadedPackAndATapOpensItsPage() throws Exception {
        Activity countries = TestSupport.startApp();
        // Goes through retryWhilePortBusy because installing a pack can fail with a BindException
        // while another run holds the port.
        install("Europe/Italy");
        assertNull(ReflectionHelpers.getField(countries, "popupWindow")); // no promo without an MTS SIM

        ((ToggleButton) countries.findViewById(R.id.right_button)).performClick();
        ListView list = list(countries, R.id.countries_list);
        // Only one of the two known packs is installed, so exactly one row shows and the
        // not-loaded label is hidden.
        assertEquals(1, list.getCount());
        assertEquals("Италия", ((Pack) list.getItemAtPosition(0)).getTitle());
        assertEquals(View.GONE, countries.findViewById(R.id.not_loaded_label).getVisibility());

        // tap returns the next started activity. The list finishes itself when a country page
        // opens, so back must rebuild it.
        Activity page = tap(list, 0);
        assertTrue(countries.isFinishing());
        assertEquals("Италия", text(page, R.id.textViewCountry));
        // The destinations list only shows for a loaded pack. For an unloaded pack it stays GONE,
        // as the next test checks.
        assertEquals(View.VISIBLE, page.findViewById(R.id.destinations_list_layout).getVisibility());
    }

    @Test
    public void searchFiltersByNameInBothModesAndATapOpensTheResult() throws Exception {
        Activity countries = TestSupport.startApp();
        install("Europe/Italy");

        // RoboMenu lets the test inflate the options menu and pick the search item without a real
        // action bar.
        RoboMenu menu = new RoboMenu(countries);
        assertTrue(countries.onCreateOptionsMenu(menu));
        countries.onOptionsItemSelected(menu.findItem(R.id.icontext));
        PopupWindow popup = ReflectionHelpers.getField(countries, "searchPopupWindow");
        assertTrue(popup.isShowing());
        ListView found = list(popup.getContentView(), R.id.list_popup);
        // An empty query in all mode lists both packs.
        assertEquals(2, found.getCount());
        // The lowercase letter still finds the capitalized title, so the filter ignores letter
        // case.
        type((EditText) popup.getContentView().findViewById(R.id.search_text), "ф");
        found = list(popup.getContentView(), R.id.list_popup);
        assertEquals(1, found.getCount());
        assertEquals("Франция", ((Pack) found.getItemAtPosition(0)).getTitle());
        countries.onSearchRequested(); // the search key closes it again
        assertFalse(popup.isShowing());

        ((ToggleButton) countries.findViewById(R.id.right_button)).performClick();
        countries.onSearchRequested();
        // Read again after the search key, so the assertions use whichever popup is showing now.
        popup = ReflectionHelpers.getField(countries, "searchPopupWindow");
        EditText field = (EditText) popup.getContentView().findViewById(R.id.search_text);
        type(field, "Ф");
        assertEquals(0, list(popup.getContentView(), R.id.list_popup).getCount()); // France is not loaded
        // Clears the field so the next query does not start with the earlier letter.
        field.setText("");
        type(field, "Ит");
        found = list(popup.getContentView(), R.id.list_popup);
        assertEquals(1, found.getCount());

        // Tapping a result both dismisses the popup and opens the country page.
        Activity page = tap(found, 0);
        assertFalse(popup.isShowing());
        assertEquals("Италия", text(page, R.id.textViewCountry));
    }

    @Test
    public void mtsPromoShowsOnceAStartAndDoNotShowKeepsItAway() throws Exception {
        // Sets the SIM operator code under which the promo is shown. Without it the promo field
        // stays null, as the loaded-mode test checks.
        TestSupport.simOperator("25001");
        Activity countries = TestSupport.startApp();
        // promo idles the looper first, because the popup shows only after a delay.
        PopupWindow promo = promo(countries);
        assertTrue(promo.isShowing());
        promo.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(promo.isShowing());

        // back on the list from a country page: not again this start
        Activity page = tap(list(countries, R.id.countries_list), 1);
        // Back on the page reopens the country list, which is a new activity that TestSupport.next
        // returns.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        countries = TestSupport.next();
        assertFalse(promo(countries).isShowing());

        // the next start shows it again; "do not show" keeps it away for good
        TestSupport.reset();
        TestSupport.app();
        countries = TestSupport.startApp();
        promo = promo(countries);
        assertTrue(promo.isShowing());
        promo.getContentView().findViewById(R.id.btn_not_show).performClick();
        assertFalse(promo.isShowing());
        TestSupport.reset();
        TestSupport.app();
        countries = TestSupport.startApp();
        // After do-not-show, the popup is never even created, so the field stays null rather than
        // hidden.
        assertNull(promo(countries));
    }

    @Test
    public void pageOfAnUnloadedPackShowsTitleFlagTextGalleryAndDownloadButton() throws Exception {
        // Row 1 is France, which is not installed in this test.
        Activity page = tap(list(TestSupport.startApp(), R.id.countries_list), 1);
        assertEquals("Франция", text(page, R.id.textViewCountry));
        assertNotNull(((ImageView) page.findViewById(R.id.flag_image_h)).getDrawable());
        assertEquals("Париж, замки Луары и Лазурный берег", text(page, R.id.headline));
        WebView description = (WebView) page.findViewById(R.id.description);
        // The description is loaded into the WebView as data, so the shadow records the HTML
        // passed in.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Лувр"));
        SmallGallery gallery = (SmallGallery) page.findViewById(R.id.dest_gallery);
        assertEquals(1, gallery.getPageCount());
        assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pack_download_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.destinations_list_layout).getVisibility());
        // A pack that is not installed has no section menu until it is downloaded.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.menu_view_group)).getChildCount());
    }

    @Test
    public void downloadInstallsThePackThenThePageShowsItsMenuAndDestinations() throws Exception {
        ReflectionHelpers.setStaticField(ProgressManager.class, "instance", null); // a new process
        TestSupport.simOperator("25001");
        // Row 0 is Italy, the pack the server offers for download.
        Activity page = tap(list(TestSupport.startApp(), R.id.countries_list), 0);
        // The server starts only after the app is up, so the app's first start does not depend on
        // it.
        startServer();

        // askToDownload waits until the size request is answered, so the confirmation already
        // shows the pack's size in megabytes.
        AlertDialog confirm = askToDownload(page);
        assertTrue(shadowOf(confirm).getMessage().toString().contains("МБ"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that starts the download and hides the button.
        TestSupport.idle();
        assertEquals(View.GONE, page.findViewById(R.id.pack_download_button).getVisibility());
        // The progress notification is found by its custom layout, and while the download runs it
        // must be present.
        assertNotNull(progressNotification());

        ViewGroup menu = (ViewGroup) page.findViewById(R.id.menu_view_group);
        // The menu is filled only when the install finishes, which happens on another thread, so
        // the test polls.
        waitFor(() -> menu.getChildCount() > 0);
        // The full country menu, in display order, as the installed pack defines it.
        assertEquals(List.of("Фотогалерея", "Подробнее", "Места", "События", "Роуминг"), menuTitles(menu));
        ListView destinations = list(page, R.id.destinations_list);
        assertEquals(2, destinations.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.destinations_list_layout).getVisibility());
        assertTrue(SyrivanContext.getSyrivanManager().getPackByStringId("Europe/Italy").isLoaded());
        // When the install completes, the progress notification is removed. An installed
        // notification replaces it, and its text is the pack title.
        assertNull(progressNotification());
        assertEquals("Италия", notification(page.getString(R.string.pack_installed)).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, bound(CountryInfoActivity.class)); // the download's; the page's first one is released
        Thread.sleep(2500); // the progress manager polls the service each second
        TestSupport.idle();
        // The progress manager may hold one binding of its own between polls, but never more than
        // one.
        assertTrue(bound(ProgressManager.class) <= 1);
        // Stops the polling task so it does not keep running after this test.
        ProgressManager.getInstance().stopProgressStatusTask();

        // the next start keeps it loaded
        stopServer();
        TestSupport.reset();
        TestSupport.app();
        Activity countries = TestSupport.startApp();
        ((ToggleButton) countries.findViewById(R.id.right_button)).performClick();
        assertEquals(1, list(countries, R.id.countries_list).getCount());
    }

    @Test
    public void withTheServerDownTheDownloadSaysSoInsteadOfOfferingZeroMegabytes() throws Exception {
        // No server is started here, so the size request fails.
        Activity page = tap(list(TestSupport.startApp(), R.id.countries_list), 0);
        page.findViewById(R.id.pack_download_button).performClick();
        // The progress dialog shown while asking for the size is replaced by the next dialog once
        // the request fails.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the server-down text instead of a confirmation with a zero size.
        assertEquals(page.getString(R.string.server_down), shadowOf(warning).getMessage().toString());
        // The button stays visible so the user can try again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.pack_download_button).getVisibility());
    }

    @Test
    public void aDownloadThatFailsShowsTheButtonAgainWithAWarning() throws Exception {
        Activity page = tap(list(TestSupport.startApp(), R.id.countries_list), 0);
        startServer();
        // The size request succeeds, so the confirmation is shown before the server goes away.
        AlertDialog confirm = askToDownload(page);
        stopServer(); // gone between the size and the download
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        View button = page.findViewById(R.id.pack_download_button);
        // The failure comes back from the download thread, so the test polls for the button to
        // show again.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.network_error), shadowOf(warning).getMessage().toString());
        // The failed download must leave the pack not loaded and post the not-installed
        // notification.
        assertFalse(SyrivanContext.getSyrivanManager().getPackByStringId("Europe/Italy").isLoaded());
        assertNotNull(notification(page.getString(R.string.pack_not_installed)));
    }

    @Test
    public void destinationPageShowsItsTitleGalleryAndMenuAndBackReturnsToTheCountry() throws Exception {
        Activity countries = TestSupport.startApp();
        install("Europe/Italy");
        // With Italy installed, row 0 opens a country page that lists its destinations.
        Activity country = tap(list(countries, R.id.countries_list), 0);
        ListView destinations = list(country, R.id.destinations_list);
        assertEquals("Рим", text(destinations.getChildAt(0), R.id.destination_title));

        // A destination opens the same page layout, filled with the destination's own data.
        Activity rome = tap(destinations, 0);
        assertEquals("Рим", text(rome, R.id.textViewCountry));
        assertEquals("Вечный город", text(rome, R.id.headline));
        assertNotNull(((ImageView) rome.findViewById(R.id.flag_image_h)).getDrawable());
        assertEquals(1, ((SmallGallery) rome.findViewById(R.id.dest_gallery)).getPageCount());
        // A destination's menu has only the two sections its data provides.
        assertEquals(List.of("Фотогалерея", "Места"), menuTitles((ViewGroup) rome.findViewById(R.id.menu_view_group)));
        // A destination has no destinations of its own, so the list stays hidden.
        assertEquals(View.GONE, rome.findViewById(R.id.destinations_list_layout).getVisibility());

        // Back is consumed and finishes the destination page. The country page is recreated and
        // must keep its title and both destinations.
        assertTrue(rome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(rome.isFinishing());
        country = TestSupport.next();
        assertEquals("Италия", text(country, R.id.textViewCountry));
        assertEquals(2, list(country, R.id.destinations_list).getCount());
    }

    @Test
    public void cancelFromTheNotificationSkipsTheInstall() throws Exception {
        Activity page = tap(list(TestSupport.startApp(), R.id.countries_list), 0);
        // Holds the second half of the pack body until the test releases it, which keeps the
        // download mid-stream.
        CountDownLatch rest = new CountDownLatch(1);
        ExecutorService pool = Executors.newCachedThreadPool();
        // The slow server takes the pack server's own port, so the app's usual download URL
        // reaches it.
        HttpServer slow = retryWhilePortBusy(() -> slowPackServer(pool, rest));
        try {
            askToDownload(page).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            // The notification's content intent holds the cancel request. Its FILE_PATH extra is
            // the key the service uses for progress and for running threads.
            Intent cancel = shadowOf(progressNotification().contentIntent).getSavedIntent();
            String zip = cancel.getStringExtra(DownloadAndInstallService.FILE_PATH);
            waitFor(() -> TestSupport.service.getCurrentProgress(zip) > 0); // half of the pack is in
            Map<String, DownloadAndInstallThread> running = ReflectionHelpers.getField(TestSupport.service, "currentRunningThreads");
            // Taken before the cancel so the test can still join this thread after the service has
            // dealt with it.
            Thread download = running.get(zip);

            TestSupport.service.onStartCommand(cancel, 0, 1); // the host delivers the notification's tap
            // After a cancel the service reports progress -1 for that file.
            assertEquals(-1, TestSupport.service.getCurrentProgress(zip));
            // Releases the held half so the blocked read returns and the cancelled thread can end.
            rest.countDown();
            // Waits at most 20 s, then checks that the thread really ended and did not keep
            // running.
            download.join(20000);
            assertFalse(download.isAlive());
        } finally {
            // Counting down again is a no-op after the first time. It ensures that an early failed
            // assertion does not leave the server handler blocked for its full 20 s.
            rest.countDown();
            slow.stop(0);
            pool.shutdownNow();
        }
        TestSupport.idle();
        assertFalse(SyrivanContext.getSyrivanManager().getPackByStringId("Europe/Italy").isLoaded());
        // Nothing may have been unpacked: the pack's extracted folder holds no pack.xml.
        assertFalse(new File(FileUtils.getSyrivanRootPath(), "europe_italy.zip_ZIP/pack.xml").exists());
        // A cancelled download posts neither the installed nor the not-installed notification.
        assertNull(notification(page.getString(R.string.pack_installed)));
        assertNull(notification(page.getString(R.string.pack_not_installed)));
    }

    @Test
    public void withNoPackStoredTheDownloadButtonFetchesTheCountryList() throws Exception {
        Activity countries = startWithNoPackStored();
        View button = countries.findViewById(R.id.download_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // With no pack stored, the list is empty and the download button is the only way forward.
        assertEquals(0, list(countries, R.id.countries_list).getCount());

        startServer();
        button.performClick();
        // Captured right after the click, while the list request is still running.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.idle();
        assertFalse(progress.isShowing());
        assertEquals(2, list(countries, R.id.countries_list).getCount());
        assertEquals(View.GONE, button.getVisibility());
        // A successful fetch writes the map file as well as filling the list with the two
        // countries.
        assertTrue(FileUtils.getMapFile().isFile());
    }

    @Test
    public void aFailedListDownloadAsksToRetryNoGivesUpAndYesTriesAgain() throws Exception {
        Activity countries = startWithNoPackStored();
        taskThread = Executors.newSingleThreadExecutor();
        // Default AsyncTask execution is replaced so the request has its own thread and the test
        // must poll for its result.
        ShadowPausedAsyncTask.overrideExecutor(taskThread); // the task runs on its own thread
        View button = countries.findViewById(R.id.download_button);

        button.performClick(); // the server is down
        // retryDialog waits until the retry question is the dialog that is showing.
        AlertDialog retry = retryDialog(countries);
        // The negative button means no: the download is given up.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Waits for the dialog that follows the refusal, which is neither the progress dialog nor
        // the retry dialog.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog() != retry);
        assertEquals(countries.getString(R.string.server_down), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // After giving up, the button stays for a later attempt.
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        AlertDialog again = retryDialog(countries);
        // The server starts only once the retry question is up, so only the yes answer can reach
        // it.
        startServer();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The second attempt fills the list with both countries and hides the button.
        waitFor(() -> list(countries, R.id.countries_list).getCount() == 2);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void settingsOpenTheLoadedCountriesWhereOneIsRemovedAfterConfirmation() throws Exception {
        TestSupport.startApp();
        install("Europe/Italy");
        Activity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get(); // started by the host
        ListView items = list(prefs, R.id.prefs_list);
        // Row 0 of the settings list is loaded-country management and row 1 is about.
        assertEquals(prefs.getString(R.string.link_fav_management), text(items.getChildAt(0), R.id.pref_title));
        assertEquals(prefs.getString(R.string.link_about), text(items.getChildAt(1), R.id.pref_title));

        // Clicks row 0 with its view and position, as a user tap does.
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity loaded = TestSupport.next();
        assertTrue(loaded instanceof CountryListActivity);
        ListView rows = list(loaded, R.id.prefs_countries_list);
        // Only the installed pack is listed, with its title in the row.
        assertEquals(1, rows.getCount());
        assertEquals("Италия", text(rows.getChildAt(0), R.id.country_name));

        rows.getChildAt(0).findViewById(R.id.remove_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The removal confirmation is titled with the country's name.
        assertEquals("Италия", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // After removal the list is refreshed to empty and the manager reports no loaded pack.
        assertEquals(0, list(loaded, R.id.prefs_countries_list).getCount());
        assertTrue(SyrivanContext.getSyrivanManager().getLoadedPacks().isEmpty());
    }

    @Test
    public void backOnTheListAsksToExitAndYesStopsTheDownloadServiceAndCloses() throws Exception {
        Activity countries = TestSupport.startApp();
        // Back is consumed and asks first. The list does not close yet.
        assertTrue(countries.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(countries.getString(R.string.exit_question), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Yes stops the download service first; then the activity finishes and the app kills its
        // own process.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DownloadAndInstallService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(countries.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aDownloadKeepsAWholeFileAndResumesOnceAfterATimeoutWhereTheServerSendsAllAgain() throws Exception {
        // The body is filled with a repeating, non-constant byte pattern, so a misplaced or
        // duplicated chunk fails the array comparison.
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        // Released by the second /stall request, so the first stalled response can end.
        CountDownLatch retried = new CountDownLatch(1);
        // Counts /stall requests, so only the first one stalls and every later one sends the whole
        // body.
        AtomicInteger stalls = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool();
        // Port 0 lets the system pick any free port, so this server never competes for the pack
        // server's port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length); // ranges are not served
            try (OutputStream out = exchange.getResponseBody()) {
                boolean stall = exchange.getRequestURI().getPath().equals("/stall");
                // The first /stall request sends half the body, flushes it and waits longer than
                // the client's read timeout.
                if (stall && stalls.getAndIncrement() == 0) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    retried.await(20, TimeUnit.SECONDS); // past the read timeout
                } else {
                    out.write(body);
                    // The retried /stall request releases the stalled first response once it has
                    // sent everything.
                    if (stall) {
                        retried.countDown();
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server's executor can see the shutdown.
                Thread.currentThread().interrupt();
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // The temp file already holds the full body, the same length the server reports.
            File file = File.createTempFile("pack", ".zip");
            Files.write(file.toPath(), body);
            List<Integer> progress = new ArrayList<>();
            // The listener records each percent update; completion adds -1 and an error adds -2.
            DownloadUtils.downloadFile(url + "/whole", file, new ProgressListener() {
                public void onProgressUpdate(int percent) {
                    progress.add(percent);
                }

                public void onComplete(boolean isError, String description) {
                    progress.add(isError ? -2 : -1);
                }
            });
            assertEquals(List.of(100, -1), progress); // taken as complete, not fetched again
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            // Deleted so the second download starts with no local file.
            assertTrue(file.delete());
            // A null listener is accepted. The result is judged only by the file's content.
            DownloadUtils.downloadFile(url + "/stall", file, null);
            // After the timeout, the server sends the whole body again. The file must equal the
            // body exactly, with no duplicated first half.
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            // Releases a handler that may still be stalled, so stopping the server and pool does
            // not wait on it.
            retried.countDown();
            http.stop(0);
            pool.shutdownNow();
        }
    }

    // ---- helpers

    private void startServer() throws Exception {
        // Binds the pack server's fixed port, retrying while another run still holds it.
        server = retryWhilePortBusy(() -> new PackServer(PackServer.PORT));
    }

    private static void install(String pack) throws Exception {
        retryWhilePortBusy(() -> {
            // installPack returns nothing, so null satisfies the Callable.
            TestSupport.installPack(pack);
            return null;
        });
    }

    /** Other test runs on this machine may hold the pack server's port for a while. */
    private static <T> T retryWhilePortBusy(Callable<T> start) throws Exception {
        // Only a BindException is retried. Attempts run for i = 0 to 50, which is 51 calls with 50
        // sleeps of 200 ms (about 10 s), and the last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the app as if the first-run import had stored no pack. */
    private static Activity startWithNoPackStored() throws Exception {
        // The splash's import stores the packs first, so deleteAllPacks has something to remove.
        TestSupport.splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash's import runs
        // Deletes every stored pack, so the restarted app finds none.
        SyrivanContext.getSyrivanManager().deleteAllPacks();
        TestSupport.reset(); // the data layer reopens, keeping no list of the packs
        TestSupport.app();
        // app starts the app again after the reset, and next returns the country list it opens.
        return TestSupport.next();
    }

    /** Taps the download button and waits for the size from the server, then returns the confirmation. */
    private static AlertDialog askToDownload(Activity page) {
        // The click shows a progress dialog while the pack's size is requested.
        page.findViewById(R.id.pack_download_button).performClick();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the positive button's label ensures the returned dialog is the download
        // confirmation, not a warning.
        assertEquals(page.getString(R.string.btnDownload), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return confirm;
    }

    private static AlertDialog retryDialog(Activity countries) {
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly, and the dialog
        // must already be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(countries.getString(R.string.server_down_try), shadowOf(retry).getMessage().toString());
        return retry;
    }

    /** Types as a hardware keyboard does: a key's down puts its letter in, its up follows. */
    private static void type(EditText field, String text) {
        // Each character is appended between a down and an up event, so key listeners on the field
        // see a key press for every letter.
        for (char c : text.toCharArray()) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
            field.append(String.valueOf(c)); // Robolectric's key map has no Cyrillic letters
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
        }
    }

    private static PopupWindow promo(Activity countries) {
        // The popup is shown after a delay, so 600 ms of looper time passes before the field is
        // read. The result is null when no popup was created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return ReflectionHelpers.getField(countries, "popupWindow");
    }

    /** Runs the main looper until the condition holds, while the app's threads work (20 s at most). */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is real time. The looper is idled first, so a condition that already holds
        // returns at once without any sleep.
        long end = System.currentTimeMillis() + 20000;
        TestSupport.idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSupport.idle();
        }
    }

    /**
     * Children without a menu_title view are skipped, so only titled entries are returned, in
     * child order.
     */
    private static List<String> menuTitles(ViewGroup menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View title = menu.getChildAt(i).findViewById(R.id.menu_title);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }

    /** The service connections that instances of the class hold bound. */
    private static int bound(Class<?> owner) {
        // Each connection object is counted by the class it is nested in. Connections nested
        // deeper or elsewhere are not counted for the owner.
        int count = 0;
        for (Object connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            count += connection.getClass().getEnclosingClass() == owner ? 1 : 0;
        }
        return count;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The download's progress notification (its custom view), if posted. */
    private static Notification progressNotification() {
        // The progress notification is told apart by its custom content view, which is the
        // cancellable progress layout.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (n.contentView != null && n.contentView.getLayoutId() == R.layout.cancellable_progress) {
                return n;
            }
        }
        return null;
    }

    /**
     * Matches on the title extra. Notifications without a title are skipped, and null means none
     * matched.
     */
    private static Notification notification(String title) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (t != null && title.equals(t.toString())) {
                return n;
            }
        }
        return null;
    }

    /** A server on the pack server's port that sends the first half of a pack, then the rest once released. */
    private static HttpServer slowPackServer(ExecutorService pool, CountDownLatch rest) throws Exception {
        // A real PackServer on the next port is started only to fetch the actual pack bytes; it
        // stops right after.
        PackServer real = retryWhilePortBusy(() -> new PackServer(PackServer.PORT + 1));
        byte[] zip;
        try (InputStream in = new URL("http://127.0.0.1:" + (PackServer.PORT + 1) + "/packs/europe_italy.zip").openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            zip = bytes.toByteArray();
        } finally {
            real.stop();
        }
        // The fixed port is bound only after the real server has released the port next to it.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", PackServer.PORT), 0);
        slow.setExecutor(pool);
        slow.createContext("/", exchange -> {
            // The full length is declared up front, so the client keeps waiting for the held half.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip, 0, zip.length / 2);
                out.flush();
                // If the latch is never released, the rest is still sent after 20 s.
                rest.await(20, TimeUnit.SECONDS);
                out.write(zip, zip.length / 2, zip.length - zip.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        slow.start();
        return slow;
    }
}
