/*
 * Shows one event's details: the title in a bundled typeface, date, place, optional price and site
 * rows, an HTML description and a one-image gallery with a page indicator. onCreate loads the
 * event by the id in the launching intent, fills the views and records a view event with the
 * analytics tracker. onResume loads the event again to fill the gallery. onDestroy ends the
 * analytics session and releases the gallery and the web view. The back key relaunches
 * MainTabActivity on tab 0 with the event-list action.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Event;
import com.syrivan.model.Image;
import com.syrivan.ui.ImageAdapter;
import com.syrivan.ui.PageIndicator;
import com.syrivan.ui.SmallGallery;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class EventInfoActivity extends Activity
{
    public static final String SELECTED_EVENT_ID = "SELECTED_EVENT_ID";
    /**
     * Name of the font asset that Typefaces.get loads for the title.
     */
    public static final String PHILOSOPHER_OTF = "philosopher.otf";
    private ImageAdapter imageAdapter;
    private GoogleAnalyticsTracker tracker;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        StringUtils.logHeap( "Create", this.getClass() );
        // The session started here is stopped in onDestroy.
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession( "UA-00000000-0", SyrivanContext.getContext() );
        Context context = SyrivanContext.getContext();
        String category = context.getString( R.string.analytics_views );
        String subCategory = context.getString( R.string.analytics_view_event );

        setContentView( R.layout.event_info );
        
        InterfaceUtils.removeShadow( getWindow() );

        // Any exception in this block is logged and stops the filling of the remaining views,
        // which keep what the layout defines. The activity stays open.
        try
        {
            SyrivanManager manager = SyrivanContext.getSyrivanManager();
            Bundle extras = getIntent().getExtras();
            // getInt returns 0 when the extra is absent.
            Integer eventId = extras.getInt( SELECTED_EVENT_ID );
            Event event = manager.getEvent( eventId );
            // The analytics label is built from the first destination's string id: destination
            // "rome" and event 42 give "rome/event/42". An event with no destinations throws here,
            // before tracking or any view is filled.
            String label = event.getDestinations().get( 0 ).getStringId() + "/event/" + eventId;
            
            // google analytics
            tracker.trackEvent( category, subCategory, label, 1 );
            
            Log.d(SyrivanConstants.TAG, "TRACKER> category : " + category + ", subCategory : " + subCategory + ", label : " + label );

            Typeface typeface = Typefaces.get( PHILOSOPHER_OTF );
            TextView eventTitleView = (TextView)findViewById( R.id.event_title );
            eventTitleView.setTypeface( typeface );
            eventTitleView.setText( event.getTitle() );

            TextView eventWhenView = (TextView)findViewById( R.id.event_when );
            eventWhenView.setText( StringUtils.getWhenDate( event ) );

            TextView eventWhereView = (TextView)findViewById( R.id.event_where );
            eventWhereView.setText( StringUtils.getWhere( event ) );

            // The price row and its divider become visible only when a price exists; otherwise
            // they keep their layout visibility. The site row below follows the same rule.
            if( event.getPrice() != null )
            {
                ViewGroup eventPriceViewContainer = (ViewGroup)findViewById( R.id.event_price_view );
                ImageView eventPriceSeparator = (ImageView)findViewById( R.id.price_divider );
                eventPriceViewContainer.setVisibility( View.VISIBLE );
                eventPriceSeparator.setVisibility( View.VISIBLE );
                TextView eventPriceView = (TextView)findViewById( R.id.event_price );
                eventPriceView.setText( event.getPrice() );
            }
            if( event.getSite() != null )
            {
                ViewGroup eventSiteViewContainer = (ViewGroup)findViewById( R.id.event_site_view );
                ImageView eventSiteSeparator = (ImageView)findViewById( R.id.site_divider );
                eventSiteViewContainer.setVisibility( View.VISIBLE );
                eventSiteSeparator.setVisibility( View.VISIBLE );
                TextView eventSiteView = (TextView)findViewById( R.id.event_site );
                eventSiteView.setText( event.getSite() );
            }

            WebView eventDescriptionView = (WebView)findViewById( R.id.event_description );
            WebSettings webSettings = eventDescriptionView.getSettings();
            webSettings.setTextSize( WebSettings.TextSize.NORMAL );
            // The description is passed as HTML in UTF-8, with a null base URL and no history URL.
            eventDescriptionView.loadDataWithBaseURL( null, event.getDescription(), "text/html", "utf-8", null );

            SmallGallery smallGallery = (SmallGallery)findViewById( R.id.event_gallery );
            PageIndicator pageIndicator = (PageIndicator)findViewById( R.id.indicator );
            // Binds the indicator to the gallery. The gallery's images are set later, in onResume
            // through initGallery.
            pageIndicator.setPager( smallGallery );
        }
        catch( Exception ex )
        {
            Log.e( SyrivanConstants.TAG, ex.getMessage(), ex );
        }
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
        try
        {
            // Runs on every resume, so the gallery is rebuilt each time the activity returns to
            // the foreground. A failure is only logged and leaves the gallery as it was.
            initGallery();
        }
        catch( Exception ex )
        {
            Log.e( "SYRIVAN", ex.getMessage(), ex );
        }
    }

    /**
     * Looks the event up again rather than keeping it from onCreate. The gallery gets a list of
     * exactly one image, built from the event's pack directory and image source.
     */
    private void initGallery() throws Exception
    {
        SyrivanManager manager = SyrivanContext.getSyrivanManager();
        Bundle extras = getIntent().getExtras();
        Integer eventId = extras.getInt( SELECTED_EVENT_ID );
        Event event = manager.getEvent( eventId );
        List<Image> images = new ArrayList<>();
        Image image = new Image();
        image.setPackDirName( event.getPackDirName() );
        image.setSrc( event.getImageSrc() );
        images.add( image );

        SmallGallery gallery = (SmallGallery)findViewById( R.id.event_gallery );
        gallery.setImages( images );
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the session begun in onCreate, then lets the gallery and the description view
        // release what they hold.
        tracker.stopSession();
        SmallGallery gallery = (SmallGallery)findViewById( R.id.event_gallery );
        gallery.onDestroy();
        SyrivanContext.unbindViewReferences( findViewById( R.id.event_description ) );
        StringUtils.logHeap( "Destroy", this.getClass() );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent msg )
    {
        // Starts true, so back is reported as handled; other keys take the default result.
        boolean result = true;
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Intent prevActivity = new Intent( SyrivanContext.getContext(), MainTabActivity.class );
            prevActivity.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            prevActivity.putExtras( getIntent().getExtras() );
            // Returns to tab 0 with EVENT_LIST_ACTION. The incoming extras, including
            // SELECTED_EVENT_ID, are carried over.
            prevActivity.putExtra( MainTabActivity.SELECTED_TAB, 0 );
            prevActivity.putExtra( MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.EVENT_LIST_ACTION );
            startActivity( prevActivity );
            finish();
        }
        else
        {
            result = super.onKeyDown( keyCode, msg );
        }
        return result;
    }
}
