/*
 * Shows a bundled HTML page in a WebView: the raw resource is read as UTF-8 into a string and
 * loaded as inline HTML. Link taps are handed to other apps rather than navigated inside the view,
 * and mailto links go through a send chooser. Back reopens the main tab screen on its third tab
 * with the services action and this activity's extras. onDestroy releases the web view's
 * references.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Activity which shows description of selected service.
 */
public class ServicesActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StringUtils.logHeap("Create", getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services);
		InterfaceUtils.removeShadow(getWindow());
		WebView webView = (WebView) findViewById(R.id.services);

		// Every link is intercepted, and returning true stops the WebView from loading it itself.
		// A mailto link becomes a plain-text send intent with its to, subject, cc and body copied
		// over; any other URL goes to whichever app handles ACTION_VIEW.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
					i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
					// The CC extra holds an array only when the address has a cc part; otherwise
					// null is stored.
					i.putExtra(Intent.EXTRA_CC, mt.getCc() != null ? new String[] { mt.getCc() } : null);
					i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					startActivity(Intent.createChooser(i,
							getString(R.string.send_in)));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
				return true;
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		// The resource is read in 1024-char chunks, so a 2500-char file takes reads of 1024, 1024
		// and 452 before read returns -1.
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];

		InputStream is = this.getResources().openRawResource(
				R.raw.aeroexpress);

		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}

			is.close();
		} catch (Exception e) {
			// A read failure is only logged, and whatever was copied so far, possibly nothing, is
			// still loaded below.
			Log.v(SyrivanConstants.TAG, e.getMessage());
		}
		String content = writer.toString();
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	/**
	 * Return to the services list of the third tab on back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SyrivanContext.getContext(),
					MainTabActivity.class);
			// Index 2 selects the third tab, and the original extras are forwarded with it. finish
			// removes this screen so it is not left under the new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			intent.putExtras(getIntent().getExtras());
			intent.putExtra(MainTabActivity.SELECTED_TAB, 2);
			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_3, MainTabActivity.SERVICES);
			this.startActivity(intent);
			this.finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, msg);
		}
		return res;
	}
	
	/**
	 * Clean up on close.
	 */
	protected void onDestroy() {
		// Unbinding runs before super.onDestroy, while the view can still be found by id.
		SyrivanContext.unbindViewReferences(findViewById(R.id.services));
		super.onDestroy();
		StringUtils.logHeap("Destroy", getClass());
	}
}
