package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * Replacement for the quick-action library's item (served by no registry here): a title and an
 * icon.
 */
public class ActionItem
{
	private String _title = null;
	private Drawable _icon = null;

	public void setTitle( String title)
	{
		_title = title;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setIcon( Drawable icon)
	{
		_icon = icon;
	}

	public Drawable getIcon()
	{
		return _icon;
	}
}
