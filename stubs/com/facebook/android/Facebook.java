package com.facebook.android;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's session (its sign-in service can't be reached here): it only
 * knows whether the connector has logged in.
 */
public class Facebook
{
	private boolean _sessionValid = false;

	public boolean isSessionValid()
	{
		return _sessionValid;
	}

	public void setSessionValid( boolean valid)
	{
		_sessionValid = valid;
	}

	public void authorizeCallback( int requestCode, int resultCode, Intent data) { }
}
