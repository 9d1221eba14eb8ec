/*
 * Robolectric tests of the GQBrowser3 quote browser. They cover the quote list and its empty text,
 * the quick actions of a tapped row (Set, SMS, eMail, Facebook), the long-press context menu, the
 * settings menu item and the ad banner. Each test opens the browser through the GQTestBase helpers
 * and drives views as a user would. It then checks the intents, services, toasts or views that
 * result. TwitterTest reuses quickAction to start the Twitter flow.
 */
package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ecs.android.facebook.connector.FacebookConnector;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowserTest extends GQTestBase
{
	/**
	 * Expected text of row 1 as the share actions format it: the quote in double quotes, then " --
	 * " and the author.
	 */
	private static final String QUOTE_1 = "\"...Kindness is the language which the deaf can hear and the blind can see...\" -- Mark Twain";

	/** Taps row 1 and, on the quick-action bar that opens, the item with the given title. */
	static void quickAction( GQBrowser3 b, String title)
	{
		ListView list = b.findViewById( R.id.lvQuotes);
		// Row 1 is the second list child; clicking it opens the quick-action bar as the
		// application's latest popup window.
		list.performItemClick( list.getChildAt( 1), 1, 1);
		PopupWindow bar = shadowOf( b.getApplication()).getLatestPopupWindow();
		assertTrue( bar.isShowing());
		ViewGroup items = (ViewGroup) bar.getContentView();
		// Every item whose text equals title is clicked, and the loop goes on past a match; the
		// assertion after it checks that the click closed the bar.
		for ( int j = 0; j < items.getChildCount(); j++) {
			if ( ((TextView) items.getChildAt( j)).getText().toString().equals( title)) {
				items.getChildAt( j).performClick();
			}
		}
		assertFalse( bar.isShowing());
	}

	private Intent started()
	{
		// Pops the next activity intent the application started, so each call consumes one.
		return shadowOf( app).getNextStartedActivity();
	}

	@Test
	public void browseListsEveryQuoteWithItsAuthorAndSelectsTheCurrentOne()
	{
		addWidget();
		// Asks for quote id 5; runStartedServices then runs the service this starts, making id 5
		// the current quote.
		GQTools.updateWidget( app, 5);
		runStartedServices();
		GQBrowser3 b = openBrowser().get();
		ListView list = b.findViewById( R.id.lvQuotes);
		// With no filters the bundled quotes.db yields 12 quotes, as HelpersTest also checks.
		assertEquals( 12, list.getCount());
		assertEquals( "The secret of getting ahead is getting started", rowText( list, 0, android.R.id.text1));
		assertEquals( "Mark Twain", rowText( list, 0, android.R.id.text2));
		// The current quote, id 5, is at index 4, and the list is scrolled so that it is the first
		// visible row.
		assertEquals( 4, list.getFirstVisiblePosition());
		assertEquals( 5, ((GQuote) list.getItemAtPosition( 4)).getId());
	}

	@Test
	public void browseWithFiltersThatMatchNothingShowsTheEmptyText()
	{
		// The keyword filter is on with a phrase no quote contains, so the filtered list is empty.
		prefs().edit()
		        .putBoolean( "useKeywordFilter", true).putString( "keywordFilterValue", "no such word").commit();
		GQBrowser3 b = openBrowser().get();
		TextView empty = b.findViewById( R.id.emptyElement);
		assertEquals( 0, ((ListView) b.findViewById( R.id.lvQuotes)).getCount());
		assertEquals( View.VISIBLE, empty.getVisibility());
		assertEquals( "There are no quotes matching your selection criteria...", empty.getText().toString());
	}

	@Test
	public void setPutsTheTappedQuoteOnTheWidgetAndClosesTheBrowser()
	{
		addWidget();
		GQBrowser3 b = openBrowser().get();
		// Drops the service intents left by addWidget, so the next one read is the one that Set
		// starts.
		shadowOf( app).clearStartedServices();
		quickAction( b, "Set");
		// Set starts GQService with the tapped quote's id in GOLDEN_QUOTE_ID: 2 for row 1.
		assertEquals( 2, shadowOf( app).getNextStartedService().getIntExtra( GQService.GOLDEN_QUOTE_ID, 0));
		assertTrue( b.isFinishing());
	}

	@Test
	public void smsComposesTheQuote()
	{
		quickAction( openBrowser().get(), "SMS");
		Intent sms = started();
		assertEquals( Intent.ACTION_VIEW, sms.getAction());
		assertEquals( "vnd.android-dir/mms-sms", sms.getType());
		assertEquals( QUOTE_1, sms.getStringExtra( "sms_body"));
	}

	@Test
	public void emailOffersAChooserWithTheQuote()
	{
		quickAction( openBrowser().get(), "eMail");
		Intent chooser = started();
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT);
		assertEquals( "Send mail...", chooser.getStringExtra( Intent.EXTRA_TITLE));
		assertEquals( Intent.ACTION_SEND, mail.getAction());
		assertEquals( "Quote of the day", mail.getStringExtra( Intent.EXTRA_SUBJECT));
		assertEquals( QUOTE_1, mail.getStringExtra( Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookLogsInAndPostsTheQuoteOnTheWall() throws Exception
	{
		// The wall is cleared so that index 0 is the post made by this test.
		FacebookConnector.getWall().clear();
		quickAction( openBrowser().get(), "Facebook");
		// Posting finishes on another thread; await pumps the main looper until the result toast
		// appears.
		await( () -> "Facebook updated !".equals( ShadowToast.getTextOfLatestToast()));
		assertEquals( QUOTE_1, FacebookConnector.getWall().get( 0));
		assertEquals( "Facebook updated !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOpensTheContextMenuWhoseItemsDoTheQuickActions()
	{
		GQBrowser3 b = openBrowser().get();
		ListView list = b.findViewById( R.id.lvQuotes);
		// A long press on row 1 shows the context menu as an AlertDialog whose list items are
		// MenuItems.
		assertTrue( list.getChildAt( 1).performLongClick());
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String[] titles = { "Update Widget", "Send via SMS", "Send via Email", "Post on Facebook", "Post on Twitter" };
		assertEquals( titles.length, menu.getCount());
		for ( int j = 0; j < titles.length; j++) {
			assertEquals( titles[j], ((MenuItem) menu.getItemAtPosition( j)).getTitle().toString());
		}
		// Position 1 is Send via SMS, so it must start the same SMS intent as the quick action.
		menu.performItemClick( null, 1, 1);
		assertEquals( QUOTE_1, started().getStringExtra( "sms_body"));
	}

	@Test
	public void settingsInTheOptionsMenuOpensTheSettings()
	{
		GQBrowser3 b = openBrowser().get();
		assertTrue( shadowOf( b).clickMenuItem( R.id.settings));
		assertEquals( GQSettings.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void adsViewIsAddedOnlyOnRequestAndRemovedOnPause()
	{
		ActivityController<GQBrowser3> c = openBrowser();
		LinearLayout ads = c.get().findViewById( R.id.llBrowserAds);
		assertEquals( 0, ads.getChildCount());
		// The layout holds no ad until createAdsView is called.
		c.get().createAdsView();
		assertTrue( ads.getChildAt( 0) instanceof AdView);
		// Pausing the activity must take the AdView out again.
		c.pause();
		assertEquals( 0, ads.getChildCount());
	}
}
