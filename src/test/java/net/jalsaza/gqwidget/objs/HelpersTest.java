/*
 * Unit checks of helper classes. They cover the TestPage activity, PLog's level threshold, and
 * PDevice's test-device and tablet detection. They also cover the GQTools asset, file, MD5 and
 * array helpers, GQuote's JSON parsing and equality, and GQuotes' loading, lookups and filter
 * reloads. Each test relies only on the GQTestBase reset. The PLog test sets the level back to
 * INFO when done.
 */
package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;

import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.jalsaza.tools.PDevice;
import net.jalsaza.tools.PLog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

public class HelpersTest extends GQTestBase
{
	@Test
	public void testPageShowsItsLayout()
	{
		TestPage page = Robolectric.buildActivity( TestPage.class).setup().get();
		ViewGroup content = page.findViewById( android.R.id.content);
		// The content frame's first child is the page layout, and that layout's first child is the
		// title text view.
		assertEquals( "GQ Widget", ((TextView) ((ViewGroup) content.getChildAt( 0)).getChildAt( 0)).getText().toString());
	}

	@Test
	public void plogWritesOnlyLevelsUpToTheThreshold()
	{
		// At threshold INFO the first debug call is dropped, so four of the five calls log: e1, w,
		// i, and d2 after the threshold drops to DEBUG.
		PLog.setLogLevel( PLog.INFO);
		PLog.e( "PLogT", "e%d", 1);
		PLog.w( "PLogT", "w");
		PLog.i( "PLogT", "i");
		PLog.d( "PLogT", "d");
		PLog.setLogLevel( PLog.DEBUG);
		PLog.d( "PLogT", "d%s", "2");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag( "PLogT");
		int[] types = { Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG };
		String[] msgs = { "e1", "w", "i", "d2" };
		assertEquals( 4, logs.size());
		for ( int j = 0; j < 4; j++) {
			assertEquals( types[j], logs.get( j).type);
			// Each message carries a prefix ending in "]: " before the formatted text, so "e%d"
			// with 1 ends in "]: e1".
			assertTrue( logs.get( j).msg, logs.get( j).msg.endsWith( "]: " + msgs[j]));
		}
		PLog.setLogLevel( PLog.INFO);
	}

	@Test
	public void pdeviceKnowsTestDevicesAndTablets()
	{
		// isTestDevice is true for this ANDROID_ID and for model google_sdk, and false for id 1234
		// with model SDK phone; so either the id or the model alone makes it true.
		Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "236EF672E952B90");
		assertEquals( "236EF672E952B90", PDevice.getDeviceID( app));
		assertTrue( PDevice.isTestDevice( app));
		Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234");
		assertFalse( PDevice.isTestDevice( app));
		ShadowBuild.setModel( "google_sdk");
		assertTrue( PDevice.isTestDevice( app));
		ShadowBuild.setModel( "SDK phone");
		assertFalse( PDevice.isTestDevice( app));

		// With the default qualifiers isTablet is false; the large and xlarge screen sizes both
		// make it true.
		assertFalse( PDevice.isTablet( app));
		RuntimeEnvironment.setQualifiers( "large");
		assertTrue( PDevice.isTablet( app));
		RuntimeEnvironment.setQualifiers( "xlarge");
		assertTrue( PDevice.isTablet( app));
	}

	@Test
	public void gqtoolsReadsCopiesAndHashes() throws Exception
	{
		// The quotes.db asset begins with the SQLite file header; a missing asset yields an empty
		// string rather than an exception.
		assertTrue( GQTools.readAsset( app.getAssets(), "quotes.db").startsWith( "SQLite format 3"));
		assertEquals( "", GQTools.readAsset( app.getAssets(), "missing.db"));

		File src = new File( app.getFilesDir(), "src"), dst = new File( app.getFilesDir(), "dst");
		Files.write( src.toPath(), "abc".getBytes());
		GQTools.copy( src.getPath(), dst.getPath());
		assertEquals( "abc", new String( Files.readAllBytes( dst.toPath())));
		// Copying from a missing source creates no destination file.
		GQTools.copy( src.getPath() + ".missing", dst.getPath() + ".new");
		assertFalse( new File( dst.getPath() + ".new").exists());

		// The expected digests are the lowercase hex MD5 of dst's three bytes "abc" and of an
		// empty stream; a missing file or asset gives an empty string.
		assertEquals( "900150983cd24fb0d6963f7d28e17f72", GQTools.md5File( dst.getPath()));
		assertEquals( "d41d8cd98f00b204e9800998ecf8427e", GQTools.md5Stream( new java.io.ByteArrayInputStream( new byte[0])));
		assertEquals( "", GQTools.md5File( src.getPath() + ".missing"));
		assertEquals( "", GQTools.md5Asset( app, "missing.db"));
		// md5Asset and md5Stream give the same digest for the same asset bytes.
		assertEquals( GQTools.md5Asset( app, "quotes.db"), GQTools.md5Stream( app.getAssets().open( "quotes.db")));
		assertTrue( GQTools.compareByteArrays( GQTools.md5( "abc"), GQTools.md5( "abc")));

		// Ints are joined by commas inside brackets, and null gives "[]".
		assertEquals( "[1,2,3]", GQTools.intArrayToString( new int[] { 1, 2, 3 }));
		assertEquals( "[]", GQTools.intArrayToString( null));
	}

	@Test
	public void compareByteArraysNeedsSameLengthAndBytes()
	{
		// Two empty arrays compare equal; different bytes, different lengths or a null argument
		// give false.
		assertTrue( GQTools.compareByteArrays( new byte[0], new byte[0]));
		assertFalse( GQTools.compareByteArrays( new byte[] { 1, 2 }, new byte[] { 1, 3 }));
		assertFalse( GQTools.compareByteArrays( new byte[] { 1 }, new byte[] { 1, 0 }));
		assertFalse( GQTools.compareByteArrays( null, new byte[0]));
		assertFalse( GQTools.compareByteArrays( GQTools.md5( "net.jalsaza.gqwidget.objs"), GQTools.getBytes()));
	}

	@Test
	public void gquoteFromJsonFallsBackAndIsEqualIgnoresTheId() throws Exception
	{
		// Key A gives the author and Q the quote, and toString prints them as "A:...; Q:..."; with
		// no id in the JSON the id is 0.
		GQuote q = GQuote.fromJSON( new JSONObject( "{\"A\":\"Seneca\",\"Q\":\"Live\"}"));
		assertEquals( "A:Seneca; Q:Live", q.toString());
		assertEquals( 0, q.getId());
		// Missing keys fall back to author Unknown and quote None; a null object gives null.
		assertEquals( "A:Unknown; Q:None", GQuote.fromJSON( new JSONObject()).toString());
		assertNull( GQuote.fromJSON( null));

		// isEqual compares author and quote text only, so id 7 still matches id 0.
		assertTrue( q.isEqual( new GQuote( 7, "Seneca", "Live")));
		assertFalse( q.isEqual( new GQuote( 0, "Seneca", "Die")));
		assertFalse( q.isEqual( new GQuote( 0, "Cato", "Live")));
		assertFalse( q.isEqual( null));
	}

	@Test
	public void gquotesLoadsLooksUpAndReloadsOnFilterChange()
	{
		// With no filters, initialize loads all 12 quotes; here the four authors come back in
		// alphabetical order.
		GQuotes.initialize( app);
		assertEquals( 12, GQuotes.countQuotes());
		assertEquals( "[Benjamin Franklin, Confucius, Mark Twain, Seneca]", Arrays.toString( GQuotes.getAuthors()));
		assertEquals( 1, GQuotes.getQuote( 0).getId());
		assertEquals( "Lost time is never found again", GQuotes.getQuoteById( 12).getQuote());
		assertEquals( 11, GQuotes.getQuoteIndexById( 12));
		// Out-of-range indexes and unknown ids return the shared dummy quote rather than null, and
		// an unknown id's index is 0.
		assertSame( GQuotes.getDummyQuote(), GQuotes.getQuote( 12));
		assertSame( GQuotes.getDummyQuote(), GQuotes.getQuote( -1));
		assertSame( GQuotes.getDummyQuote(), GQuotes.getQuoteById( 99));
		assertEquals( 0, GQuotes.getQuoteIndexById( 99));

		GQuotes.setCurrentQuote( GQuotes.getQuote( 3));
		// Setting a filter alone does not reload. A null filter keeps 12 quotes, while Seneca
		// empties the list and makes the dummy current. After reloadQuotes, three Seneca quotes
		// remain, the first with id 7.
		GQuotes.setAuthorFilter( null);
		assertEquals( 12, GQuotes.countQuotes());
		GQuotes.setAuthorFilter( "Seneca");
		assertEquals( 0, GQuotes.countQuotes());
		assertSame( GQuotes.getDummyQuote(), GQuotes.getCurrentQuote());
		GQuotes.reloadQuotes( app);
		assertEquals( 3, GQuotes.countQuotes());
		assertEquals( 7, GQuotes.getQuote( 0).getId());
	}
}
