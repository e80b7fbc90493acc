package de.lansanix.healthcare.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.lansanix.healthcare.domain.ReminderItem;

import java.util.List;

/**
 * {@link ArrayAdapter} showing each {@link ReminderItem} by its label string, in the spinner and in
 * its drop-down. The layout must be a single TextView.
 */
public class ReminderItemsSpinnerAdapter extends ArrayAdapter<ReminderItem> {

	public ReminderItemsSpinnerAdapter(Context context, int textViewResourceId, List<ReminderItem> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setText(getItem(position).getText());
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setText(getItem(position).getText());
		return label;
	}
}
