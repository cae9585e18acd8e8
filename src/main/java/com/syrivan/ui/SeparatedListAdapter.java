package com.syrivan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrivan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins adapters into one list of sections. Each section is a header row (R.layout.list_header,
 * its title in R.id.list_header_title) followed by the rows of the section's adapter. Positions
 * count the headers; headers cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int HEADER_TYPE = 0;

	private final LayoutInflater inflater;
	private final List<String> headers = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Adds a section after the existing ones. */
	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
		notifyDataSetChanged();
	}

	/**
	 * Finds the section of a position: returns its index and puts the row inside the section
	 * into row[0], -1 for the header.
	 */
	private int findSection(int position, int[] row) {
		for (int i = 0; i < sections.size(); i++) {
			int size = 1 + sections.get(i).getCount();
			if (position < size) {
				row[0] = position - 1;
				return i;
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("position " + position + " past the last section");
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : sections) {
			count += 1 + section.getCount();
		}
		return count;
	}

	/** The header's title for a header, else the section adapter's item. */
	@Override
	public Object getItem(int position) {
		int[] row = new int[1];
		int section = findSection(position, row);
		return row[0] < 0 ? headers.get(section) : sections.get(section).getItem(row[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Headers take type 0; each section's own types follow those of the sections before it. */
	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter section : sections) {
			count += section.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] < 0) {
			return HEADER_TYPE;
		}
		int type = sections.get(section).getItemViewType(row[0]);
		if (type == IGNORE_ITEM_VIEW_TYPE) {
			return type;
		}
		int offset = 1;
		for (int i = 0; i < section; i++) {
			offset += sections.get(i).getViewTypeCount();
		}
		return offset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] < 0) {
			return false;
		}
		Adapter adapter = sections.get(section);
		return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(row[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] >= 0) {
			return sections.get(section).getView(row[0], convertView, parent);
		}
		View header = convertView != null ? convertView : inflater.inflate(R.layout.list_header, parent, false);
		TextView title = (TextView) header.findViewById(R.id.list_header_title);
		title.setText(headers.get(section));
		return header;
	}
}
