/*
 * Robolectric tests that drive the app's screens from the splash onward through TestSupport
 * helpers, checking what each screen shows and how it reacts to clicks, links and the back key.
 * The splash shows the version and a first-start warning, then hands off to the country list,
 * which sits as a child activity inside MainTabActivity's tab host; the tabs the host builds
 * depend on the SIM operator set before start. Each test leaves shared state to tearDown, and the
 * warning check relies on the first start being remembered across TestSupport.reset.
 */
package com.syrivan.activities;

import static com.syrivan.TestSupport.list;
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrivan.R;
import com.syrivan.TestSupport;
import com.syrivan.model.Pack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after every test so that one test's start-up, preferences or SIM setting do not carry
     * into the next.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashImportsThenOpensTheGuideTabWithTheBundledCountries() throws Exception {
        // Only the splash is created here, so its version label and warning can be read before the
        // hand-off.
        Activity splash = TestSupport.splash();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        TextView warning = (TextView) splash.findViewById(R.id.splash_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(splash.getString(R.string.splash_warning), warning.getText().toString());

        // afterSplash returns the activity the splash hands off to, and by then the splash has
        // asked to finish.
        Activity countries = TestSupport.afterSplash();
        assertTrue(splash.isFinishing());
        assertTrue(countries instanceof CountriesActivity);
        ListView list = list(countries, R.id.countries_list);
        // The list holds exactly the two countries bundled with the app; none has to be installed
        // first.
        assertEquals(2, list.getCount());
        assertEquals("Италия", ((Pack) list.getItemAtPosition(0)).getTitle());

        // The country list runs inside the tab host, so getParent yields the MainTabActivity whose
        // tabs are checked next.
        MainTabActivity host = (MainTabActivity) countries.getParent();
        assertNotNull(shadowOf(host.getTabHost()).getSpecByTag(MainTabActivity.ABOUT));
        // With no SIM operator set, the host leaves out the phrase book and around tabs but still
        // adds About.
        assertNull(shadowOf(host.getTabHost()).getSpecByTag(MainTabActivity.PHRASE_BOOK));
        assertNull(shadowOf(host.getTabHost()).getSpecByTag(MainTabActivity.AROUND));

        // a second start shows no warning
        TestSupport.reset();
        TestSupport.app();
        warning = (TextView) TestSupport.splash().findViewById(R.id.splash_warning);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void mtsSimOffersPhraseBookServicesAndAroundMe() throws Exception {
        // The operator code must be set before startApp, because the tabs checked below only
        // appear for it.
        TestSupport.simOperator("25001");
        MainTabActivity host = (MainTabActivity) TestSupport.startApp().getParent();

        // TestSupport.tab opens the tab by its tag and returns the activity shown in it.
        ListView languages = list(TestSupport.tab(host, MainTabActivity.PHRASE_BOOK), R.id.languages_list);
        assertEquals(8, languages.getCount());
        assertEquals("Английский", ((TextView) languages.getChildAt(1).findViewById(R.id.language_name)).getText().toString());
        // The flag drawable proves each language row loads its image, not only its name.
        assertNotNull(((ImageView) languages.getChildAt(1).findViewById(R.id.language_flag)).getDrawable());

        ListView services = list(TestSupport.tab(host, MainTabActivity.SERVICES), R.id.services_list);
        assertEquals("Билеты на Аэроэкспресс", services.getItemAtPosition(0));

        Activity around = TestSupport.tab(host, MainTabActivity.AROUND);
        ListView groups = list(around, R.id.categories_list);
        assertEquals(4, groups.getCount()); // header + three groups
        // Row 0 is the header, so row 1 is the first group, whose check box starts checked.
        assertTrue(((CheckBox) groups.getChildAt(1).findViewById(R.id.new_check)).isChecked());
        // The zoom slider starts at 25 and the radius label reads "1 км" before the user moves
        // anything.
        assertEquals(25, ((SeekBar) around.findViewById(R.id.zoomLevel)).getProgress());
        assertEquals("1 км", ((TextView) around.findViewById(R.id.search_radius)).getText().toString());
    }

    @Test
    public void countryListTogglesBetweenAllAndLoadedCountries() throws Exception {
        Activity countries = TestSupport.startApp();
        ListView list = list(countries, R.id.countries_list);
        // Both the flag and the country picture of the first row must have a drawable loaded.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.flag_image)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.country_image)).getDrawable());

        ((ToggleButton) countries.findViewById(R.id.right_button)).performClick();
        // The right button limits the list to installed countries; none is installed, so the list
        // is empty and the not-loaded label shows instead.
        assertEquals(0, list(countries, R.id.countries_list).getCount());
        assertEquals(View.VISIBLE, countries.findViewById(R.id.not_loaded_label).getVisibility());

        ((ToggleButton) countries.findViewById(R.id.left_button)).performClick();
        // The left button brings back all countries, so the count returns to the two bundled ones.
        assertEquals(2, list(countries, R.id.countries_list).getCount());
    }

    @Test
    public void aboutShowsItsPageAndAMailLinkOpensASendChooser() throws Exception {
        MainTabActivity host = (MainTabActivity) TestSupport.startApp().getParent();
        Activity about = TestSupport.tab(host, MainTabActivity.ABOUT);
        WebView page = (WebView) about.findViewById(R.id.about);
        ShadowWebView web = shadowOf(page);
        // The About page is loaded as data with a base URL, and its HTML holds a mailto link.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("mailto:support@syrivan.example"));

        // Calling the client directly stands for a tap on the link; the query's subject must reach
        // the mail intent.
        web.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@syrivan.example?subject=Syrivan");
        // The chooser is started on the application, so the next started activity is read from its
        // shadow.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Syrivan", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backOnATabsFirstScreenAsksToExitAndNoStays() throws Exception {
        Activity countries = TestSupport.startApp();
        // Back on a tab's first screen is consumed, returning true, and opens an exit question
        // instead of leaving.
        assertTrue(countries.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(countries.getString(R.string.exit_question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the main looper's queued work, so any finish caused by the negative click
        // would have happened by now.
        TestSupport.idle();
        assertFalse(countries.isFinishing());

        MainTabActivity host = (MainTabActivity) countries.getParent();
        Activity about = TestSupport.tab(host, MainTabActivity.ABOUT);
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // On the About tab the positive button confirms the exit, so the About activity finishes.
        assertTrue(about.isFinishing());
    }
}
