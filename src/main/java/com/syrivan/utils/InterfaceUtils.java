/*
 * Static helpers behind the app's screens: yes / no dialogs that report the choice to a
 * ConfirmHandler, warning and no-space alerts, toasts, a SIM operator check, a list-height fix and
 * dp-to-pixel conversion. Most question dialogs build their texts from string resources and pass
 * them to showQuestion. Toasts, the operator check and getInDP take the app-wide SyrivanContext
 * instead of a passed context.
 */
package com.syrivan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;

/**
 * Dialogs, toasts and small view helpers shared by the screens.
 */
public class InterfaceUtils {

	/** SIM operator code (MCC + MNC) of MTS Russia. */
	private static final String MTS_OPERATOR = "25001";

	/**
	 * Binary megabyte, 1048576 bytes, used by toMegabytes.
	 */
	private static final int MEGABYTE = 1024 * 1024;

	private InterfaceUtils() {
	}

	/**
	 * Answer of a yes / no dialog.
	 */
	public interface ConfirmHandler {
		/**
		 * Called from the positive button's listener in showQuestion; onNo comes from the negative
		 * button.
		 */
		void onYes();

		void onNo();
	}

	/**
	 * True when the SIM card belongs to MTS Russia; the operator tabs and menus are offered only then.
	 */
	public static boolean isMts() {
		TelephonyManager telephonyManager = (TelephonyManager) SyrivanContext.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as no match, and calling equals on the constant keeps
		// a null operator string from throwing.
		return telephonyManager != null && MTS_OPERATOR.equals(telephonyManager.getSimOperator());
	}

	/**
	 * Drops the shadow the window draws under its title bar.
	 */
	public static void removeShadow(Window window) {
		View content = window.findViewById(android.R.id.content);
		// Only a FrameLayout content view has a foreground to clear; any other view is left
		// unchanged.
		if (content instanceof FrameLayout) {
			((FrameLayout) content).setForeground(null);
		}
	}

	public static void toast(String message) {
		Toast.makeText(SyrivanContext.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showWarningMessage(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.attention).setMessage(message)
				.setPositiveButton(R.string.close, null).show();
	}

	public static void showConfirmDialog(Context context, String title, String message, ConfirmHandler handler) {
		// Title and message are shown as given; only the button labels come from resources.
		showQuestion(context, title, message, context.getString(R.string.confirm_yes),
				context.getString(R.string.confirm_no), handler);
	}

	public static void showExitDialog(Context context, ConfirmHandler handler) {
		showConfirmDialog(context, context.getString(R.string.exit_title), context.getString(R.string.exit_question), handler);
	}

	public static void showRemoveCountryConfirmation(Context context, String packTitle, ConfirmHandler handler) {
		showQuestion(context, packTitle, context.getString(R.string.reove_country_question),
				context.getString(R.string.remove_button), context.getString(R.string.confirm_no), handler);
	}

	public static void showGoogleMapDialog(Context context, ConfirmHandler handler) {
		showQuestion(context, context.getString(R.string.see_in_google_maps), context.getString(R.string.map_warning_message),
				context.getString(R.string.confirm_yes), context.getString(R.string.confirm_no), handler);
	}

	public static void showLoadPackDialog(Context context, String title, int sizeBytes, ConfirmHandler handler) {
		// Example: 5242880 bytes gives "5.0", so the message reads hint 1, the size, hint 2, a
		// line break, then hint 3.
		String message = context.getString(R.string.loadPackHint1) + " " + toMegabytes(sizeBytes) + " "
				+ context.getString(R.string.loadPackHint2) + "\n" + context.getString(R.string.loadPackHint3);
		showQuestion(context, context.getString(R.string.loadPackTitle) + " " + title, message,
				context.getString(R.string.btnDownload), context.getString(R.string.btnNotNow), handler);
	}

	public static void showLoadImpossibleDialog(Context context, String title, int sizeBytes) {
		// Same size text as the download question, but with a Close button and no handler to call.
		String message = context.getString(R.string.no_space_in_memory) + " " + toMegabytes(sizeBytes) + " "
				+ context.getString(R.string.loadPackHint2);
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.data_load_impossible) + " " + title)
				.setMessage(message).setPositiveButton(R.string.close, null).show();
	}

	/**
	 * Sets a list's height to the sum of its rows, so it can sit inside a ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the layout height is left as it was.
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew with no recycled view, so the cost grows with the row count.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one, and zero for an empty adapter.
		// Example: 3 rows of 48 px with 1 px dividers give 144 + 2 = 146.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static int getInDP(int dp) {
		// Returns pixels: 10 at density 1.5 gives 15, and at density 1.33 gives 13.3, rounded to
		// 13.
		return Math.round(dp * SyrivanContext.getResources().getDisplayMetrics().density);
	}

	private static String toMegabytes(int sizeBytes) {
		// Formats in the default locale, so the decimal separator may be a comma; 1572864 bytes
		// gives "1.5".
		return String.format("%.1f", (float) sizeBytes / MEGABYTE);
	}

	private static void showQuestion(Context context, String title, String message, String yes, String no,
			final ConfirmHandler handler) {
		// Not cancellable, so Back and outside taps do not close it and the dialog closes only
		// through one of its two buttons; the handler must be non-null.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.onYes();
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.onNo();
					}
				}).show();
	}
}
