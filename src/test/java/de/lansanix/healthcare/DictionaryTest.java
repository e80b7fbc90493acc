/*
 * Tests the dictionary tab's live search and DictionaryDao's folding of letters. The @Before
 * method makes AsyncTask work run inline, so a search is done once setText and idle() return.
 * highlighted() returns the text under a row's first background-colour span, the marked match, and
 * flag() the resource id of the row's flag picture. The screen test covers German and Turkish
 * matches, opening a long entry and coming back with the query kept; the DAO test shows that case,
 * Turkish letters and umlauts fold to plain letters.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.lansanix.healthcare.activities.DictionaryResultsActivity;
import de.lansanix.healthcare.activities.DictionarySearchActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.dao.DictionaryDao;
import de.lansanix.healthcare.domain.SearchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** The live dictionary search and its folding of letters. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	@Before
	public void searchesRunAtOnce() {
		// Runnable::run executes each task on the calling thread instead of a background pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static String highlighted(TextView view) {
		Spanned text = (Spanned) view.getText();
		// Only the first span is read; with no span the array access throws.
		BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	private static int flag(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.flag_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchHighlightsMatchesAndOpensLongEntries() {
		MainActivity main = startMain().get();
		DictionarySearchActivity search = (DictionarySearchActivity) openTab(main, 3);
		ListView results = search.findViewById(R.id.search_results_listview);
		int all = results.getCount();
		// An empty field lists every entry, more than 24.
		assertTrue(all > 24);
		EditText field = search.findViewById(R.id.dictionary_search_field);

		field.setText("Kopf");
		idle();
		assertEquals(2, results.getCount());
		// A German match shows the German flag, marks "Kopf", and a short entry has no show-more
		// indicator.
		assertEquals(R.drawable.flag_de, flag(row(results, 0)));
		assertEquals("Kopf", highlighted((TextView) row(results, 0).findViewById(R.id.german_result_text)));
		assertEquals(View.GONE, row(results, 0).findViewById(R.id.show_more_indicator_layout).getVisibility());

		field.setText("basim");
		idle();
		assertEquals(1, results.getCount());
		assertEquals(R.drawable.flag_tr, flag(row(results, 0)));
		// The plain "basim" matches "Başım", and the mark covers the shown Turkish letters.
		assertEquals("Başım", highlighted((TextView) row(results, 0).findViewById(R.id.turkish_result_text)));

		field.setText("drei");
		idle();
		assertEquals(1, results.getCount());
		View longRow = row(results, 0);
		// A long entry shows the indicator, and clicking it opens the full entry in the same tab
		// with the match marked.
		assertEquals(View.VISIBLE, longRow.findViewById(R.id.show_more_indicator_layout).getVisibility());
		longRow.performClick();
		idle();
		DictionaryResultsActivity entry = (DictionaryResultsActivity) shown(main);
		assertEquals("Ich habe seit drei Tagen Fieber.", text(entry.getWindow().getDecorView(), R.id.german_result_text));
		assertEquals("drei", highlighted((TextView) entry.findViewById(R.id.german_result_text)));
		assertEquals("Üç gündür ateşim var.", text(entry.getWindow().getDecorView(), R.id.turkish_result_text));
		back(entry);

		search = (DictionarySearchActivity) shown(main);
		field = search.findViewById(R.id.dictionary_search_field);
		// Back keeps the query and its one result; clearing empties the field and lists every
		// entry again.
		assertEquals("drei", field.getText().toString());
		assertEquals(1, ((ListView) search.findViewById(R.id.search_results_listview)).getCount());
		click(search, R.id.clearable_button_clear);
		assertEquals("", field.getText().toString());
		assertEquals(all, ((ListView) search.findViewById(R.id.search_results_listview)).getCount());
	}

	@Test
	public void foldingIgnoresCaseTurkishLettersAndUmlauts() {
		DictionaryDao dao = new DictionaryDao(RuntimeEnvironment.getApplication());
		// Upper case with a Turkish Ş finds the same single entry as the plain lower-case
		// spelling.
		List<SearchItem> sugar = dao.getAllDictionaryRecords("ŞEKER");
		assertEquals(1, sugar.size());
		assertEquals("şeker hastalığı", sugar.get(0).getTurkish());
		assertEquals(sugar.get(0).getTurkish(), dao.getAllDictionaryRecords("seker hastaligi").get(0).getTurkish());
		// "idrar" finds a text starting with the dotted capital İ.
		assertEquals("İdrar yaparken ağrım oluyor.", dao.getAllDictionaryRecords("idrar").get(0).getTurkish());
		List<SearchItem> nausea = dao.getAllDictionaryRecords("Übelkeit");
		assertEquals("die Übelkeit", nausea.get(0).getGerman());
		// The folded German form is lower case with ü as u.
		assertEquals("die ubelkeit", nausea.get(0).getGermanReplaced());
	}
}
