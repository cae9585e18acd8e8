/*
 * Shows the four-item menu for a selected pack in tab one and opens MtsMenuInfoActivity when an
 * item is tapped. Both a tap and the back key restart MainTabActivity with the current extras plus
 * a new CURRENT_TAB_ACTION_1 and SELECTED_TAB 0, then finish this activity.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.ui.MtsMenuListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.Arrays;

/**
 * <code>MtsMenuActivity</code>
 * Class to show mts menu list
 *
 */
public class MtsMenuActivity extends Activity {

    /**
     * Extra key carrying the chosen item value to MtsMenuInfoActivity, which compares it with the
     * four constants below.
     */
    public static final String CURRENT_MENU_ITEM = "MENU_ITEM";
    public static final String TARIFFS = "tariffs";
    public static final String DISCOUNTS = "discounts";
    public static final String FREE = "free";
    public static final String DEPOSITS = "deposits";

    /**
     * Adapter rows follow this array's order, so a click position indexes it directly.
     */
    private static String[] menu_items = new String[]{
            TARIFFS, DISCOUNTS, FREE, DEPOSITS
    };

    public void onCreate(Bundle savedInstanceState) {
        StringUtils.logHeap("Create", this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_menu);
        InterfaceUtils.removeShadow(getWindow());

         Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; getInt yields 0 when the pack key is absent.
        final Integer packId = bundle.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY);
        // init list view
        ListView languageListView = (ListView) findViewById(R.id.languages_list);
        languageListView.setAdapter(new MtsMenuListAdapter(this,
                R.layout.mts_menu_record, Arrays.asList(menu_items)));
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
                // Copying this intent's extras first keeps the other tabs' actions; the puts below
                // then override the menu item, pack and tab-one action.
                intent.putExtras(MtsMenuActivity.this.getIntent());
                intent.putExtra(CURRENT_MENU_ITEM, menu_items[i]);
                intent.putExtra(CountryInfoActivity.SELECTED_PACK_ID_KEY, packId);
                intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.MTS_MENU_INFO_ACTION);
                intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
                MtsMenuActivity.this.startActivity(intent);
                MtsMenuActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledOper = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends tab one to COUNTRY_INFO_ACTION instead of popping the stack, and
            // returning true keeps the default back handling from also running.
            Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
            intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1,
                    MainTabActivity.COUNTRY_INFO_ACTION);
            this.startActivity(intent);
            this.finish();
            handledOper = true;
        } else {
            handledOper = super.onKeyDown(keyCode, event);
        }
        return handledOper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringUtils.logHeap("Destroy", this.getClass());
    }
}
