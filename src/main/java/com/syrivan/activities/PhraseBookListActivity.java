/*
 * Lists phrasebook languages in tab two, with an images entry first that leads to the image
 * phrasebook. A tap restarts MainTabActivity with the current extras, SELECTED_TAB 1 and a tab-two
 * action. For images that action is DICTIONARY_IN_IMAGES_LIST_ACTION; otherwise it is
 * DICTIONARY_LIST_ACTION, with the language in DictionaryActivity.CURRENT_LANGUAGE. Back asks for
 * confirmation before finishing.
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
import com.syrivan.ui.PhraseBookListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.Arrays;

/**
 * <code>PhraseBookListActivity</code>
 * Class to show phrasebook languages
 *
 */
public class PhraseBookListActivity extends Activity {

    /**
     * Row keys in list order; the adapter receives this same array with the flag_ prefix, and the
     * click position indexes it directly.
     */
    private static String[] languages = new String[] {
            "images",
            "uk",
            "italy",
            "spain",
            "france",
            "germany",
            "hungary",
            "china"
    };

    public void onCreate(Bundle savedInstanceState) {
        StringUtils.logHeap("Create", this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phrase_book_list_tab);
        InterfaceUtils.removeShadow(getWindow());
        // init list view
        ListView languageListView = (ListView) findViewById(R.id.languages_list);
        languageListView.setAdapter(new PhraseBookListAdapter(this, R.layout.language_record, Arrays.asList(languages), "flag_"));
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: position 0 is images and opens the image list; position 3 is spain and
                // opens DictionaryActivity with that key.
                if (languages[i].equals("images")) {
                    Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
                    intent.putExtras(PhraseBookListActivity.this.getIntent());
                    intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_2,
                            MainTabActivity.DICTIONARY_IN_IMAGES_LIST_ACTION);
                    intent.putExtra(MainTabActivity.SELECTED_TAB, 1);
                    PhraseBookListActivity.this.startActivity(intent);
                    PhraseBookListActivity.this.finish();
                }  else {
                Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
                intent.putExtras(PhraseBookListActivity.this.getIntent());
                intent.putExtra(DictionaryActivity.CURRENT_LANGUAGE, languages[i]);
                intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_2, MainTabActivity.DICTIONARY_LIST_ACTION);
                intent.putExtra(MainTabActivity.SELECTED_TAB, 1);
                PhraseBookListActivity.this.startActivity(intent);
                PhraseBookListActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledOper = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed; the activity finishes only if the user confirms, and
            // declining leaves it unchanged.
            InterfaceUtils.showExitDialog(this, new InterfaceUtils.ConfirmHandler() {
                @Override
                public void onYes() {
                   PhraseBookListActivity.this.finish();
                }
                @Override
                public void onNo() {

                }
            });
            handledOper = true;
        }  else {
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
