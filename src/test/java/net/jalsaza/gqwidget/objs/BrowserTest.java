package net.jalsaza.gqwidget.objs;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class BrowserTest extends GQTestBase
{
	@Test
	public void browseListsEveryQuoteWithItsAuthor()
	{
		GQBrowser3 b = openBrowser().get();
		ListView list = b.findViewById( R.id.lvQuotes);
		assertEquals( 12, list.getCount());
		assertEquals( "The secret of getting ahead is getting started", rowText( list, 0, android.R.id.text1));
		assertEquals( "Mark Twain", rowText( list, 0, android.R.id.text2));
	}
}
