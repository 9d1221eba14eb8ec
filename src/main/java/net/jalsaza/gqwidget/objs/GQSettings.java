/*
 * Preference screen for the widget's quote filters and appearance. onCreate inflates the settings
 * resource, fills the author list from GQuotes, and registers this activity as the change listener
 * on each preference it looks up, so onPreferenceChange can keep summaries current and raise the
 * static changed flag. When the screen is paused with the flag set, it reads the stored current
 * quote id and asks GQTools.updateWidget to redraw every widget with it. The flag starts true, and
 * only setChanged can clear it.
 */
package net.jalsaza.gqwidget.objs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import net.jalsaza.colorpick.lib.ColorDialogPreference;

public class GQSettings extends PreferenceActivity 
 implements Preference.OnPreferenceChangeListener
{
	private static final String TAG = "GQSettings";
	/**
	 * Static, so it is shared across activity instances and readable through isChanged;
	 * onPreferenceChange sets it and onPause acts on it.
	 */
	private static boolean _isChanged = true;
	
	private ListPreference _authorList = null;
	private EditTextPreference _keywordText = null;
    private CheckBoxPreference _useAuthorFilter = null;
    private CheckBoxPreference _useKeywordFilter = null;
	private ListPreference _updateFrequency = null;
	private ColorDialogPreference _backColor = null;
	private ColorDialogPreference _fontColor = null;
	private ListPreference _transparency = null;
	private CheckBoxPreference _shadow = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Author names serve as both labels and stored values, so the saved filter value is the
		// author's name itself.
		CharSequence[] authors = GQuotes.getAuthors();
	    _useAuthorFilter = (CheckBoxPreference)findPreference(getResources().getString(R.string.useAuthorFilter));
	    _useAuthorFilter.setOnPreferenceChangeListener(this);
	    _useKeywordFilter = (CheckBoxPreference)findPreference(getResources().getString(R.string.useKeywordFilter));
	    _useKeywordFilter.setOnPreferenceChangeListener(this);
		String authorFilterValueKey = getResources().getString(R.string.authorFilterValue); 
		_authorList = (ListPreference)findPreference(authorFilterValueKey);
		_authorList.setEntries(authors);
	    _authorList.setEntryValues(authors);
	    _authorList.setOnPreferenceChangeListener(this);
		// Summaries are seeded from the stored values here, and onPreferenceChange updates them on
		// later edits.
		_authorList.setSummary(_authorList.getValue());
		String keywordFilterValueKey = getResources().getString(R.string.keywordFilterValue); 
		_keywordText = (EditTextPreference)findPreference(keywordFilterValueKey);
		_keywordText.setSummary(_keywordText.getText());
	    _keywordText.setOnPreferenceChangeListener(this);
		_updateFrequency = (ListPreference)findPreference(getResources().getString(R.string.widgetUpdateFrequency));
	    _updateFrequency.setOnPreferenceChangeListener(this);
		_backColor = (ColorDialogPreference)findPreference(getResources().getString(R.string.widgetBackColor));
	    _backColor.setOnPreferenceChangeListener(this);
		_fontColor = (ColorDialogPreference)findPreference(getResources().getString(R.string.widgetFontColor));
	    _fontColor.setOnPreferenceChangeListener(this);
		_transparency = (ListPreference)findPreference(getResources().getString(R.string.widgetTransparency));
	    _transparency.setOnPreferenceChangeListener(this);
		_shadow = (CheckBoxPreference)findPreference(getResources().getString(R.string.widgetFontShadow));
	    _shadow.setOnPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GQTools.logDebug(TAG, "onResume(): ...");
		// Refreshed on each resume; passing null makes the lookup use the list's current stored
		// value.
		_updateFrequency.setSummary(getUpdateFrequencyDescription(null));
	}
	
	@Override
	protected void onPause() {
	   GQTools.logDebug(TAG, "onPause(): ...");
	   // With the flag set, pausing redraws the widgets with the stored quote id; 0 when none is
	   // stored, which makes the service pick a random quote.
	   if (_isChanged) {
		  GQTools.logDebug(TAG, "onPause(): settings changed... updating widget.");
		  SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		  int id = p.getInt(getResources().getString(R.string.widgetCurQuoteId), 0);
		  GQTools.updateWidget(this,  id);
	   }
	   super.onPause();
	}
	
	public static void setChanged(boolean Value) { _isChanged = Value; }
	public static boolean isChanged() { return _isChanged; } 

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		GQTools.logDebug(TAG, "onPreferenceChange(): arg0=" + preference.getKey() + "; arg1=" + newValue.toString() + " [" + newValue.getClass().getName() + "]");
		// Only the author, keyword and frequency preferences get new summaries; the two checkbox
		// branches do nothing.
		if(preference == _authorList) {
           preference.setSummary(newValue.toString());
		}
		else if(preference == _keywordText) {
           preference.setSummary(newValue.toString());
		}
		else if (preference == _updateFrequency) {
		   // Shows the entry label that matches the new value rather than its raw milliseconds.
		   preference.setSummary(getUpdateFrequencyDescription(newValue));
		}
		else if(preference == _useAuthorFilter && newValue.getClass().getName().equals("java.lang.Boolean")) {
		}
		else if(preference == _useKeywordFilter && newValue.getClass().getName().equals("java.lang.Boolean")) {
		}
		// Any change to any listened preference marks the settings changed; returning true lets
		// the new value be saved.
		_isChanged = true;
		return true;
	}

	/**
	 * Maps a frequency value to its label by index: entryValues and entries are parallel arrays,
	 * so a match at j returns entries[j]. A null value means the list's current value is used, and
	 * an unmatched value yields "?". The resolved entry must be non-null, since equals is called
	 * on it.
	 */
	private String getUpdateFrequencyDescription(Object value) {
		String entry;
		if (value != null)
		   entry = value.toString();
		else
		   entry = _updateFrequency.getValue();
		GQTools.logDebug(TAG, String.format("getUpdateFrequencyDescription(): entry=%s", entry));
		CharSequence[] entryValues = _updateFrequency.getEntryValues();
		CharSequence[] entries = _updateFrequency.getEntries();
		String entryTitle = null;
		for (int j=0; j< entryValues.length && entryTitle == null; j++) {
			if (entry.equals(entryValues[j].toString()))
				entryTitle = entries[j].toString();
		}
		if (entryTitle == null) entryTitle = "?";
		return entryTitle;
	}
	
}
