/*
 * Builds an HTML summary of a pack's items and shows it in a WebView, under the pack's flag and a
 * title set in the Philosopher typeface. onCreate loads the pack by the id in the extras and
 * passes it to getInfoText, which fetches the items and formats each as a bold title with a colon,
 * its value, and two line breaks. Items of the months type have their space-separated month codes
 * turned into localized names joined by commas. Any failure while building the screen is logged,
 * and back returns to MainTabActivity's country-info action on tab 0.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Item;
import com.syrivan.model.Pack;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

import java.util.List;

public class InfoActivity extends Activity{

	/**
	 * Item type whose value is a space-separated list of month codes.
	 */
	public static final String MONTHS_TYPE = "months";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		StringUtils.logHeap("Create",getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		InterfaceUtils.removeShadow(getWindow());
		Integer currentPackId = getIntent().getExtras().getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY);

		try {
			Pack pack = SyrivanContext.getSyrivanManager().getPackById(currentPackId);
			ImageView countryFlagImageView = (ImageView)findViewById(R.id.flag_image_h);
			countryFlagImageView.setImageResource(StringUtils.getFlagResourceByStringId(pack.getStringId()));

			TextView titleView = (TextView)findViewById(R.id.info_title);
			Typeface face = Typefaces.get(SyrivanConstants.PHILOSOPHER_OTF);
			titleView.setTypeface(face);

			WebView descriptionView = (WebView)findViewById(R.id.info_text_view);
			WebSettings webSettings = descriptionView.getSettings();
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);

			// The HTML is passed as a string in UTF-8, with no base URL.
			descriptionView.loadDataWithBaseURL(null, getInfoText(pack), "text/html", "utf-8",null);

		} catch (Exception e) {
			Log.e("SYRIVAN",e.getMessage(),e);
		}

	}

	private String getInfoText(Pack pack){

		StringBuilder info = new StringBuilder();
		String bo = "<b>";
		String be ="</b>";
		String br ="<br>";
		List<Item> itemsOfPack;

		try {
			itemsOfPack = SyrivanContext.getSyrivanManager().getItemsOfPack(pack.getId());
		} catch (Exception e) {
			// Wraps the checked failure so it reaches onCreate's catch, which logs it and leaves
			// the text unloaded.
			throw new RuntimeException(e);
		} 

		for (Item item : itemsOfPack) {
			String title = item.getTitle();
			String message = item.getValue();

			if (MONTHS_TYPE.equals(item.getType())){
				StringBuilder monthsBuilder = new StringBuilder();
				// Each code selects the string resource named month_ plus that code, e.g. value "1
				// 2" looks up month_1 and month_2 and joins them as "<first>, <second>".
				String[] months = message.split(" ");
				// Puts ", " before every month name except the first.
				boolean isFirst =true;
				for (int i = 0; i< months.length; i++){
					if (!isFirst) {
						monthsBuilder.append(", ");
					}else{
						isFirst = false;
					}
					monthsBuilder.append(StringUtils.getStringResourceByName("month_"+months[i]));
				}
				message = monthsBuilder.toString();
			}
			// For an item titled Capital with value X this appends <b>Capital:</b> X<br><br>.
			info.append(bo+title+":"+be+" "+message+br+br);
		}

		return info.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(getIntent().getExtras());
			intent.putExtra(MainTabActivity.SELECTED_TAB,0);
			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
			startActivity(intent);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	protected void onDestroy() {
		SyrivanContext.unbindViewReferences(findViewById(R.id.info_text_view));
		super.onDestroy();
		StringUtils.logHeap("Destroy",getClass());	
	}

}
