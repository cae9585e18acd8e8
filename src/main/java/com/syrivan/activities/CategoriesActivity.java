/*
 * Shows POI category groups with a check mark on each, plus a seek bar for a search radius, and
 * passes the chosen group ids and bar position on to one of two follow-up screens. onCreate builds
 * the list from the manager's groups, restores the selection from this activity's private
 * preferences and wires both buttons. onDestroy writes the selection back. The preferences hold
 * two entries shared by these steps: a JSON array of selected ids and a first-run flag. On the
 * first run every group starts selected, and that full selection is stored at once.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.POICategoryGroup;
import com.syrivan.ui.CategoriesListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CategoriesActivity extends Activity {

    private SyrivanManager manager;

    ListView poiListView;

    public static final Integer ALL_CATEGORIES = -100;

    boolean isCountry;

    /**
     * Needs a non-empty string, because an empty one makes substring(0, 1) throw
     * StringIndexOutOfBoundsException. Only the first character is upper-cased and the rest is
     * kept as is.
     */
    public String firstUp(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Turns a seek bar position into a radius label using AugmentedRealityActivity.calcZoomLevel.
     * Values of 1 or more are shown in km with one decimal, so 2.37 gives "2.4 км". Smaller values
     * are scaled by 1000 and shown as whole metres, so 0.25 gives "250 м". The decimal separator
     * follows the default locale.
     */
    public String getZoomString(int v) {
        float floatZoomValue = AugmentedRealityActivity.calcZoomLevel(v);

        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        if (floatZoomValue >= 1) {
            nf.setMaximumFractionDigits(1);
            return nf.format(floatZoomValue) + " км";
        } else {
            nf.setMaximumFractionDigits(0);
            return nf.format(floatZoomValue * 1000) + " м";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringUtils.logHeap("Create", getClass());

        try {
            manager = SyrivanContext.getSyrivanManager();

            setContentView(R.layout.categories_list);

            poiListView = (ListView) findViewById(R.id.categories_list);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.categories_list_header, null);
            // The header has to be added before setAdapter, because that is what makes the list
            // wrap its adapter in a HeaderViewListAdapter. The button handlers and
            // saveCheckboxStates cast to that type and skip the header rows.
            poiListView.addHeaderView(view, null, false);

            View asListButton = findViewById(R.id.as_list_button);
            View aroundMeButton = findViewById(R.id.around_me_button);

            InterfaceUtils.removeShadow(getWindow());

            final TextView searchRadiusView = (TextView) findViewById(R.id.search_radius);

            final SeekBar myZoomBar = (SeekBar) findViewById(R.id.zoomLevel);
            // The bar runs from 0 to 100 and defaults to 25 when the intent brings no usable
            // value.
            myZoomBar.setMax(100);
            myZoomBar.setProgress(25);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int currentProgress = extras.getInt(AugmentedRealityActivity.ZOOM_BAR_VALUE);
                // getInt returns 0 for a missing key, so both an absent value and 0 keep the
                // default of 25. Values above 100 are ignored too.
                if (currentProgress > 0 && currentProgress <= 100) {
                    myZoomBar.setProgress(currentProgress);
                }
            }

            // The label is set once here, because the listener only fires on later changes.
            searchRadiusView.setText(getZoomString(myZoomBar.getProgress()));
            myZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    searchRadiusView.setText(getZoomString(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            List<POICategoryGroup> categories = manager.getPoiCategoryGroups();
            if (categories != null) {
                for (POICategoryGroup categoryGroup : categories) {
                    // Titles are capitalised in place on the manager's own group objects.
                    categoryGroup.setTitle(firstUp(categoryGroup.getTitle()));
                }
            }

            // Selection flags have to be set before the adapter is built, so the first rows drawn
            // already show them. A null list makes the loop inside throw, and that method catches
            // and logs it.
            loadCheckBoxState(categories);

            final CategoriesListAdapter listAdapter = new CategoriesListAdapter(this, R.layout.category_record, categories);
            listAdapter.setIsCountry(isCountry);
            poiListView.setAdapter(listAdapter);
            poiListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // On the first run loadCheckBoxState has just selected every group. Storing that
            // selection and clearing the flag here means later launches restore from the saved
            // array instead. This must come after setAdapter, because saveCheckboxStates reads the
            // list's adapter.
            if (isFirstTime()) {
                saveCheckboxStates();
                setIsNotFirstTime();
            }

            asListButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListAdapter adapter = poiListView.getAdapter();
                    try {
                        List<Integer> selectedIds = new ArrayList<Integer>();
                        // Starts at the header count so the header row, which is item 0 of the
                        // wrapping adapter, is never cast to POICategoryGroup.
                        for (int j = ((HeaderViewListAdapter) adapter).getHeadersCount(); j < adapter.getCount(); j++) {
                            POICategoryGroup categoryGroup = (POICategoryGroup) adapter.getItem(j);
                            if (categoryGroup.isSelected()) {
                                selectedIds.add(categoryGroup.getId());
                            }
                        }

                        Intent poiListActivityIntent = new Intent(SyrivanContext.getContext(), PoiNearListActivity.class);
                        // The incoming extras are copied first, so the values put after this
                        // replace any extras with the same keys, such as the bar position.
                        poiListActivityIntent.putExtras(getIntent());
                        poiListActivityIntent.putExtra(AugmentedRealityActivity.SELECTED_CATEGORY_IDS_KEY, selectedIds.toArray());
                        poiListActivityIntent.putExtra(AugmentedRealityActivity.ZOOM_BAR_VALUE, myZoomBar.getProgress());
                        poiListActivityIntent.putExtra(SyrivanConstants.BACK_FROM_POI_NEAR_LIST, SyrivanConstants.BACK_TO_CATEGORIES);

                        startActivity(poiListActivityIntent);
                        // Finishing this screen removes it from the back stack and triggers
                        // onDestroy, which stores the current selection.
                        finish();

                    } catch (Exception e) {
                        Log.e(SyrivanConstants.TAG, e.getMessage(), e);
                    }
                }
            });

            aroundMeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListAdapter adapter = poiListView.getAdapter();
                    try {
                        List<Integer> selectedIds = new ArrayList<Integer>();
                        for (int j = ((HeaderViewListAdapter) adapter).getHeadersCount(); j < adapter.getCount(); j++) {
                            POICategoryGroup categoryGroup = (POICategoryGroup) adapter.getItem(j);
                            if (categoryGroup.isSelected()) {
                                selectedIds.add(categoryGroup.getId());
                            }
                        }
                        Intent augmentedRealityIntent = new Intent(SyrivanContext.getContext(), AugmentedRealityActivity.class);
                        augmentedRealityIntent.putExtras(getIntent());
                        augmentedRealityIntent.putExtra(AugmentedRealityActivity.SELECTED_CATEGORY_IDS_KEY, selectedIds.toArray());
                        augmentedRealityIntent.putExtra(AugmentedRealityActivity.ZOOM_BAR_VALUE, myZoomBar.getProgress());
                        augmentedRealityIntent.putExtra(SyrivanConstants.BACK_FROM_POI_NEAR_LIST, SyrivanConstants.BACK_TO_CATEGORIES);
                        startActivity(augmentedRealityIntent);
                        finish();

                    } catch (Exception e) {
                        Log.e(SyrivanConstants.TAG, e.getMessage(), e);
                    }
                }
            });

            poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
        } catch (Exception e) {
            // Any failure while building the screen is only logged, which can leave the list
            // without an adapter. The guard in onDestroy covers that case.
            Log.e("SYRIVAN", e.getMessage(), e);
        }
    }

    // save the checkbox states in Android shared preferences
    private void saveCheckboxStates() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        JSONArray array = new JSONArray();
        ListAdapter adapter = poiListView.getAdapter();
        // Ids of selected groups are collected into a JSON array, for example "[3,7]". This
        // replaces whatever was stored before, so an empty selection is saved as "[]".
        for (int i = ((HeaderViewListAdapter) adapter).getHeadersCount(); i < adapter.getCount(); i++) {
            POICategoryGroup categoryGroup = (POICategoryGroup) adapter.getItem(i);
            if (categoryGroup.isSelected()) {
                array.put(categoryGroup.getId());
            }
        }
        editor.putString(SyrivanConstants.SELECTED_CHECKBOXES, array.toString());
        // commit writes synchronously, so the value is on disk before the activity finishes going
        // away.
        editor.commit();
    }

    // check if this is the first time this activity is used
    private boolean isFirstTime() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // A missing key counts as the first run.
        return pref.getBoolean(SyrivanConstants.FIRST_TIME, true);
    }

    // set to "not the first time" anymore
    private void setIsNotFirstTime() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SyrivanConstants.FIRST_TIME, false);
        editor.commit();
    }

    // set the checkbox states from the stored shared preferences
    private void loadCheckBoxState(List<POICategoryGroup> categoryGroupList) {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        String json = pref.getString(SyrivanConstants.SELECTED_CHECKBOXES, "");

        try {
            boolean isFirstTime = isFirstTime();
            Log.d(SyrivanConstants.TAG, "CategoriesActivity first time? " + isFirstTime);

            JSONArray array = new JSONArray();
            Integer oid = -1;

            // With nothing stored, groups are selected only on the first run. Later runs leave
            // each group's current flag as it is.
            if (json.equalsIgnoreCase("")) {
                for (POICategoryGroup categoryGroup : categoryGroupList) {
                    if (isFirstTime) {
                        categoryGroup.setSelected(true);
                    }
                }
            } else {
                // A stored string that is not valid JSON throws here and is only logged, so no
                // stored selection is applied.
                array = new JSONArray(json);
                for (POICategoryGroup categoryGroup : categoryGroupList) {
                    // Selection only ever switches on here. Groups that are not first-run and not
                    // in the stored array keep whatever flag they already had.
                    if (isFirstTime) {
                        categoryGroup.setSelected(true);
                    }

                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is cast to Integer. This matches the integer ids
                        // written by saveCheckboxStates.
                        oid = (Integer) array.get(i);
                        if (categoryGroup.getId() == oid) {
                            categoryGroup.setSelected(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(SyrivanConstants.TAG, ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving on destroy lets the selection survive to the next launch; a list that onCreate
        // could not fill has nothing to save.
        if (poiListView != null && poiListView.getAdapter() != null) {
            saveCheckboxStates();
        }
        StringUtils.logHeap("Destroy", getClass());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        // Back is consumed and returns true even before the user answers. Only "yes" in the exit
        // dialog closes the screen, and "no" does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InterfaceUtils.showExitDialog(this, new InterfaceUtils.ConfirmHandler() {
                public void onNo() {
                }

                public void onYes() {
                    finish();

                }
            });
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated from a resource under R.layout. Returning true makes the menu show.
        inflater.inflate(R.layout.context_menu, menu);
        return true;
    }

}
