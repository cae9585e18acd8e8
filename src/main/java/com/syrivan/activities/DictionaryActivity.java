/*
 * Shows the phrase-book dictionary for one language as a sectioned list and hands a tapped phrase
 * on to the tab host. onCreate reads the language from the launching intent and asks the shared
 * manager for phrases grouped by category name. It then adds one section per non-empty category,
 * in the order of CATEGORIES. A tap and the back key both start MainTabActivity on tab 1 with a
 * different action extra and then finish this activity, so it is never left on the back stack.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.DictionaryItem;
import com.syrivan.ui.DictionaryItemListAdapter;
import com.syrivan.ui.SeparatedListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryActivity extends Activity
{
    public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
    public static final String RUSSIAN_TEXT = "RUSSIAN_TEXT";
    public static final String FOREIGN_TEXT = "FOREIGN_TEXT";
    public static final String SPELL_TEXT = "SPELL_TEXT";

    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";

    /**
     * Resource ids of the category titles. Their order in this array is the order of the sections
     * on screen. Their localized text must equal the keys of the manager's map, since lookup is by
     * the resolved string. A category the map has but this array lacks is never shown.
     */
    public final int[] CATEGORIES = { R.string.dic_common, R.string.dic_emergencies, R.string.dic_polite, R.string.dic_understanding
            , R.string.dic_standard_requests, R.string.dic_pasport, R.string.dic_hotel, R.string.dic_in_hotel, R.string.dic_in_taxi
            , R.string.dic_shop, R.string.dic_in_shop, R.string.dic_in_shops, R.string.dic_shop_shopping, R.string.dic_transport
            , R.string.dic_extra, R.string.dic_restaurant };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        StringUtils.logHeap( "Create", this.getClass() );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.phrase_book_list_tab );
        InterfaceUtils.removeShadow( getWindow() );

        // The launching intent must carry extras holding CURRENT_LANGUAGE. Without extras,
        // getExtras() returns null and this line throws.
        final String language = getIntent().getExtras().getString( CURRENT_LANGUAGE );

        // The map is filled through putAll, so a failure in the manager still leaves an empty map.
        // The result is an empty list rather than a crash.
        Map<String, List<DictionaryItem>> dictionary = new HashMap<>();
        try
        {
            SyrivanManager manager = SyrivanContext.getSyrivanManager();
            dictionary.putAll( manager.getDictionaryByCategory( language ) );
        }
        catch( Exception ex )
        {
            Log.e( "SYRIVAN", ex.getMessage(), ex );
        }

        final SeparatedListAdapter adapter = new SeparatedListAdapter( this );
        for( int category : CATEGORIES )
        {
            String categoryName = getString( category );
            final List<DictionaryItem> categoryList = dictionary.get( categoryName );
            // Missing or empty categories are skipped, so no header appears without rows under it.
            if( categoryList != null && categoryList.size() > 0 )
            {
                DictionaryItemListAdapter itemAdapter = new DictionaryItemListAdapter( this, R.layout.dictionary_record, categoryList );
                adapter.addSection( categoryName, itemAdapter );
            }
        }

        final ListView languageListView = (ListView)findViewById( R.id.languages_list );
        languageListView.setAdapter( adapter );

        // set list listener
        languageListView.setOnItemClickListener( new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                Intent dictionaryItem = new Intent( SyrivanContext.getContext(), MainTabActivity.class );
                // The click position goes to the sectioned adapter as is, and the item it returns
                // is cast to DictionaryItem.
                DictionaryItem item = (DictionaryItem)adapter.getItem( position );

                // Copies every extra this activity was started with. The puts below then override
                // the phrase texts, the language and the tab keys.
                dictionaryItem.putExtras( getIntent() );
                dictionaryItem.putExtra( RUSSIAN_TEXT, item.getRussianText() );
                dictionaryItem.putExtra( FOREIGN_TEXT, item.getForeignText() );
                dictionaryItem.putExtra( SPELL_TEXT, item.getTranscriptionText() );
                dictionaryItem.putExtra( CURRENT_LANGUAGE, language );
                dictionaryItem.putExtra( MainTabActivity.CURRENT_TAB_ACTION_2, MainTabActivity.DICTIONARY_ITEM_ACTION );
                dictionaryItem.putExtra( MainTabActivity.SELECTED_TAB, 1 );
                startActivity( dictionaryItem );
                // finish() takes this list off the back stack. Going back is done by relaunching
                // MainTabActivity, as onKeyDown does.
                finish();
            }
        } );
    }

    protected void onDestroy()
    {
        super.onDestroy();
        StringUtils.logHeap( "Destroy", this.getClass() );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean result;
        // Back does not pop to a previous activity. It restarts MainTabActivity on tab 1 with the
        // PHRASE_BOOK action, keeps this intent's extras and skips the transition animation. Other
        // keys get the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Intent prevActivity = new Intent( SyrivanContext.getContext(), MainTabActivity.class );
            prevActivity.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            prevActivity.putExtras( getIntent().getExtras() );
            prevActivity.putExtra( MainTabActivity.SELECTED_TAB, 1 );
            prevActivity.putExtra( MainTabActivity.CURRENT_TAB_ACTION_2, MainTabActivity.PHRASE_BOOK );
            startActivity( prevActivity );
            finish();
            result = true;
        }
        else
        {
            result = super.onKeyDown( keyCode, event );
        }
        return result;
    }
}
