package com.ecs.android.facebook.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook connector's session events: listeners that the connector tells when
 * a login succeeds or fails.
 */
public class SessionEvents
{
	private static final List<AuthListener> _authListeners = new ArrayList<AuthListener>();

	public interface AuthListener
	{
		void onAuthSucceed();

		void onAuthFail( String error);
	}

	public static void addAuthListener( AuthListener listener)
	{
		_authListeners.add( listener);
	}

	public static void onLoginSuccess()
	{
		for ( AuthListener listener : new ArrayList<AuthListener>( _authListeners)) {
			listener.onAuthSucceed();
		}
	}
}
