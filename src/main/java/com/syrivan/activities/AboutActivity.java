/*
 * Shows an about screen: an HTML page read from a raw resource is rendered in a WebView under a
 * title set in a bundled typeface. Tapped links leave the WebView for other apps, and mailto links
 * become a send-mail chooser. The back key asks for confirmation before closing, and view
 * references are released on destroy.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class AboutActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringUtils.logHeap("Create", getClass());
        setContentView(R.layout.about);
        InterfaceUtils.removeShadow(this.getWindow());
        WebView aboutView = (WebView) findViewById(R.id.about);
        // Returning true keeps the WebView from loading any link itself, so every tapped link goes
        // out through an Intent.
        aboutView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                if (url.startsWith("mailto:")) {
                    // MailTo splits the link into recipient, subject, cc and body, each copied
                    // into the matching send extra so the mail app opens prefilled.
                    MailTo mt = MailTo.parse(url);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_in)));
                } else {
                    // Any other scheme goes to whichever app handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        Typeface face = Typefaces.get(SyrivanConstants.PHILOSOPHER_OTF);
        TextView aboutTitleView = (TextView) findViewById(R.id.about_title);
        aboutTitleView.setTypeface(face);
        WebSettings webSettings = aboutView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        /* Leggiamo il contenuto della pagina da caricare e la passiamo alla WebView*/
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        InputStream is = this.getResources().openRawResource(R.raw.about);
        try{
	        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        int n;
	        // read returns how many characters it filled, so only that many are written, and -1
	        // ends the loop.
	        while ((n = reader.read(buffer)) != -1) {
	            writer.write(buffer, 0, n);
	        }
	        is.close();
        }catch (Exception e){
        	// On a read failure the writer keeps whatever was read before it, so the page may load
        	// partial or empty.
        	Log.v(SyrivanConstants.TAG,e.getMessage());
        }

        String about = writer.toString();
        aboutView.loadDataWithBaseURL(null, about, "text/html", "utf-8",null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SyrivanContext.unbindViewReferences(findViewById(R.id.about));
        StringUtils.logHeap("Destroy", getClass());
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back press, so the activity closes only when the dialog's
		// yes handler calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InterfaceUtils.showExitDialog(this, new InterfaceUtils.ConfirmHandler() {
				@Override
				public void onYes() {
					finish();
				}

				@Override
				public void onNo() {
				}
			});

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
