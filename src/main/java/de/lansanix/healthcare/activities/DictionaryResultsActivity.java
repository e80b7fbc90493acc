/*
 * Shows one German–Turkish dictionary entry received through the intent extras "values", "lang"
 * and "searchString". For lang 0 or 1, the first occurrence of the search string is highlighted in
 * green in that language's text, and for any other value both texts are shown plain.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.domain.SearchItem;

public class DictionaryResultsActivity extends Activity {
    private TextView germanResult;
    private TextView turkishResult;
    private int start = 0;
    private int end = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionary_results_activity_layout);

        germanResult = (TextView) findViewById(R.id.german_result_text);
        turkishResult = (TextView) findViewById(R.id.turkish_result_text);

        Bundle extras = getIntent().getExtras();
        if (extras != null ) {
            // All three extras must be present; otherwise the views keep whatever text the layout
            // gives them.
            if (extras.containsKey("values") && extras.containsKey("lang") && extras.containsKey("searchString")) {
                SearchItem val = (SearchItem)extras.getSerializable("values");
                int lang = extras.getInt("lang");
                String searchString = extras.getString("searchString");

                if (lang == 0) {
                    // The match is located in the "Replaced" variant of the text but highlighted
                    // in the original getGerman() text, so the offsets only line up where both
                    // strings have the same character positions.
                    start = val.getGermanReplaced().indexOf(searchString);
                    // The end is clamped to the replaced text's length; with a length of 10, start
                    // 8 and a 4-character search, end becomes 10 instead of 12.
                    end = (start + searchString.length() <= val.getGermanReplaced().length()) ?
                            start + searchString.length() : val.getGermanReplaced().length();
                    SpannableString s = new SpannableString(val.getGerman());
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the highlight from growing if text is
                    // inserted at either edge of the span.
                    s.setSpan(new BackgroundColorSpan(Color.GREEN), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    germanResult.setText(s);
                    turkishResult.setText(val.getTurkish());
                } else if (lang == 1) {
                    // Same offset computation as the German branch, applied to the Turkish texts.
                    start = val.getTurkishReplaced().indexOf(searchString);
                    end = (start + searchString.length() <= val.getTurkishReplaced().length()) ?
                            start + searchString.length() : val.getTurkishReplaced().length();
                    SpannableString s = new SpannableString(val.getTurkish());
                    s.setSpan(new BackgroundColorSpan(Color.GREEN), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    germanResult.setText(val.getGerman());
                    turkishResult.setText(s);
                } else {
                    germanResult.setText(val.getGerman());
                    turkishResult.setText(val.getTurkish());
                }
            }
        }
    }

    public void onBtnBackClick(View view) {
        finish();
    }
}
