/*
 * Runs a live dictionary search while the user types. Each text change stores the query in the
 * default shared preferences, hands it to the list adapter, cancels any running SearchDictionary
 * task and starts a new one. The task clears the shared results list, shows an animated loading
 * indicator, queries DictionaryDao in the background and appends the matches when it finishes. The
 * last query is read back on creation, so the screen reopens with the previous search already run.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.adapters.DictionarySearchListViewAdapter;
import de.lansanix.healthcare.dao.DictionaryDao;
import de.lansanix.healthcare.domain.SearchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DictionarySearchActivity extends Activity {
	private EditText searchField;
    private DictionaryDao dictionaryDao;
    private ListView list;
    private Button clearButton;
    private String searchString;
    private SharedPreferences preferences;
    /**
     * The same list instance is given to the adapter and filled by SearchDictionary, so the
     * adapter has to be notified after each change.
     */
    private List<SearchItem> results;
    private SharedPreferences.Editor editor;
    private ImageView loadingIndicator;
    private AnimationDrawable frameAnimation;
    /**
     * Holds the most recent search so that the next keystroke can cancel it before starting
     * another.
     */
    private AsyncTask<String, List<Map<String, Object>>, Boolean> task = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionary_search_activity_layout);
       
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        
        dictionaryDao = new DictionaryDao(this);
        results = new ArrayList<SearchItem>();
        loadingIndicator = (ImageView)findViewById(R.id.loading_indicator);
        frameAnimation = (AnimationDrawable) loadingIndicator.getDrawable();
        
        clearButton = (Button) findViewById(R.id.clearable_button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchField.setText("");
			}
        });
        
        searchString = preferences.getString("searchString", "");
        searchField = (EditText) findViewById(R.id.dictionary_search_field);
        // The saved text is set before the watcher is attached, so restoring it does not fire
        // onTextChanged; at this point list is still null and the watcher would fail on it. The
        // first search is started explicitly below instead.
        searchField.setText(searchString);
        searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				//Nothing to do here
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Nothing to do here
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchString = s.toString();

				// The query is committed on every keystroke so that a new instance of this screen
				// restores it in onCreate.
				editor.putString("searchString", searchString).commit();
				((DictionarySearchListViewAdapter)list.getAdapter()).setSearchString(searchString);
				
				if (task != null) {
					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale
					// search never appends its results after a newer one has cleared the list.
					task.cancel(true);
				}
				
				task = new SearchDictionary().execute(searchString);
			}
        });
        
        list = (ListView) findViewById(R.id.search_results_listview);
        list.setAdapter(new DictionarySearchListViewAdapter(this, R.layout.dictionary_search_list_item, results, this));
        ((DictionarySearchListViewAdapter)list.getAdapter()).setSearchString(searchString);
        
        if (task != null) {
			task.cancel(true);
		}
		// Runs the restored query once so that results are visible immediately, including the
		// DAO's result for an empty string.
		task = new SearchDictionary().execute(searchString);
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//Make sure that the software keyboard is not covering the other activities
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the search field's window so it does not stay over the next
		// screen.
		imm.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
	}
	
	public void onBtnBackClick(View view) {
		finish();
	}
	
	public class SearchDictionary extends AsyncTask<String, List<Map<String, Object>>, Boolean> {
		private boolean running = true;
		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread, after the
		 * background work has finished.
		 */
		private List<SearchItem> temp = new ArrayList<SearchItem>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loadingIndicator.setVisibility(View.VISIBLE);
			frameAnimation.start();
			
			// Clearing on the UI thread before the query starts empties the list while the new
			// search runs.
			results.clear();
			((DictionarySearchListViewAdapter)list.getAdapter()).notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = null;

			// The running flag is checked only once, before the query, so a cancellation that
			// arrives during the query does not stop it.
			if (running) {
				temp = dictionaryDao.getAllDictionaryRecords(params[0]);
				b = !temp.isEmpty();
			}
			
			return b;
		}
		
		@Override
		protected void onProgressUpdate(List<Map<String, Object>>... values) {}
		
		@Override
		protected void onCancelled() {
			running = false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Results are added only when the query found something; the indicator is stopped
			// either way.
			if (result) {
				results.addAll(temp);
				((DictionarySearchListViewAdapter)list.getAdapter()).notifyDataSetChanged();
			}
			
			frameAnimation.stop();
			
			loadingIndicator.setVisibility(View.GONE);
		}
	}
}
