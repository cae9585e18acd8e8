/*
 * Builds the app's tabbed main screen and decides, from the launching intent's extras, which
 * activity each tab hosts. Child activities navigate by starting a new MainTabActivity and then
 * finishing themselves. In that intent, CURRENT_TAB_ACTION_n names the screen for tab n and
 * SELECTED_TAB names the tab to show. initTabPanel maps those action strings to activity classes
 * and copies all extras into every tab's intent, so state such as a chosen language or pack
 * survives the rebuild. createTabView records each tab icon so onDestroy can release it, and an
 * analytics session runs from onCreate to onDestroy.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>MainTabActivity</code>
 *
 */
public class MainTabActivity extends TabActivity implements SyrivanConstants {
    /**
     * Extra keys whose string values select the screen shown in tabs one to four; initTabPanel
     * compares each against the action constants below.
     */
    public static final String CURRENT_TAB_ACTION_1 = "CURRENT_TAB_ACTION_1";
    public static final String CURRENT_TAB_ACTION_2 = "CURRENT_TAB_ACTION_2";
    public static final String CURRENT_TAB_ACTION_3 = "CURRENT_TAB_ACTION_3";
    public static final String CURRENT_TAB_ACTION_4 = "CURRENT_TAB_ACTION_4";

    /**
     * Extra key for the zero-based index of the tab to open; when absent, tab 0 is shown.
     */
    public static final String SELECTED_TAB = "SELECTED_TAB";

    /**
     * Tab one accepts COUNTRY_INFO_ACTION through COUNTRIES_ACTION, tab two the four DICTIONARY_
     * actions, tab three AEROEXPRESS_ACTION and tab four CATEGORY_AR_ACTION; any other value
     * leaves a tab on its default activity.
     */
    public static final String COUNTRY_INFO_ACTION = "COUNTRY_INFO";
    public static final String MTS_MENU_ACTION = "MTS_MENU_ACTION";
    public static final String MTS_MENU_INFO_ACTION = "MTS_MENU_INFO_ACTION";
    public static final String EVENT_INFO_ACTION = "EVENT_INFO";
    public static final String EVENT_LIST_ACTION = "EVENT_LIST";
    public static final String POI_LIST_ACTION = "POI_LIST_";
    public static final String POI_INFO_ACTION = "POI_INFO_ACTION";
    public static final String MAP_ACTION = "MAP_ACTION";
    public static final String GALLERY_ACTION = "GALLERY_ACTION";
    public static final String INFO_ACTION = "INFO_ACTION";
    public static final String COUNTRIES_ACTION = "COUNTRIES";
    public static final String DICTIONARY_LIST_ACTION = "DICTIONARY_LIST_ACTION";
    public static final String DICTIONARY_ITEM_ACTION = "DICTIONARY_ITEM_ACTION";
    public static final String DICTIONARY_IN_IMAGES_LIST_ACTION = "DICTIONARY_IN_IMAGES_LIST_ACTION";
    public static final String DICTIONARY_IN_IMAGES_ITEM_ACTION = "DICTIONARY_IN_IMAGES_ITEM_ACTION";
    public static final String AEROEXPRESS_ACTION = "AEROEXPRESS_ACTION";
    public static final String CATEGORY_AR_ACTION = "CATEGORY_AR_ACTION";
    public static final String AROUND_ACTION = "AROUND_ACTION";

    /**
     * Its session is opened in onCreate and closed in onDestroy.
     */
    private GoogleAnalyticsTracker tracker;
    
    // Main menu Tab Ids
    public static final String COUNTRIES_TAB = "COUNTRIES_TAB";
    /**
     * Tags given to newTabSpec in initTabPanel; they name tabs, not the screens inside them.
     */
    public static final String PHRASE_BOOK = "PHRASE_BOOK";
    public static final String SERVICES = "SERVICES";
    public static final String AROUND = "AROUND";
    public static final String ABOUT = "ABOUT";

    /**
     * Indexes follow the order initTabPanel adds tabs when InterfaceUtils.isMts() is true;
     * otherwise only the guide and about tabs exist, at indexes 0 and 1.
     */
    public static final int TAB_1 = 0;
    public static final int TAB_2 = 1;
    public static final int TAB_3 = 2;
    public static final int TAB_4 = 3;
   
    /**
     * Icon views filled by createTabView and released in onDestroy; the list must exist before
     * initTabPanel runs.
     */
    public List tabIconsViews = null;
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-00000000-0", SyrivanContext.getContext()); 
        
        StringUtils.logHeap("Create", this.getClass());
        tabIconsViews = new ArrayList();
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tab_panel);
        SyrivanContext.setApplicationContext(getApplicationContext());
        // Runs last, once the layout holding the TabHost is set and tabIconsViews exists.
        initTabPanel();
    }

    private void initTabPanel() {
        TabHost mTabHost = getTabHost();
        Intent tab1 = null;
        Intent tab2 = null;
        Intent tab3 = null;
        Intent tab4 = null;
        Intent tab5 = null;

        int currentTab = 0;

        // No extras means a fresh start: each tab gets its default activity and tab 0 is selected.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            tab1 = new Intent(SyrivanContext.getContext(), CountriesActivity.class);
            tab2 = new Intent(SyrivanContext.getContext(), PhraseBookListActivity.class);
            tab3 = new Intent(SyrivanContext.getContext(), ServicesListActivity.class);
            tab4 = new Intent(SyrivanContext.getContext(), CategoriesActivity.class);
        } else {
            String firstActivity = extras.getString(CURRENT_TAB_ACTION_1);
            String secondActivity = extras.getString(CURRENT_TAB_ACTION_2);
            String thirdActivity = extras.getString(CURRENT_TAB_ACTION_3);
            String fourthActivity = extras.getString(CURRENT_TAB_ACTION_4);
            // Checked with get() first so a missing key keeps currentTab at 0.
            if (extras.get(SELECTED_TAB) != null) {
                currentTab = extras.getInt(SELECTED_TAB);
            }
            // Unmatched or missing actions keep the default class. Example: CURRENT_TAB_ACTION_1
            // set to MTS_MENU_INFO_ACTION puts MtsMenuInfoActivity in tab one. Tabs two to four,
            // with no matching actions, keep PhraseBookListActivity, ServicesListActivity and
            // CategoriesActivity.
            Class firstClass = CountriesActivity.class;
            if (COUNTRY_INFO_ACTION.equals(firstActivity)) {
                firstClass = CountryInfoActivity.class;
            } else if (MTS_MENU_ACTION.equals(firstActivity)) {
                firstClass = MtsMenuActivity.class;
            } else if (MTS_MENU_INFO_ACTION.equals(firstActivity)) {
                firstClass = MtsMenuInfoActivity.class;
            } else if (EVENT_INFO_ACTION.equals(firstActivity)) {
                firstClass = EventInfoActivity.class;
            } else if (EVENT_LIST_ACTION.equals(firstActivity)) {
                firstClass = EventsListActivity.class;
            } else if (POI_LIST_ACTION.equals(firstActivity)) {
                firstClass = PoiListActivity.class;
            } else if (POI_INFO_ACTION.equals(firstActivity)) {
                firstClass = PoiInfoActivity.class;
            } else if (MAP_ACTION.equals(firstActivity)) {
                firstClass = SyrivanMapActivity.class;
            } else if (INFO_ACTION.equals(firstActivity)) {
                firstClass = InfoActivity.class;
            } else if (GALLERY_ACTION.equals(firstActivity)) {
                firstClass = GalleryActivity.class;
            } else if (COUNTRIES_ACTION.equals(firstActivity)) {
                firstClass = CountriesActivity.class;
            }
            Class secondClass;
            if (DICTIONARY_LIST_ACTION.equals(secondActivity)) {
                secondClass = DictionaryActivity.class;
            } else if (DICTIONARY_ITEM_ACTION.equals(secondActivity)) {
                secondClass = DictionaryItemActivity.class;
            } else if (DICTIONARY_IN_IMAGES_LIST_ACTION.equals(secondActivity)) {
                secondClass = PhraseBookInImagesActivity.class;
            } else if (DICTIONARY_IN_IMAGES_ITEM_ACTION.equals(secondActivity)) {
                secondClass = InImageInfoActivity.class;
            }  else {
                secondClass = PhraseBookListActivity.class;
            }

            Class thirdClass;
            if (AEROEXPRESS_ACTION.equals(thirdActivity)) {
                thirdClass = ServicesActivity.class;
            }  else {
                thirdClass = ServicesListActivity.class;
            }

            Class fourthClass;
            if (CATEGORY_AR_ACTION.equals(fourthActivity)) {
                fourthClass = AugmentedRealityActivity.class;
            }  else {
                fourthClass = CategoriesActivity.class;
            }

            tab1 = new Intent(SyrivanContext.getContext(), firstClass);
            tab2 = new Intent(SyrivanContext.getContext(), secondClass);
            tab3 = new Intent(SyrivanContext.getContext(), thirdClass);
            tab4 = new Intent(SyrivanContext.getContext(), fourthClass);

            // Every tab receives the full extras, so each activity sees the action keys of all
            // tabs and copies them forward when it navigates, keeping the other tabs on their
            // current screens.
            tab1.putExtras(extras);
            tab2.putExtras(extras);
            tab3.putExtras(extras);
            tab4.putExtras(extras);
        }
        // The about tab always hosts AboutActivity and gets no extras.
        tab5 = new Intent(SyrivanContext.getContext(), AboutActivity.class);
        setupTab(tab1, COUNTRIES_TAB, getString(R.string.guid), R.drawable.icon_tab_guide);
        // Tabs two to four are added only in this mode; otherwise index 1 is the about tab.
        if (InterfaceUtils.isMts()) {
            setupTab(tab2, PHRASE_BOOK, getString(R.string.phrasebook), R.drawable.icon_tab_phrasebook);
            setupTab(tab3, SERVICES, getString(R.string.services), R.drawable.icon_tab_services);
            setupTab(tab4, AROUND, getString(R.string.around_me), R.drawable.icon_tab_around);
        }
        setupTab(tab5, ABOUT, getString(R.string.about), R.drawable.icon_tab_info);
        // Applied after all tabs are added, since an index can only select a tab that already
        // exists.
        mTabHost.setCurrentTab(currentTab);
    }

    /**
     * The tab's indicator is the custom view from createTabView, and its content is the activity
     * started by intent.
     */
    private void setupTab(final Intent intent, final String tag, String title, int icon) {
        View tabview = createTabView(SyrivanContext.getContext(), title, icon);
        TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tag).setIndicator(tabview).setContent(intent);
        getTabHost().addTab(tabSpec);
    }

    /**
     * Inflates tab_bg without a parent, fills in label and icon, and records the icon view for
     * onDestroy.
     */
    private View createTabView(Context context, final String text, int iconR) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg, null);
        final TextView tv = (TextView) view.findViewById(R.id.tab_text);
        final ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        tabIconsViews.add(imageView);
        imageView.setImageResource(iconR);
        tv.setText(text);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases each icon view collected by createTabView, then ends the analytics session
        // begun in onCreate.
        for (Object view : tabIconsViews) {
            SyrivanContext.unbindViewReferences((ImageView)view);
        }
        tracker.stopSession();
        StringUtils.logHeap("Destroy", this.getClass());
    }
}
