package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the ad service's banner view (no ad network can be reached here): a plain grey
 * strip of the banner's height that takes the unit id and a request and shows no ad.
 */
public class AdView extends View
{
	public AdView( Context context)
	{
		super( context);
		setBackgroundColor( Color.LTGRAY);
	}

	public void setAdSize( AdSize size)
	{
		setMinimumHeight( size.getHeight());
	}

	public void setAdUnitId( String adUnitId) { }

	public void loadAd( AdRequest request) { }

	public void pause() { }

	public void destroy() { }
}
