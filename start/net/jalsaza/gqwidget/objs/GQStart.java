package net.jalsaza.gqwidget.objs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: Robolectric plays the phone. It adds one home-screen widget, runs the service
 * that the widget starts, prints and saves what the widget shows, taps the widget, and runs,
 * prints and saves the browser that opens. Run it with the README's start command; it is not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GQStart
{
	private static final String TAG = "GQStart";

	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager awm = shadowOf( AppWidgetManager.getInstance( app));

		// The launcher adds the widget; the provider starts the service, which the phone runs.
		int widgetId = awm.createWidget( GQWidgetProvider.class, R.layout.widget_layout_4x1);
		Intent service = shadowOf( app).getNextStartedService();
		Robolectric.buildService( GQService.class, service).create().startCommand( 0, 1);

		View widget = awm.getViewFor( widgetId);
		Bitmap image = ((BitmapDrawable)((ImageView) widget.findViewById( R.id.ImageView01)).getDrawable()).getBitmap();
		GQuote quote = GQuotes.getCurrentQuote();
		System.out.println( "Widget shows: \"" + quote.getQuote() + "\" -- " + quote.getAuthor());
		save( image, "target/widget.png");

		// The user taps the widget; the browser opens.
		widget.findViewById( R.id.llWidget).performClick();
		Intent opened = shadowOf( app).getNextStartedActivity();
		GQBrowser3 browser = Robolectric.buildActivity( GQBrowser3.class, opened).setup().get();
		ShadowLooper.idleMainLooper();

		ListView list = browser.findViewById( R.id.lvQuotes);
		System.out.println( "Browser opened by " + opened.getComponent().getShortClassName() + ", " + list.getCount() + " quotes:");
		for ( int j = 0; j < list.getCount(); j++) {
			GQuote q = (GQuote) list.getItemAtPosition( j);
			System.out.println( ( q == GQuotes.getCurrentQuote() ? " * " : "   ") + q.getQuote() + " -- " + q.getAuthor());
		}

		View screen = browser.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw( new Canvas( shot));
		save( shot, "target/browser.png");
	}

	private static void save( Bitmap bitmap, String path) throws Exception
	{
		try ( FileOutputStream out = new FileOutputStream( path)) {
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println( "Saved " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
