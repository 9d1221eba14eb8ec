package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterApiStandIn;

public class TwitterTest extends GQTestBase
{
	/** Twitter from the quick-action bar with no stored token; the user authorizes the app. */
	private ActivityController<GQBrowser3> authorize() throws Exception
	{
		ActivityController<GQBrowser3> c = openBrowser();
		BrowserTest.quickAction( c.get(), "Twitter");
		Intent page = shadowOf( app).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, page.getAction());
		assertTrue( page.getDataString(), page.getDataString().startsWith( "http://api.twitter.com/oauth/authorize?oauth_token="));

		HttpURLConnection authorized = (HttpURLConnection) new URL( page.getDataString()).openConnection();
		authorized.setInstanceFollowRedirects( false);
		assertEquals( 302, authorized.getResponseCode());
		Uri callback = Uri.parse( authorized.getHeaderField( "Location"));
		assertEquals( "gqwidgetapp://gqbrowser", callback.getScheme() + "://" + callback.getHost());
		c.newIntent( new Intent( Intent.ACTION_VIEW, callback));
		return c;
	}

	@Test
	public void authorizingStoresTheTokenAndPostsTheHeldQuote() throws Exception
	{
		List<String> statuses = TwitterApiStandIn.start().getStatuses();
		int posted = statuses.size();
		authorize();
		SharedPreferences tokens = app.getSharedPreferences( GQBrowser3.TWITTER_PREFERENCES, Context.MODE_PRIVATE);
		assertTrue( tokens.contains( GQBrowser3.TWEETER_AUTH_KEY) && tokens.contains( GQBrowser3.TWEETER_AUTH_SECRET_KEY));
		assertEquals( posted + 1, statuses.size());
		assertEquals( "\"...Kindness is the language which the deaf can hear and the blind can see...\" -- Mark Twain", statuses.get( posted));
		assertEquals( "Twitter updated !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withAStoredTokenALongQuoteIsPostedAtOnceCutTo140() throws Exception
	{
		List<String> statuses = TwitterApiStandIn.start().getStatuses();
		GQBrowser3 b = authorize().get();
		String quote = "word ".repeat( 40);
		b.postTwitterMessage( quote);
		assertNull( shadowOf( app).getNextStartedActivity());
		assertEquals( quote.substring( 0, 140), statuses.get( statuses.size() - 1));
	}
}
