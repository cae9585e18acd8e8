/*
 * Lists image phrasebook entries in tab two and opens InImageInfoActivity for the tapped entry.
 * Navigation restarts MainTabActivity with the current extras plus a new CURRENT_TAB_ACTION_2 and
 * SELECTED_TAB 1, then finishes this activity.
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
import com.syrivan.ui.PhraseBookInImageListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.Arrays;

/**
 * <code>PhraseBookInImagesActivity</code>
 * List of phrasebook in images
 *
 */
public class PhraseBookInImagesActivity extends Activity {

    /**
     * Entry keys in list order; the adapter receives this same array with the thumb_ prefix, and
     * the click position indexes it directly.
     */
    private static String[] images = new String[]{
            "ambulance",
            "attention",
            "beef",
            "beer",
            "check_bill_or_i_want_to_pay",
            "cigarettes",
            "coffee",
            "cola_sprite_fanta",
            "cold",
            "discount",
            "doctor",
            "elevator",
            "exit",
            "fish",
            "heat",
            "hotel",
            "how_much_money",
            "i_dont_eat_beef",
            "i_dont_eat_meat",
            "i_dont_eat_pork",
            "i_want_to_pay",
            "juice",
            "light",
            "market",
            "meat",
            "no_money_or_costs_too_much",
            "pharmacy",
            "pork",
            "present",
            "question",
            "taxi",
            "termometr",
            "water",
            "wc",
    };

    public void onCreate(Bundle savedInstanceState) {
        StringUtils.logHeap("Create", this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phrase_book_list_tab);
        InterfaceUtils.removeShadow(getWindow());
        // get list view
        ListView languageListView = (ListView) findViewById(R.id.languages_list);
        languageListView.setAdapter(new PhraseBookInImageListAdapter(this, R.layout.in_image_record,
                Arrays.asList(images), "thumb_"));
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
                intent.putExtras(PhraseBookInImagesActivity.this.getIntent());
                // The tapped key goes in CURRENT_IMAGE for InImageInfoActivity; SELECTED_TAB 1
                // keeps the phrasebook tab in front.
                intent.putExtra(InImageInfoActivity.CURRENT_IMAGE, images[i]);
                intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_2,
                        MainTabActivity.DICTIONARY_IN_IMAGES_ITEM_ACTION);
                // Carried extras keep tabs one, three and four on their current screens while only
                // tab two changes.
                intent.putExtra(MainTabActivity.SELECTED_TAB, 1);
                PhraseBookInImagesActivity.this.startActivity(intent);
                PhraseBookInImagesActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledOper = false;
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra(MainTabActivity.SELECTED_TAB, 1);
            // PHRASE_BOOK is a tab tag, not one of the four tab-two actions MainTabActivity
            // matches. Tab two therefore falls back to PhraseBookListActivity, the language list.
            // Returning true stops the default back handling.
            intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_2,
                    MainTabActivity.PHRASE_BOOK);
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
