/*
 * Lists POICategoryGroup items as rows with a title and a checkbox, and keeps each group's
 * selected flag equal to its checkbox. setValuesToListRecord inflates a new row, wires both
 * listeners, then binds the group. The checkbox tag carries the group, so the check listener
 * writes each toggle straight back to the model object.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.model.POICategoryGroup;

import java.util.List;

public class CategoriesListAdapter extends EntityListAdapter<POICategoryGroup> {

    /**
     * Holds the row's two views so the anonymous listeners can reach them. A new one is built for
     * every row and is never stored on the view.
     */
    static class ViewHolder {
        protected TextView text;
        protected CheckBox checkbox;
    }

    public CategoriesListAdapter(Context context, int textViewResourceId, List<POICategoryGroup> objects){
		super(context, textViewResourceId, objects);
	}

    private boolean isCountry = false;


    public void setIsCountry(boolean isCountry) {
        this.isCountry = isCountry;
    }


      @Override
    protected View setValuesToListRecord(final int position, ViewGroup parent) {
          final ViewHolder viewHolder = new ViewHolder();
          View view = getmInflater().inflate(getmResource(), parent, false);

          viewHolder.text = (TextView) view.findViewById(R.id.category_title);
          viewHolder.checkbox = (CheckBox) view.findViewById(R.id.new_check);

          viewHolder.text.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // A tap on the title toggles the checkbox of the same row.
                  CheckBox checkBox = viewHolder.checkbox;
                  checkBox.setChecked(!checkBox.isChecked());
                  checkBox.refreshDrawableState();
              }
          });

          viewHolder.checkbox
              .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                      // The group is read from the tag set below rather than from position, so a
                      // toggle updates the model bound to that checkbox.
                      POICategoryGroup element = (POICategoryGroup)compoundButton.getTag();
                      element.setSelected(checked);
                 }
              });

          final POICategoryGroup category = getItem(position);

          // The tag must be set before setChecked, because a change of checked state fires the
          // listener above, and that listener casts the tag and calls setSelected on it.
          viewHolder.checkbox.setTag(category);
          viewHolder.text.setText(category.getTitle());
          // If this changes the checked state, the listener fires and writes back the value just
          // read from the group, so binding leaves the model unchanged.
          viewHolder.checkbox.setChecked(category.isSelected());
       return view;
    }

	
}
