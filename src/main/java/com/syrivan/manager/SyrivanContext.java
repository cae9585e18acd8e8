/*
 * Keeps process-wide static state: the application context, a DaoFactory and a SyrivanManagerImpl
 * built lazily from it, a shared map of current downloads, and a flag for whether the promo was
 * shown. It also holds a helper that detaches a view from its listeners, drawables and parent.
 */
package com.syrivan.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syrivan.dao.DaoFactory;

import java.util.HashMap;

/**
 * Static holder for the application context and the objects built from it. setApplicationContext
 * must run before getDaoFactory or getSyrivanManager, which throw otherwise.
 */
public class SyrivanContext {
	private static Context context;
	private static SyrivanManager syrivanManager;
	private static DaoFactory daoFactory;
	/**
	 * Handed out as this same map instance, so all callers share it and change it directly.
	 */
	private static HashMap<String, Long> currentDownloads = new HashMap<String, Long>();
	private static boolean isPromoShowed;
	
	public static void setApplicationContext(Context context) {
		SyrivanContext.context = context;
	}
	
	public static DaoFactory getDaoFactory() throws Exception {
		// Checked here so that a missing context fails with a clear message; getSyrivanManager
		// gets the same check through this call.
		if(context == null)
			throw new IllegalArgumentException("context is not defined");
		if(daoFactory == null) {
			daoFactory = new DaoFactory(context);
		}
		return daoFactory;
	}
	
	public static SyrivanManager getSyrivanManager() throws Exception {
		if(syrivanManager == null) {
			syrivanManager = new SyrivanManagerImpl(getDaoFactory());
		}
		return syrivanManager;
	}	
	
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Closes the database and drops every held object; the next getSyrivanManager call builds new
	 * ones and again needs a context. Throws if no context is set.
	 */
	public static void onDestroy() throws Exception {
		getDaoFactory().closeDataBase();
		syrivanManager = null;
		daoFactory = null;
		context = null;
	}
	
	public static Resources getResources() {
		// Uses the context directly, so it fails with a NullPointerException before
		// setApplicationContext or after onDestroy.
		return getContext().getResources();
	}
	
	public static HashMap<String, Long> getCurrentDownloads() {
		return currentDownloads;
	}

	public static boolean isPromoShowed() {
		return isPromoShowed;
	}

	public static void setPromoShowed(boolean isPromoShowed) {
		SyrivanContext.isPromoShowed = isPromoShowed;
	}
	
	/**
	 * Clears listeners and drawable callbacks, empties ImageViews, destroys a WebView, and removes
	 * the view from its parent. Each listener reset is wrapped so that one failure does not stop
	 * the rest; a null view does nothing.
	 */
	public static void unbindViewReferences(View view){ 
	    /*NULLify all other view happenings*/ 
	    if (view!=null) { 
	        /*Clean all Listeners*/ 
	        try { view.setOnClickListener(null); } catch (Throwable t) {} 
	        try { view.setOnCreateContextMenuListener(null); } catch (Throwable t) {} 
	        try { view.setOnFocusChangeListener(null); } catch (Throwable t) {} 
	        try { view.setOnKeyListener(null); } catch (Throwable t) {} 
	        try { view.setOnLongClickListener(null); } catch (Throwable t) {} 
	        try { view.setOnClickListener(null); } catch (Throwable t) {} 
	        /*Unbind background*/ 
	        Drawable  d = view.getBackground(); 
	        if (d!=null) { 
	            // Dropping the callback means the drawable no longer refers back to the view.
	            d.setCallback(null); 
	        } 
	        /*Unbind ImageView*/ 
	        if (view instanceof ImageView) { 
	            ImageView im = (ImageView) view; 
	             d = im.getDrawable(); 
	            if (d!=null) 
	                d.setCallback(null); 
	            im.setImageDrawable(null); //prepare for GC 
	            im.setBackgroundDrawable(null); 
	        }
	        if (view instanceof WebView) { 
	        	((WebView) view).destroyDrawingCache(); 
	            // The WebView is taken out of its parent before destroy is called.
	            if ((view.getParent() instanceof ViewGroup)) {
	            	((ViewGroup) view.getParent()).removeAllViews();
	            }
	            ((WebView) view).destroy(); 
	        }
	        // removeAllViews empties the whole parent, so siblings of this view are removed too.
	        if ((view.getParent() instanceof ViewGroup)) {
	        	((ViewGroup) view.getParent()).removeAllViews();
	        }
	    } 
	}

	
}
