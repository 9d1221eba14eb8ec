/*
 * Shows GQuote items as two-line rows in the platform's simple_list_item_2 layout. The superclass
 * inflates or reuses each row, then getView puts the quote text in the first line and the author
 * in the second.
 */
package net.jalsaza.gqwidget.objs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter of the quote browser: each row shows the quote and, below it, its author.
 */
public class GQArrayAdapter extends ArrayAdapter<GQuote>
{
	private static final String TAG = "GQArrayAdapter";

	public GQArrayAdapter( Context context, ArrayList<GQuote> quotes)
	{
		super( context, android.R.layout.simple_list_item_2, android.R.id.text1, quotes);
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent)
	{
		// ArrayAdapter fills text1 from the item's toString; the next line overwrites that with
		// the quote text.
		View row = super.getView( position, convertView, parent);
		GQuote quote = getItem( position);

		((TextView)row.findViewById( android.R.id.text1)).setText( quote.getQuote());
		((TextView)row.findViewById( android.R.id.text2)).setText( quote.getAuthor());

		return row;
	}
}
