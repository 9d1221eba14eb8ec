/*
 * Tests the browser's Twitter flow. With no stored token, the Twitter quick action opens an
 * authorize page, and the callback intent brings the user back. The token is then stored and the
 * held quote posted. With a token stored, posts go out at once, cut to 140 characters. A recording
 * ProxySelector replaces the default around each test to note the threads that open connections,
 * so the test can check that none is the main thread.
 */
package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterApiStandIn;

public class TwitterTest extends GQTestBase
{
	/** Threads on which the app opened connections, as Android's StrictMode would see them. */
	private final List<Thread> _apiThreads = new CopyOnWriteArrayList<Thread>();
	/**
	 * Previous default selector; every lookup is delegated to it, and it is put back after each
	 * test.
	 */
	private ProxySelector _systemProxies;

	@Before
	public void recordApiThreads()
	{
		_systemProxies = ProxySelector.getDefault();
		ProxySelector.setDefault( new ProxySelector() {
			@Override public List<Proxy> select( URI uri) {
				// URL connections opened without an explicit Proxy ask the default selector, so
				// each such caller's thread is recorded here.
				_apiThreads.add( Thread.currentThread());
				return _systemProxies.select( uri);
			}
			@Override public void connectFailed( URI uri, SocketAddress sa, IOException e) {
				_systemProxies.connectFailed( uri, sa, e);
			}
		});
	}

	@After
	public void restoreProxies()
	{
		ProxySelector.setDefault( _systemProxies);
	}

	/** Twitter from the quick-action bar with no stored token; the user authorizes the app. */
	private ActivityController<GQBrowser3> authorize() throws Exception
	{
		ActivityController<GQBrowser3> c = openBrowser();
		BrowserTest.quickAction( c.get(), "Twitter");
		await( () -> "Please authorize this app!".equals( ShadowToast.getTextOfLatestToast()));
		Intent page = shadowOf( app).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, page.getAction());
		assertTrue( page.getDataString(), page.getDataString().startsWith( "https://api.twitter.com/oauth/authorize?oauth_token="));

		// The user's browser, not the app, follows the page
		Proxy browser = new Proxy( Proxy.Type.HTTP, new InetSocketAddress( "127.0.0.1", Integer.parseInt( System.getProperty( "https.proxyPort"))));
		// Passing an explicit Proxy skips the recording selector, so this request from the test
		// thread is not counted as an app connection.
		HttpURLConnection authorized = (HttpURLConnection) new URL( page.getDataString()).openConnection( browser);
		// Redirects are not followed, so the 302's Location header, the app's callback URI, can be
		// read.
		authorized.setInstanceFollowRedirects( false);
		assertEquals( 302, authorized.getResponseCode());
		Uri callback = Uri.parse( authorized.getHeaderField( "Location"));
		assertEquals( "gqwidgetapp://gqbrowser", callback.getScheme() + "://" + callback.getHost());
		// The callback arrives as a new intent, which resumes the flow until it posts and shows
		// the "Twitter updated !" toast.
		c.newIntent( new Intent( Intent.ACTION_VIEW, callback));
		await( () -> "Twitter updated !".equals( ShadowToast.getTextOfLatestToast()));
		return c;
	}

	@Test
	public void authorizingStoresTheTokenAndPostsTheHeldQuote() throws Exception
	{
		// getStatuses is compared against its size before the flow, so only this test's posts are
		// checked.
		List<String> statuses = TwitterApiStandIn.start().getStatuses();
		int posted = statuses.size();
		authorize();
		SharedPreferences tokens = app.getSharedPreferences( GQBrowser3.TWITTER_PREFERENCES, Context.MODE_PRIVATE);
		assertTrue( tokens.contains( GQBrowser3.TWITTER_AUTH_KEY) && tokens.contains( GQBrowser3.TWITTER_AUTH_SECRET_KEY));
		assertEquals( posted + 1, statuses.size());
		assertEquals( "\"...Kindness is the language which the deaf can hear and the blind can see...\" -- Mark Twain", statuses.get( posted));
		assertFalse( _apiThreads.isEmpty());
		for ( Thread t : _apiThreads) {
			// No thread recorded by the selector may be the main looper's thread.
			assertNotSame( "network on the main thread", Looper.getMainLooper().getThread(), t);
		}
	}

	@Test
	public void withAStoredTokenALongQuoteIsPostedAtOnceCutTo140() throws Exception
	{
		List<String> statuses = TwitterApiStandIn.start().getStatuses();
		GQBrowser3 b = authorize().get();
		// Forty copies of "word " make 200 characters, so the posted status must be the first 140.
		String quote = "word ".repeat( 40);
		int posted = statuses.size();
		b.postTwitterMessage( quote);
		await( () -> statuses.size() > posted);
		// With the token already stored, no authorize page is opened.
		assertNull( shadowOf( app).getNextStartedActivity());
		assertEquals( quote.substring( 0, 140), statuses.get( statuses.size() - 1));
	}
}
