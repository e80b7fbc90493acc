/*
 * Builds dictionary rows that show a SearchItem's German and Turkish text and can open its full
 * entry. With an empty search string, both texts are cut to 30 characters plus an ellipsis.
 * Otherwise the string is lowercased and folded to plain letters, then looked up first in the
 * item's replaced German text and then in its Turkish text; the matching side gets a flag, bold
 * text and a green highlight. Rows with long text containing whitespace show a more indicator, and
 * tapping them starts DictionaryResultsActivity as a child of the container's activity group.
 * setSearchString must be called with a non-null value before rows are drawn.
 */
package de.lansanix.healthcare.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activities.DictionaryResultsActivity;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;
import de.lansanix.healthcare.domain.SearchItem;

import java.util.List;
import java.util.regex.Pattern;

public class DictionarySearchListViewAdapter extends ArrayAdapter<SearchItem> {
	/**
	 * Sent as the lang extra to tell which side matched; -1 is sent when no search string is set.
	 */
	private static final int GERMAN = 0;
	private static final int TURKISH = 1;
	private Context context;
	/**
	 * These hold the match offsets and window bounds of the row being drawn and are overwritten on
	 * every getView call.
	 */
	private int start, end;
	private int padStart, padEnd;

	/**
	 * Matches any whitespace character; a long text needs at least one for the more indicator to
	 * appear.
	 */
	private Pattern pattern;
	private int textViewResourceId;

	/**
	 * Holds the highlighted text of the last matching row drawn, replaced by each new match.
	 */
	private SpannableString str = null;
	private List<SearchItem> items;
	private String searchString;

	private Activity container;

	public DictionarySearchListViewAdapter(Context context,
			int textViewResourceId, List<SearchItem> items, Activity container) {

		super(context, textViewResourceId, items);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.items = items;
		this.container = container;
		this.pattern = Pattern.compile("\\s");
	}

	/**
	 * Must receive a non-null value before the list draws rows, since getView calls equals on it.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/**
	 * The container's parent is cast to AbstractActivityGroup, so the container must run inside
	 * such a group. The entry is pushed onto that group's child stack under the fixed id
	 * DictionaryResultsActivity.
	 */
	private void startDictionaryResultsActivity(SearchItem val, int lang,
			String searchString) {

		Intent i = new Intent(this.context, DictionaryResultsActivity.class);
		i.putExtra("values", val);
		i.putExtra("lang", lang);
		i.putExtra("searchString", searchString);

		AbstractActivityGroup parentActivity = (AbstractActivityGroup) container
				.getParent();

		parentActivity.startChildActivity("DictionaryResultsActivity", i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated for every position; convertView is not reused.
		View v = inflater.inflate(this.textViewResourceId, null);
		ImageView flag = (ImageView) v.findViewById(R.id.flag_icon);
		TextView german = (TextView) v.findViewById(R.id.german_result_text);
		TextView turkish = (TextView) v.findViewById(R.id.turkish_result_text);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.show_more_indicator_layout);
		final SearchItem val = items.get(position);

		// With no search text, neither side is highlighted, the flag keeps the layout's image, and
		// a tap passes lang -1.
		if (searchString.equals("")){
			german.setText(val.getGerman().length() > 30 ? val.getGerman()
					.substring(0, 30)+"...": val.getGerman());
			turkish.setText(val.getTurkish().length() > 30 ? val.getTurkish()
					.substring(0, 30)+"...": val.getTurkish());

			// The indicator and click handler are added only when a text exceeds 30 characters and
			// contains whitespace; otherwise this adapter leaves the row without a click handler.
			if ((val.getGerman().length() > 30 && pattern.matcher(val
					.getGerman()).find())
					|| (val.getTurkish().length() > 30 && pattern.matcher(
							val.getTurkish()).find())) {
				layout.setVisibility(View.VISIBLE);
				OnClickListener clickListener = new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// searchString is read from the field when the row is tapped, not when the
						// listener is created.
						startDictionaryResultsActivity(val,
								-1, searchString);
					}
				};
				v.setOnClickListener(clickListener);
			}
		}
		
		/*
		 * Normalize the search string and highlight the match in the
		 * language where it was found.
		 */

		else {
			// The field is normalized in place, so later rows see an already normalized string,
			// and repeating these steps leaves it unchanged. Matching needs the replaced texts to
			// be folded the same way.
			this.searchString = this.searchString.toLowerCase();
			this.searchString = this.searchString.replaceAll("ç", "c");
			this.searchString = this.searchString.replaceAll("ş", "s");
			this.searchString = this.searchString.replaceAll("ğ", "g");
			this.searchString = this.searchString.replaceAll("ı", "i");
			this.searchString = this.searchString.replaceAll("ü", "u");
			this.searchString = this.searchString.replaceAll("ä", "a");
			this.searchString = this.searchString.replaceAll("ö", "o");

			// German is tried first, so a string found in both languages is highlighted only on
			// the German side.
			if (val.getGermanReplaced().contains(searchString)) {
				flag.setImageResource(R.drawable.flag_de);
				// start and end are offsets in the replaced text but are applied to the original
				// text, so both texts must keep equal lengths; end is capped at the text length.
				this.start = val.getGermanReplaced().indexOf(searchString);
				this.end = this.start + searchString.length() <= val
						.getGermanReplaced().length() ? this.start
						+ searchString.length() : val.getGermanReplaced()
						.length();

				if (val.getGermanReplaced().length() <= 30) {
					str = new SpannableString(val.getGerman());
					str.setSpan(new StyleSpan(Typeface.BOLD), 0,
							str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					str.setSpan(new BackgroundColorSpan(Color.GREEN),
							this.start, this.end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else {
					// Longer texts are cut to 15 characters on each side of the match and framed
					// by ellipses. For example, a match at 40 of length 5 gives end 45, a window
					// from 25 to 60, and a highlight at 18 in the cut text (3 for the leading
					// ellipsis plus 15). Near the start, padStart is 0, but the leading ellipsis
					// is still added.
					this.padStart = ((this.start - 15) >= 0 ? this.start - 15
							: 0);
					this.padEnd = ((this.end + 15) >= val
							.getGermanReplaced().length() ? val
							.getGermanReplaced().length() : this.end + 15);
					String sub = "..."
							+ val.getGerman().substring(this.padStart,
									this.padEnd) + "...";
					String subReplaced = "..."
							+ val.getGermanReplaced().substring(
									this.padStart, this.padEnd) + "...";
					// The match is searched again in the cut replaced text because the ellipsis
					// prefix shifts every offset by 3; an earlier occurrence inside the window
					// would be found first.
					int newStart = subReplaced.indexOf(searchString);
					int newEnd = newStart + searchString.length();

					str = new SpannableString(sub);
					str.setSpan(new StyleSpan(Typeface.BOLD), 0,
							str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					str.setSpan(new BackgroundColorSpan(Color.GREEN),
							newStart, newEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				german.setText(str);
				turkish.setText(val.getTurkish().length() > 30 ? val
						.getTurkish().substring(0, 30)+"...": val.getTurkish());

				// This length includes the ellipses of a cut text, so a 25-character window plus 6
				// ellipsis characters already exceeds 30.
				if ((str.length() > 30 && this.pattern.matcher(str).find())
						|| (val.getTurkish().length() > 30 && this.pattern
								.matcher(val.getTurkish()).find())) {
					layout.setVisibility(View.VISIBLE);

					OnClickListener clickListener = new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startDictionaryResultsActivity(val,
									GERMAN, searchString);
						}
					};
					v.setOnClickListener(clickListener);
				}

			} else if (val.getTurkishReplaced().contains(
					searchString)) {
				// The Turkish branch mirrors the German one with the sides swapped. A string found
				// in neither text leaves both text views as the layout defines them and adds no
				// click handler.
				flag.setImageResource(R.drawable.flag_tr);
				this.start = val.getTurkishReplaced().indexOf(
						searchString);
				this.end = this.start + searchString.length() <= val
						.getTurkishReplaced().length() ? this.start
						+ searchString.length() : val.getTurkishReplaced()
						.length();

				if (val.getTurkish().length() <= 30) {
					str = new SpannableString(val.getTurkish());
					str.setSpan(new StyleSpan(Typeface.BOLD), 0,
							str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					str.setSpan(new BackgroundColorSpan(Color.GREEN),
							this.start, this.end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else {
					this.padStart = ((this.start - 15) >= 0 ? this.start - 15
							: 0);
					this.padEnd = ((this.end + 15) >= val
							.getTurkishReplaced().length() ? val
							.getTurkishReplaced().length() : this.end + 15);
					String sub = "..."
							+ val.getTurkish().substring(this.padStart,
									this.padEnd) + "...";
					String subReplaced = "..."
							+ val.getTurkishReplaced().substring(
									this.padStart, this.padEnd) + "...";
					int newStart = subReplaced.indexOf(searchString);
					int newEnd = newStart + searchString.length();

					str = new SpannableString(sub);
					str.setSpan(new StyleSpan(Typeface.BOLD), 0,
							str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					str.setSpan(new BackgroundColorSpan(Color.GREEN),
							newStart, newEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				german.setText(val.getGerman().length() > 30 ? val
						.getGerman().substring(0, 30)+"...": val.getGerman());
				turkish.setText(str);

				if ((val.getGerman().length() > 30 && this.pattern.matcher(
						val.getGerman()).find())
						|| (str.length() > 30 && this.pattern.matcher(str)
								.find())) {
					layout.setVisibility(View.VISIBLE);

					OnClickListener clickListener = new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Passing TURKISH tells the results activity that the match was on the
							// Turkish side.
							startDictionaryResultsActivity(val,
									TURKISH, searchString);
						}
					};
					v.setOnClickListener(clickListener);
				}
			}

		}

		return v;
	}

}
