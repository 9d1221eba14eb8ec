/*
 * Robolectric tests of the GQSettings screen and of how GQuotes reads the filter preferences it
 * writes. Some tests drive the screen: openSettings, then tap and choose, then leave, which pauses
 * the screen and runs the services the app started. Others write preferences directly and call
 * GQuotes.initialize. initialize clears GQSettings' changed flag, so these tests set the flag
 * again before each further initialize.
 */
package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsTest extends GQTestBase
{
	/**
	 * Controller of the settings activity that openSettings creates; tap and leave act on it.
	 */
	private ActivityController<GQSettings> settings;

	/** A widget showing a quote, then the settings screen, as the browser's menu opens it. */
	private int openSettings()
	{
		int widgetId = addWidget();
		runStartedServices();
		settings = Robolectric.buildActivity( GQSettings.class).setup();
		ShadowLooper.idleMainLooper();
		return widgetId;
	}

	/** Taps the preference with the given key on the settings screen. */
	private void tap( String key)
	{
		ListView list = settings.get().getListView();
		for ( int j = 0; j < list.getCount(); j++) {
			// Preferences are matched by identity against the list items, then clicked at their
			// position.
			if ( list.getItemAtPosition( j) == settings.get().findPreference( key)) {
				list.performItemClick( null, j, j);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Picks entry j in the list dialog that is open. */
	private void choose( int j)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick( null, j, j);
		ShadowLooper.idleMainLooper();
	}

	private void leave()
	{
		// Pausing the screen lets it start the service, and running the started services redraws
		// the widget with the new settings.
		settings.pause();
		runStartedServices();
	}

	@Test
	public void authorFilterLeavesOnlyThatAuthorOnWidgetAndInBrowser()
	{
		openSettings();
		String[] authors = { "Benjamin Franklin", "Confucius", "Mark Twain", "Seneca" };
		// The author choices are the same four authors that GQuotes.getAuthors returns for
		// quotes.db.
		assertEquals( Arrays.asList( authors).toString(), Arrays.toString( ((ListPreference) settings.get().findPreference( "authorFilterValue")).getEntries()));
		tap( "useAuthorFilter");
		tap( "authorFilterValue");
		// Entry 1 of the author list is Confucius.
		choose( 1);
		leave();

		// After leaving, the current quote and all three browser rows belong to Confucius.
		assertEquals( "Confucius", GQuotes.getCurrentQuote().getAuthor());
		ListView list = openBrowser().get().findViewById( R.id.lvQuotes);
		assertEquals( 3, list.getCount());
		for ( int j = 0; j < 3; j++) {
			assertEquals( "Confucius", ((GQuote) list.getItemAtPosition( j)).getAuthor());
		}
	}

	@Test
	public void keywordFilterNarrowsTheAuthorFilter()
	{
		prefs().edit().putBoolean( "useAuthorFilter", true).putString( "authorFilterValue", "Confucius")
		        .putBoolean( "useKeywordFilter", true).putString( "keywordFilterValue", "know").commit();
		GQuotes.initialize( app);
		// Both filters apply together: of Confucius' quotes, only id 5 matches "know".
		assertEquals( 1, GQuotes.countQuotes());
		assertEquals( 5, GQuotes.getQuote( 0).getId());

		// A '#' in the text stays inside the one argument
		prefs().edit().putString( "keywordFilterValue", "C# know").commit();
		GQSettings.setChanged( true);
		GQuotes.initialize( app);
		assertEquals( 0, GQuotes.countQuotes());
	}

	@Test
	public void filterIsTouchedOnlyWhenFlagAndValueAreBothStored()
	{
		// useAuthorFilter is stored but authorFilterValue is not, so initialize leaves the filter
		// as it was and still clears the changed flag.
		GQuotes.setAuthorFilter( "Seneca");
		prefs().edit().putBoolean( "useAuthorFilter", false).commit();
		GQuotes.initialize( app);
		assertEquals( "Seneca", GQuotes.getAuthorFilter());
		assertFalse( GQSettings.isChanged());

		// Once both keys are stored, the false flag clears the filter to null and all 12 quotes
		// load.
		prefs().edit().putString( "authorFilterValue", "Confucius").commit();
		GQSettings.setChanged( true);
		GQuotes.initialize( app);
		assertNull( GQuotes.getAuthorFilter());
		assertEquals( 12, GQuotes.countQuotes());
	}

	@Test
	public void updateFrequencySummaryShowsTheChosenTitle()
	{
		openSettings();
		Preference frequency = settings.get().findPreference( "widgetUpdateFrequency");
		// The summary shows the title of the chosen entry; entry 3 is Every hour, stored as the
		// millisecond string 3600000.
		assertEquals( "Every 30 minutes", frequency.getSummary().toString());
		tap( "widgetUpdateFrequency");
		choose( 3);
		assertEquals( "Every hour", frequency.getSummary().toString());
		assertEquals( "3600000", prefs().getString( "widgetUpdateFrequency", null));
	}

	@Test
	public void pickedBackColourIsStoredAndDrawnByTheService()
	{
		int widgetId = openSettings();
		tap( "widgetBackColor");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.getWindow().getDecorView().findViewWithTag( "red")).setProgress( 0);
		((SeekBar) dialog.getWindow().getDecorView().findViewWithTag( "green")).setProgress( 0);
		((SeekBar) dialog.getWindow().getDecorView().findViewWithTag( "blue")).setProgress( 255);
		dialog.getButton( DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Sliders at 0, 0 and 255 give opaque blue, stored as an int.
		assertEquals( 0xFF0000FF, prefs().getInt( "widgetBackColor", 0));

		leave();
		// The service draws the stored colour with a lower alpha, so the pixel keeps the blue but
		// reads 0x440000FF.
		assertEquals( 0x440000FF, widgetImage( widgetId).getPixel( 2, 42));
	}
}
