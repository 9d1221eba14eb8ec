package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Shared set-up: a fresh process state, and the phone's part (widgets, started services). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GQTestBase
{
	protected Application app;

	@Before
	public void resetProcess()
	{
		app = RuntimeEnvironment.getApplication();
		GQuotes.setAuthorFilter( null);
		GQuotes.setKeywordFilter( null);
		GQuotes.clear();
		GQSettings.setChanged( true);
	}

	/** Adds one home-screen widget, as a launcher does; the provider's onUpdate runs. */
	protected int addWidget()
	{
		ShadowAppWidgetManager awm = shadowOf( AppWidgetManager.getInstance( app));
		return awm.createWidget( GQWidgetProvider.class, R.layout.widget_layout_4x1);
	}

	/** Runs every service that the app started, as the phone does; returns the last intent. */
	protected Intent runStartedServices()
	{
		Intent last = null;
		for ( Intent i; ( i = shadowOf( app).getNextStartedService()) != null; last = i) {
			Robolectric.buildService( GQService.class, i).create().startCommand( 0, 1);
		}
		return last;
	}

	protected ActivityController<GQBrowser3> openBrowser()
	{
		ActivityController<GQBrowser3> c = Robolectric.buildActivity( GQBrowser3.class).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Runs what the app's worker threads post to the main looper until done holds. */
	protected static void await( BooleanSupplier done) throws InterruptedException
	{
		for ( int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep( 20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue( done.getAsBoolean());
	}

	protected SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences( app);
	}

	/** The bitmap that the service drew into the widget's ImageView01. */
	protected Bitmap widgetImage( int widgetId)
	{
		ImageView iv = shadowOf( AppWidgetManager.getInstance( app)).getViewFor( widgetId).findViewById( R.id.ImageView01);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	protected static String rowText( ListView list, int position, int textId)
	{
		View row = list.getAdapter().getView( position, null, list);
		return ((TextView) row.findViewById( textId)).getText().toString();
	}
}
