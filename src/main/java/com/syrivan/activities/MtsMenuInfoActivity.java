/*
 * Displays one menu item for a pack in a WebView. For the tariffs item it reads the mts_page2.html
 * asset as text. It fills that text's bracketed placeholders with the pack title and with the
 * MtsPrice fields looked up by pack id, then renders the result. The other items load fixed HTML
 * asset pages by URL. Back restarts MainTabActivity with tab one set to MTS_MENU_ACTION, returning
 * to the menu list.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.syrivan.R;
import com.syrivan.manager.MtsPrices;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.MtsPrice;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <code>MtsMenuInfoActivity</code>
 * Class to show mts menu item info
 *
 */
public class MtsMenuInfoActivity extends Activity {

    /**
     * WebView URL prefix for files under the app's assets/mts_menu folder.
     */
    public static final String MENU_PATH = "file:///android_asset/mts_menu/";
    /**
     * Extra keys read in onCreate: the pack id used to look up prices, and the title put into the
     * [COUNTRY] placeholder.
     */
    public static final String PACK_STRING_ID = "PACK_STRING_ID";
    public static final String PACK_TITLE = "PACK_TITLE";

    public void onCreate(Bundle savedInstanceState) {
        StringUtils.logHeap("Create", this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_menu_info);
        InterfaceUtils.removeShadow(getWindow());
        Bundle bundle = getIntent().getExtras();
        String menuItem = bundle.getString(MtsMenuActivity.CURRENT_MENU_ITEM);
        String packId = bundle.getString(PACK_STRING_ID);
        String title = bundle.getString(PACK_TITLE);
        WebView webView = (WebView) findViewById(R.id.mts_info_web);
        // Enable JS in the web view settings
        webView.getSettings().setJavaScriptEnabled(true);
        String fileName = "";
        if (MtsMenuActivity.TARIFFS.equals(menuItem)) {
            MtsPrice price = MtsPrices.getPrice(packId);
            // With no price for packId nothing is loaded and the view stays blank.
            if (price != null) {
                String loadedString = getPricesString();
                // Brackets are escaped in each pattern, and every occurrence is replaced; e.g.
                // with title Italy each [COUNTRY] in the template becomes Italy.
                String resultString = loadedString.replaceAll("\\[COUNTRY\\]", title);
                resultString = resultString.replaceAll("\\[RUSSIA\\]", price.getRussian());
                resultString = resultString.replaceAll("\\[LOCAL\\]", price.getLocal());
                resultString = resultString.replaceAll("\\[SMS\\]", price.getSms());
                resultString = resultString.replaceAll("\\[GPRS\\]", price.getGprs());
                resultString = resultString.replaceAll("\\[IN1\\]", price.getIn1());
                resultString = resultString.replaceAll("\\[IN2-10\\]", price.getIn2_10());
                resultString = resultString.replaceAll("\\[OUT1\\]", price.getOut1());
                resultString = resultString.replaceAll("\\[IN11-\\]", price.getIn11());
                resultString = resultString.replaceAll("\\[OUT2-\\]", price.getOut2());
                // Loaded as data with no base URL, since the text was built in memory rather than
                // read from a URL.
                webView.loadDataWithBaseURL(null, resultString, "text/html", "UTF-8", null);
            }
        } else {
            if (MtsMenuActivity.DISCOUNTS.equals(menuItem)) {
                fileName = MENU_PATH + "mts_page3.html";
            } else if (MtsMenuActivity.FREE.equals(menuItem)) {
                fileName = MENU_PATH + "mts_page4.html";
            } else if (MtsMenuActivity.DEPOSITS.equals(menuItem)) {
                fileName = MENU_PATH + "mts_page5.html";
            }
            webView.loadUrl(fileName);
        }
    }

    /**
     * Reads the template in 1024-char chunks decoded as UTF-8 until read returns -1. On any
     * exception it logs the message and returns the text read so far, which may be empty.
     */
    private String getPricesString() {
        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            InputStream assetStream = getResources().getAssets().open("mts_menu/mts_page2.html");
            Reader reader = new BufferedReader(
                    new InputStreamReader(assetStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            assetStream.close();
        }  catch (Exception e) {
            Log.v(SyrivanConstants.TAG, e.getMessage());
        }
        return writer.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledOper = false;
        // Back goes to the menu list; the carried extras still hold the pack id key
        // MtsMenuActivity reads. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
            intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1,
                    MainTabActivity.MTS_MENU_ACTION);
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
        // Unbinds the WebView, found by id, before the base onDestroy runs.
        SyrivanContext.unbindViewReferences(findViewById(R.id.mts_info_web));
        super.onDestroy();
        StringUtils.logHeap("Destroy", this.getClass());
    }
}
