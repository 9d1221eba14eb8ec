package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes: only the standard 320x50 banner.
 */
public class AdSize
{
	public static final AdSize BANNER = new AdSize( 320, 50);

	private final int _height;

	public AdSize( int width, int height)
	{
		_height = height;
	}

	public int getHeight()
	{
		return _height;
	}
}
