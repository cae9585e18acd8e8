/*
 * Displays one dictionary phrase: the localized language name, the Russian text, the foreign text
 * and its transcription. All of them come from the extras that DictionaryActivity sets when an
 * item is clicked. Back relaunches MainTabActivity on tab 1 with the dictionary-list action and
 * finishes this activity.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

public class DictionaryItemActivity extends Activity
{

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        StringUtils.logHeap( "Create", this.getClass() );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dictionary_item );

        InterfaceUtils.removeShadow( getWindow() );

        Bundle extras = getIntent().getExtras();
        final String language = extras.getString( DictionaryActivity.CURRENT_LANGUAGE );

        // The language code is looked up as a string resource name in com.syrivan. If no such
        // resource exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException, which fails onCreate.
        int id = getResources().getIdentifier( language, "string", "com.syrivan" );
        String localisedLanguage = getResources().getString( id );
        TextView languageTextView = (TextView)findViewById( R.id.foreign_name_label );
        languageTextView.setText( localisedLanguage );

        // These three keys are filled by DictionaryActivity's click handler from the chosen
        // DictionaryItem.
        String russianText = extras.getString( DictionaryActivity.RUSSIAN_TEXT );
        String foreignText = extras.getString( DictionaryActivity.FOREIGN_TEXT );
        String spellText = extras.getString( DictionaryActivity.SPELL_TEXT );

        TextView russianTextView = (TextView)findViewById( R.id.russian_name_value );
        russianTextView.setText( russianText );

        TextView foreignTextView = (TextView)findViewById( R.id.foreign_name_value );
        foreignTextView.setText( foreignText );

        TextView spellTextView = (TextView)findViewById( R.id.spell_name_value );
        spellTextView.setText( spellText );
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
        // Back restarts MainTabActivity without animation instead of returning to an earlier
        // activity. Other keys get the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Intent prevActivity = new Intent( SyrivanContext.getContext(), MainTabActivity.class );
            prevActivity.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            // Passing the incoming extras back keeps CURRENT_LANGUAGE among the extras handed to
            // the tab host, along with the phrase texts.
            prevActivity.putExtras( getIntent().getExtras() );
            prevActivity.putExtra( MainTabActivity.SELECTED_TAB, 1 );
            prevActivity.putExtra( MainTabActivity.CURRENT_TAB_ACTION_2, MainTabActivity.DICTIONARY_LIST_ACTION );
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
