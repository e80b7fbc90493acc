/*
 * A toggle button that shows or hides one group of checkups within a shared list shown by a
 * ListView. Unchecking removes the group's checkups from allCheckups, checking inserts them again
 * after a given checkup, and either path then calls notifyDataSetChanged on the list's adapter,
 * cast to CheckUpListAdapter.
 */
package de.lansanix.healthcare.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.adapters.CheckUpListAdapter;
import de.lansanix.healthcare.domain.Checkup;

import java.util.List;

public class FilterButton extends ToggleButton {

	private List<Checkup> typedCheckups;

	public FilterButton(Context context) {
		super(context);
	}

	public FilterButton(Context context, String type,
			final List<Checkup> typedCheckups, final List<Checkup> allCheckups,
			final ListView checkUpList, final int position) {
		this(context);

		setTextOff("");
		setTextOn("");
		this.typedCheckups = typedCheckups;
		// Matching ignores case; a type outside these five codes keeps the default background.
		if (type.equalsIgnoreCase("uu")) {
			setBackgroundResource(R.drawable.filter_button_pediatric);
		} else if (type.equalsIgnoreCase("i")) {
			setBackgroundResource(R.drawable.filter_button_vaccination);
		} else if (type.equalsIgnoreCase("fe")) {
			setBackgroundResource(R.drawable.filter_button_prevention);
		} else if (type.equalsIgnoreCase("s")) {
			setBackgroundResource(R.drawable.filter_button_pregnancy);
		} else if (type.equalsIgnoreCase("zv")) {
			setBackgroundResource(R.drawable.filter_button_dental);
		}

		// Checked before the listener is attached, so this call inserts nothing.
		setChecked(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(2, 2, 2, 2);
		setLayoutParams(lp);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					addCheckups(allCheckups, checkUpList, position);
				} else {
					removeCheckups(allCheckups, checkUpList);
				}
			}

		});
	}

	private void removeCheckups(List<Checkup> allCheckups, ListView checkUpList) {
		// removeAll drops every element equal to any typed checkup, not just one copy.
		allCheckups.removeAll(typedCheckups);
		((CheckUpListAdapter) checkUpList.getAdapter()).notifyDataSetChanged();
	}

	// Inserts the typed checkups right after the checkup whose id equals position,
	// or at the start of the list if there is none.
	private void addCheckups(List<Checkup> allCheckups, ListView checkUpList, int position) {
		int pos = 0;
		// A position of 0 skips the search. Example: ids 3, 7, 9 and position 7 give pos 2, so the
		// group goes before id 9.
		if (position != 0) {
			for (int i = 0; i < allCheckups.size(); i++) {
				if (allCheckups.get(i).get_id() == position) {
					pos = i+1;
					break;
				}
			}
		}
		// addAll shifts later entries right, keeping their order.
		allCheckups.addAll(pos, typedCheckups);
		((CheckUpListAdapter) checkUpList.getAdapter()).notifyDataSetChanged();
	}
}
