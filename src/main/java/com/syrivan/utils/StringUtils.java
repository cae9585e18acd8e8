/*
 * Static text helpers: an MD5 hex digest, lookups of string and drawable resources by name through
 * SyrivanContext's resources, and display text for an Event's dates and places. getWhenDate first
 * picks one interval through getNearestInterval. It then builds month names through
 * getStringResourceByName, so a missing month resource shows up as empty text. logHeap writes
 * native heap usage to the debug log.
 */
package com.syrivan.utils;

import android.os.Debug;
import android.util.Log;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Event;
import com.syrivan.model.EventDestination;
import com.syrivan.model.EventInterval;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StringUtils {

	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private StringUtils() {	}
	
	public static final String ON  = "Create";
	public static final String OFF   = "Destroy";
	
	public static String md5(String string) {
        try {
             // Create MD5 Hash
             MessageDigest digest = java.security.
               MessageDigest.getInstance("MD5");
             digest.reset();
             digest.update(string.getBytes());
             byte[] a = digest.digest();
             int len = a.length;
             // Each digest byte becomes two hex digits, so the capacity is twice the byte count;
             // MD5 gives 16 bytes, hence a 32-character lowercase string.
             StringBuilder sb = new StringBuilder(len << 1);
             for (int i = 0; i < len; i++) {
                   // High nibble first: byte 0xA7 appends 'a' and then '7'.
                   sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                   sb.append(Character.forDigit(a[i] & 0x0f, 16));
             }
             return sb.toString();
        } catch (NoSuchAlgorithmException e) { }
        // Reached only when the platform has no MD5 algorithm, in which case callers get null.
        return null;
  }
	
	/**
	 * Looks up a string resource by name in the com.syrivan package. Returns an empty string when
	 * none exists.
	 */
	public static String getStringResourceByName(String name)
	{
		String packageName = "com.syrivan";
		int resId = SyrivanContext.getResources().getIdentifier(name, "string", packageName);
		if(resId==0)
			return "";
		else
			return SyrivanContext.getResources().getString(resId);
	}
	
	public static int getFlagResourceByStringId(String stringId)
	{
		// Keeps the text after the first '/', or the whole id when there is none, since indexOf
		// gives -1 and -1 + 1 is 0. Example: "countries/New Zealand" becomes "new_zealandh", which
		// is then looked up as a drawable; a result of 0 means no match.
		String fileName = stringId.substring(stringId.indexOf('/') + 1);
		fileName = fileName.replace(" ", "_").toLowerCase() + "h";
		return SyrivanContext.getResources().getIdentifier(fileName, "drawable", "com.syrivan");
	}	
	
	/**
	 * Builds the display text for the event's nearest interval. An indeterminate interval shows
	 * only the name of its start month, from month_N. A fixed interval shows days and month names
	 * from month_d_N. In both cases the start year plus the R.string.year text is appended only
	 * when that year is after the current year.
	 */
	public static String getWhenDate(Event event)
	{
		StringBuilder dates = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		EventInterval interval = getNearestInterval(event);
		boolean indeterminate=interval.getIndeterminate();
		if (indeterminate) {
			Date sinceDate = interval.getSinceDate();		
			calendar.setTime(sinceDate);
			int month=calendar.get(Calendar.MONTH);
			int yearInterval = calendar.get(Calendar.YEAR);
			calendar.setTime(new Date());
			int currentYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so March (2) looks up month_3.
			String addedDate = getStringResourceByName("month_" + (month+1));
			dates.append(addedDate);
			if (yearInterval>currentYear) {
				dates.append(" " +yearInterval+SyrivanContext.getResources().getString(R.string.year));
			}
			return dates.toString();
		} else {
		
			Date sinceDate = interval.getSinceDate();		
			Date untilDate = interval.getUntilDate();
			calendar.setTime(sinceDate);
			int sinceMonth = calendar.get(Calendar.MONTH);
			int sinceDay = calendar.get(Calendar.DAY_OF_MONTH);
			int yearInterval = calendar.get(Calendar.YEAR);
			calendar.setTime(untilDate);
			int untilMonth = calendar.get(Calendar.MONTH);
			int untilDay = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTime(new Date());
			int currentYear = calendar.get(Calendar.YEAR);		
			
			// Example: 5 to 8 March gives "5-8 " plus the month_d_3 text, and 5 March alone gives
			// "5 " plus it. 30 March to 2 April gives both day-and-month pairs joined by '-'.
			if (sinceMonth == untilMonth) {
				String month = getStringResourceByName("month_d_" + (sinceMonth+1));
				if (sinceDay==untilDay) {
					String addedDate = sinceDay + " " + month; 
					dates.append(addedDate);
				} else {
					String addedDate = sinceDay + "-" + untilDay + " " +  month; 
					dates.append(addedDate);
				}
			} else {
				String month1 = getStringResourceByName("month_d_" + (sinceMonth+1));
				String month2 = getStringResourceByName("month_d_" + (untilMonth+1));
				String addedDate = sinceDay + " " + month1 + "-" +
						untilDay + " " +  month2; 
				dates.append(addedDate);
			}
			
			if (yearInterval>currentYear) {
				dates.append(" " +yearInterval+SyrivanContext.getResources().getString(R.string.year));
			}
			return dates.toString();
		}
	}
		
	/**
	 * Sorts the list from getIntervals with EventInterval's own ordering, then returns the first
	 * interval whose until date is still after the current time.
	 */
	public static EventInterval getNearestInterval(Event event)
	{
		List<EventInterval> intervals = event.getIntervals();
		Collections.sort(intervals);
		for (EventInterval item : intervals) {
			if (item.getUntilDate().after(new Date()))
				return item;
		}
		
		// no interval ends in the future: fall back to the last one
		return intervals.get(intervals.size()-1);
	}
	
	/**
	 * Joins destination titles with ", " and puts the precise place last. Titles A and B with
	 * place P give "A, B, P"; no destinations with place P give just "P"; with neither, the result
	 * is empty.
	 */
	public static String getWhere(Event event)
	{
		StringBuilder where = new StringBuilder();
		boolean first=true;
		for (EventDestination d : event.getDestinations()) {
			if (!first) {
				where.append(", ");
			} else first = false;
			where.append(d.getTitle());
		}
		if (event.getPrecisePlace()!=null)
			where.append((first ? "" : ", ")+event.getPrecisePlace());
		return where.toString();
		
	}
	
	/**
	 * Turns native heap sizes from bytes into megabytes by dividing by 1048576 (2^20). Logs the
	 * tag, the class name and the allocated amount with exactly two decimals, then asks the VM to
	 * collect garbage twice.
	 */
	public static void logHeap(String tag, Class clazz) {
	     Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
	     Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
	     Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
	     DecimalFormat df = new DecimalFormat(); 
	     df.setMaximumFractionDigits(2); 
	     df.setMinimumFractionDigits(2); 

	     Log.d("SYRIVAN", "MEM debug. ==============" + tag + "[" + clazz.getName().replaceAll("com.myapp.android.","") + "]===================");
	     Log.d("SYRIVAN", "MEM debug. (" + df.format(allocated) + "MB)" );
	     System.gc();
	     System.gc();
	}	
	

}
