/*
 * Robolectric tests walk the phrase book, picture phrase book, services and roaming screens of the
 * tab host. Each test starts the app with the SIM operator set in setUp, then opens a tab or
 * installs a pack. It taps list rows through the local tap helper and checks the next activity's
 * views, intent extras and WebView loads through ShadowWebView. back presses the back key, asserts
 * that the screen finishes and returns the screen shown next, so navigation chains are followed
 * step by step. tearDown resets TestSupport so each test starts a fresh app.
 */
package com.syrivan.activities;

import static com.syrivan.TestSupport.list;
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.TestSupport;
import com.syrivan.model.DictionaryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhraseBookTest {

    /**
     * Set by start and kept so a test can switch to another tab of the same host later.
     */
    private MainTabActivity host;

    @Before
    public void setUp() throws Exception {
        // Every test runs with this SIM operator code set before the app starts.
        TestSupport.simOperator("25001");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private Activity start(String tab) throws Exception {
        // The activity startApp returns runs inside the tab host, so its parent is the host.
        host = (MainTabActivity) TestSupport.startApp().getParent();
        return TestSupport.tab(host, tab);
    }

    /** Taps a row as the user does and returns the screen the app opens. */
    private static Activity tap(Activity activity, int listId, int position) throws Exception {
        ListView list = list(activity, listId);
        // getChildAt(position) is the tapped row only while the list is scrolled to the top, so
        // positions must lie in the first screenful.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return TestSupport.next();
    }

    private static Activity back(Activity activity) throws Exception {
        // Back must be consumed and must finish the screen before the next activity is fetched.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        return TestSupport.next();
    }

    private static ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /** The titles of the section headers, in list order. */
    private static List<String> headers(ListView list) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // String items are section headers; the other rows are phrases.
            if (list.getItemAtPosition(i) instanceof String) {
                headers.add((String) list.getItemAtPosition(i));
            }
        }
        return headers;
    }

    @Test
    public void languageListOpensPhrasesByCategoryThenAPhraseAndBackReturnsEachStep() throws Exception {
        Activity languages = start(MainTabActivity.PHRASE_BOOK);
        Activity phrases = tap(languages, R.id.languages_list, 1); // Английский
        assertTrue(phrases instanceof DictionaryActivity);
        ListView list = list(phrases, R.id.languages_list);
        assertEquals("Общие фразы", text(list.getChildAt(0), R.id.list_header_title));
        assertEquals("Goodbye", text(list.getChildAt(1), R.id.foreign_name));
        assertEquals("До свидания", text(list.getChildAt(1), R.id.russian_name));

        int thankYou = 5; // Общие фразы, Goodbye, Hello, Вежливость, Please, Thank you
        assertEquals("Thank you", ((DictionaryItem) list.getItemAtPosition(thankYou)).getForeignText());
        // Real taps on a phrase row open the phrase's own page.
        Activity phrase = tap(phrases, R.id.languages_list, thankYou);
        assertTrue(phrase instanceof DictionaryItemActivity);
        // The label shows the chosen language's name next to the foreign text.
        assertEquals("Английский", text(phrase, R.id.foreign_name_label));
        assertEquals("Thank you", text(phrase, R.id.foreign_name_value));
        assertEquals("Спасибо", text(phrase, R.id.russian_name_value));
        assertEquals("сэнк ю", text(phrase, R.id.spell_name_value));

        // Back recreates the phrase list, which must be started with the same language extra.
        Activity again = back(phrase);
        assertTrue(again instanceof DictionaryActivity);
        assertEquals(phrases.getIntent().getStringExtra(DictionaryActivity.CURRENT_LANGUAGE),
                again.getIntent().getStringExtra(DictionaryActivity.CURRENT_LANGUAGE));
        // The rebuilt list has the same eight rows, headers included.
        assertEquals(8, list(again, R.id.languages_list).getCount());
        // One more back returns to the language list.
        assertTrue(back(again) instanceof PhraseBookListActivity);
    }

    @Test
    public void pictureListOpensOnePictureFullSizeAndBackReturns() throws Exception {
        // Row 0 of the language list opens the picture phrase book.
        Activity pictures = tap(start(MainTabActivity.PHRASE_BOOK), R.id.languages_list, 0);
        assertTrue(pictures instanceof PhraseBookInImagesActivity);
        ListView list = list(pictures, R.id.languages_list);
        assertEquals(34, list.getCount());
        assertEquals("Скорая помощь", text(list.getChildAt(0), R.id.image_name));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.image_icon)).getDrawable());

        // Row 12 opens the picture named exit, passed on as an intent extra.
        Activity picture = tap(pictures, R.id.languages_list, 12);
        assertTrue(picture instanceof InImageInfoActivity);
        assertEquals("exit", picture.getIntent().getStringExtra(InImageInfoActivity.CURRENT_IMAGE));
        ImageView full = (ImageView) picture.findViewById(R.id.image_full);
        // The full-size image must come from the matching full_exit drawable resource.
        assertEquals(R.drawable.full_exit, shadowOf(full.getDrawable()).getCreatedFromResId());

        assertTrue(back(picture) instanceof PhraseBookInImagesActivity);
    }

    @Test
    public void servicesListOpensTheAeroexpressPageAndBackReturns() throws Exception {
        Activity services = start(MainTabActivity.SERVICES);
        // Row 0 of the services list opens a page whose HTML is loaded as data.
        Activity page = tap(services, R.id.services_list, 0);
        assertTrue(page instanceof ServicesActivity);
        WebView view = (WebView) page.findViewById(R.id.services);
        ShadowWebView web = shadowOf(view);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Аэроэкспресс"));

        // The page's WebViewClient handles a link tap, and the test checks which activity it
        // starts.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8089/aeroexpress");
        // The link opens in an outside viewer: an ACTION_VIEW intent with the same URL.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8089/aeroexpress"), link.getData());

        assertTrue(back(page) instanceof ServicesListActivity);
    }

    /** Installs the pack of a country, then country list row → country page → Roaming; returns the roaming menu. */
    private Activity roaming(String pack, int countryRow) throws Exception {
        Activity countries = TestSupport.startApp();
        TestSupport.installPack(pack);
        // countryRow is the row's position in the country list's all mode.
        Activity country = tap(countries, R.id.countries_list, countryRow);
        assertTrue(country instanceof CountryInfoActivity);
        TestSupport.idle(); // the page binds the download service first
        ViewGroup menu = (ViewGroup) country.findViewById(R.id.menu_view_group);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.menu_title);
            // The roaming entry is found by its string-resource title, not by its place in the
            // menu.
            if (title != null && country.getString(R.string.roaming).equals(title.getText().toString())) {
                menu.getChildAt(i).performClick();
                return TestSupport.next();
            }
        }
        // Reached only when no menu entry has the roaming title.
        throw new AssertionError("no roaming item");
    }

    private static String asset(Activity activity, String url) throws Exception {
        // Only asset URLs are accepted. The rest of the path is read from the app's assets as
        // UTF-8.
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream in = activity.getAssets().open(url.substring(prefix.length()))) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void roamingMenuShowsTheCountrysTariffsAndTheThreeOtherPages() throws Exception {
        Activity menu = roaming("Europe/Italy", 0); // Италия
        assertTrue(menu instanceof MtsMenuActivity);
        // The roaming menu reuses the languages_list id for its list.
        ListView items = list(menu, R.id.languages_list);
        assertEquals(Arrays.asList("Тарифы", "Скидки", "Бесплатно", "Пополнение счёта"), Arrays.asList(
                text(items.getChildAt(0), R.id.mts_menu_title), text(items.getChildAt(1), R.id.mts_menu_title),
                text(items.getChildAt(2), R.id.mts_menu_title), text(items.getChildAt(3), R.id.mts_menu_title)));

        // Row 0 shows tariffs, which are rendered from price data into HTML.
        Activity tariffs = tap(menu, R.id.languages_list, 0);
        assertTrue(tariffs instanceof MtsMenuInfoActivity);
        String page = web(tariffs, R.id.mts_info_web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Роуминг МТС: Италия"));
        assertTrue(page.contains("<td>Звонки в Россию</td><td>89 руб./мин.</td>"));
        assertTrue(page.contains("<td>Входящие: 2–10-я минута</td><td>29 руб./мин.</td>"));
        // The rendered page must contain no bracket character at all.
        assertFalse(page, page.contains("["));

        String[] titles = {"Скидки", "Бесплатно", "Пополнение счёта"};
        menu = back(tariffs);
        // Rows 1 to 3 load static asset pages numbered row + 2: row 1 gives page3.html and row 3
        // gives page5.html.
        for (int row = 1; row <= 3; row++) {
            Activity info = tap(menu, R.id.languages_list, row);
            String url = web(info, R.id.mts_info_web).getLastLoadedUrl();
            assertEquals(MtsMenuInfoActivity.MENU_PATH + "mts_page" + (row + 2) + ".html", url);
            // Each page is read back from assets to confirm it carries its row's title.
            assertTrue(asset(info, url).contains(titles[row - 1]));
            menu = back(info);
            assertTrue(menu instanceof MtsMenuActivity);
        }
        // Back from the roaming menu returns to the country page it came from.
        assertTrue(back(menu) instanceof CountryInfoActivity);
    }

    @Test
    public void tariffsOfACountryWithoutPricesShowAnEmptyPage() throws Exception {
        Activity menu = roaming("Europe/France", 1); // Франция: no entry in MtsPrices.properties
        // The menu passes the pack id on to its pages.
        assertEquals("Europe/France", menu.getIntent().getStringExtra(MtsMenuInfoActivity.PACK_STRING_ID));
        Activity tariffs = tap(menu, R.id.languages_list, 0);
        ShadowWebView web = web(tariffs, R.id.mts_info_web);
        // Without prices the tariffs page loads nothing, neither data nor a URL, and stays empty.
        assertNull(web.getLastLoadDataWithBaseURL());
        assertNull(web.getLastLoadedUrl());
    }

    @Test
    public void backOnThePhraseBookAndServicesListsAsksToExit() throws Exception {
        Activity languages = start(MainTabActivity.PHRASE_BOOK);
        // host comes from start, so the services tab opens in the same host.
        Activity services = TestSupport.tab(host, MainTabActivity.SERVICES);
        for (Activity list : new Activity[] {languages, services}) {
            assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(list.getString(R.string.exit_question), shadowOf(dialog).getMessage().toString());
            // The dialog alone does not finish the screen; only yes does.
            assertFalse(list.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void sectionsFollowTheCodesCategoryOrderSkipEmptyOnesAndHeadersIgnoreTaps() throws Exception {
        // Italian has Вежливость and Общие фразы; the database sorts Вежливость first.
        Activity phrases = tap(start(MainTabActivity.PHRASE_BOOK), R.id.languages_list, 2);
        ListView list = list(phrases, R.id.languages_list);
        assertEquals(Arrays.asList("Общие фразы", "Вежливость"), headers(list));
        // Two section headers plus three phrases.
        assertEquals(5, list.getCount());

        // a tap on the header row starts nothing
        View header = list.getChildAt(0);
        // Real touch events go through the list's own tap handling, which performItemClick skips,
        // so a row that ignores taps can be told apart.
        long now = SystemClock.uptimeMillis();
        float x = header.getWidth() / 2f;
        float y = header.getTop() + header.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the list time to post and run the click the gesture would trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No activity was started and the list stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(phrases.isFinishing());

        // the same tap on a phrase row opens it
        View row = list.getChildAt(1);
        y = row.getTop() + row.getHeight() / 2f;
        // The gesture's times come after the first one, so the list treats it as a new tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The opened phrase page shows the Italian text of that row.
        assertEquals("Buongiorno", text(TestSupport.next(), R.id.foreign_name_value));
    }
}
