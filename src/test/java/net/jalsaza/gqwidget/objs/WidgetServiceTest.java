/*
 * Tests the widget update path, in which GQWidgetProvider starts GQService. The service picks a
 * quote, stores its id, draws the widget image and schedules the next alarm. Further tests cover
 * the update broadcast, the red banner for a negative id, and a restart without an intent. Others
 * cover the fallback for unknown ids and the copying of quotes.db. runStartedServices executes
 * whatever the app started, and assertShowsStoredQuote ties the stored id to GQuotes' current
 * quote.
 */
package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

public class WidgetServiceTest extends GQTestBase
{
	private ShadowAlarmManager alarms()
	{
		return shadowOf( (AlarmManager) app.getSystemService( Context.ALARM_SERVICE));
	}

	/** The stored current id names a quote of quotes.db, and it is the quote that GQuotes holds. */
	private void assertShowsStoredQuote()
	{
		int id = prefs().getInt( "widgetCurQuoteId", 0);
		// Ids 1 to 12 are the quotes of quotes.db.
		assertTrue( "id " + id, id >= 1 && id <= 12);
		assertSame( GQuotes.getQuoteById( id), GQuotes.getCurrentQuote());
	}

	@Test
	public void addedWidgetShowsARandomQuoteAndOpensTheBrowser()
	{
		int widgetId = addWidget();
		runStartedServices();
		// The drawn bitmap is 320 pixels wide for the 4x1 layout added by addWidget.
		assertEquals( 320, widgetImage( widgetId).getWidth());
		assertShowsStoredQuote();

		// Clicking the widget's root layout fires its pending intent, which starts GQBrowser3.
		shadowOf( AppWidgetManager.getInstance( app)).getViewFor( widgetId).findViewById( R.id.llWidget).performClick();
		assertEquals( GQBrowser3.class.getName(), shadowOf( app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmRestartsTheServiceAtTheUpdateFrequency() throws Exception
	{
		int widgetId = addWidget();
		runStartedServices();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The default frequency is 30 minutes, 1800000 ms; the 10-second window allows for time
		// spent in the test.
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue( "delay " + delay, delay > 1800000 - 10000 && delay <= 1800000);
		assertEquals( GQService.class.getName(), shadowOf( alarm.operation).getSavedIntent().getComponent().getClassName());

		// A frequency of 300000 ms is stored before the alarm fires, so the rescheduled alarm must
		// use it.
		prefs().edit().putString( "widgetUpdateFrequency", "300000").commit();
		Bitmap before = widgetImage( widgetId);
		// Firing the alarm starts GQService again; a different bitmap object afterwards shows that
		// the widget was redrawn.
		alarm.operation.send();
		assertEquals( GQService.class.getName(), runStartedServices().getComponent().getClassName());
		assertNotSame( before, widgetImage( widgetId));
		assertShowsStoredQuote();
		delay = alarms().getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue( "delay " + delay, delay > 300000 - 10000 && delay <= 300000);
	}

	@Test
	public void updateBroadcastStartsTheServiceWithItsWidgetIds()
	{
		Intent update = new Intent( GQWidgetProvider.GQ_WIDGET_UPDATE).setPackage( app.getPackageName())
		        .putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7, 9 });
		// The provider answers GQ_WIDGET_UPDATE by starting GQService with the same widget id
		// array.
		app.sendBroadcast( update);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf( app).getNextStartedService();
		assertEquals( GQService.class.getName(), started.getComponent().getClassName());
		assertArrayEquals( new int[] { 7, 9 }, started.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS));
	}

	@Test
	public void negativeIdDrawsTheRedNotLicensedBannerAndSetsNoAlarm()
	{
		int widgetId = addWidget();
		shadowOf( app).clearStartedServices();
		// A negative id draws a red banner, leaves the dummy quote's text as "?", and schedules no
		// alarm.
		GQTools.updateWidget( app, -1);
		runStartedServices();
		assertEquals( 0xFFFF0000, widgetImage( widgetId).getPixel( 8, 42));
		assertEquals( "?", GQuotes.getDummyQuote().getQuote());
		assertNull( alarms().getNextScheduledAlarm());
	}

	@Test
	public void stickyRestartWithNoIntentShowsARandomQuote()
	{
		int widgetId = addWidget();
		shadowOf( app).clearStartedServices();
		// The system passes a null intent when it restarts a sticky service; the service must
		// still show a random quote and schedule the next alarm.
		Robolectric.buildService( GQService.class).create().get().onStartCommand( null, Service.START_FLAG_RETRY, 1);
		assertShowsStoredQuote();
		assertNotNull( widgetImage( widgetId));
		assertNotNull( alarms().getNextScheduledAlarm());
	}

	@Test
	public void readNextQuoteStoresANewRandomQuote()
	{
		addWidget();
		runStartedServices();
		// With the stored id removed, readNextQuote must still store a valid one.
		prefs().edit().remove( "widgetCurQuoteId").commit();
		GQService.readNextQuote();
		assertShowsStoredQuote();
	}

	@Test
	public void unknownQuoteIdFallsBackToARandomQuote()
	{
		addWidget();
		shadowOf( app).clearStartedServices();
		// Id 999 names no quote, so a random quote is shown instead.
		GQTools.updateWidget( app, 999);
		runStartedServices();
		assertShowsStoredQuote();
	}

	@Test
	public void databaseIsCopiedOnFirstUseAndWhenTheCopyDiffers() throws Exception
	{
		File db = app.getDatabasePath( "quotes.db");
		String asset = GQTools.md5Asset( app, "quotes.db");
		// Creating a GQDBHelper copies the asset when the database file is missing or its MD5
		// differs from the asset's.
		new GQDBHelper( app);
		assertEquals( asset, GQTools.md5File( db.getPath()));

		// Overwriting the copy changes its digest, so the next helper copies the asset again.
		try ( FileOutputStream out = new FileOutputStream( db)) {
			out.write( "not a database".getBytes());
		}
		new GQDBHelper( app);
		assertEquals( asset, GQTools.md5File( db.getPath()));
	}
}
