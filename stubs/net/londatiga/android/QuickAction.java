package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Replacement for the quick-action library (served by no registry here): a popup bar below the
 * anchor with one button per item, icon above title; a tap closes the bar and calls
 * onItemClick with the item's position.
 */
public class QuickAction
{
	private final Context _context;
	private final LinearLayout _bar;
	private final PopupWindow _popup;
	private OnActionItemClickListener _listener = null;

	public interface OnActionItemClickListener
	{
		void onItemClick( int pos);
	}

	public QuickAction( Context context)
	{
		_context = context;
		_bar = new LinearLayout( context);
		_bar.setOrientation( LinearLayout.HORIZONTAL);
		_bar.setBackgroundColor( Color.DKGRAY);
		_popup = new PopupWindow( _bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		_popup.setBackgroundDrawable( new ColorDrawable( Color.DKGRAY));
		_popup.setOutsideTouchable( true);
	}

	public void addActionItem( ActionItem item)
	{
		final int pos = _bar.getChildCount();
		TextView button = new TextView( _context);
		button.setText( item.getTitle());
		button.setTextColor( Color.WHITE);
		button.setGravity( Gravity.CENTER);
		button.setPadding( 16, 8, 16, 8);
		button.setCompoundDrawablesWithIntrinsicBounds( null, item.getIcon(), null, null);
		button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				_popup.dismiss();
				if ( _listener != null) {
					_listener.onItemClick( pos);
				}
			}
		});
		_bar.addView( button);
	}

	public void setOnActionItemClickListener( OnActionItemClickListener listener)
	{
		_listener = listener;
	}

	public void show( View anchor)
	{
		_popup.showAsDropDown( anchor);
	}
}
