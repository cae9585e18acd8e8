/*
 * Base for the list adapters here: it keeps the row layout id and a LayoutInflater, and routes
 * every getView call to the subclass's setValuesToListRecord. Subclasses read the inflater and
 * layout through the getters and build each row from scratch.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class EntityListAdapter<T> extends ArrayAdapter<T> {

	private LayoutInflater mInflater;
	
	private int mResource;
	
	public EntityListAdapter(Context context, int resourceId, List<T> list){
		// Text field id 0 never matters here, because getView is overridden and never reaches
		// ArrayAdapter's own row building.
		super(context, resourceId, 0, list);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = resourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is dropped, so no row is reused; each call returns whatever view the
		// subclass builds.
		return setValuesToListRecord(position, parent);
	}

	protected abstract View setValuesToListRecord(int position, ViewGroup parent);

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public int getmResource() {
		return mResource;
	}

	public void setmResource(int mResource) {
		this.mResource = mResource;
	}
	
}
