package com.ecs.android.facebook.connector;

import android.app.Activity;
import android.content.Context;

import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook connector (a sign-in service that can't be reached here): login
 * always succeeds and tells the SessionEvents listeners; a message posted on the wall is kept in
 * memory, where getWall() shows it.
 */
public class FacebookConnector
{
	private static final List<String> _wall = Collections.synchronizedList( new ArrayList<String>());

	private final Facebook _facebook = new Facebook();

	public FacebookConnector( String appId, Activity activity, Context context, String[] permissions) { }

	public Facebook getFacebook()
	{
		return _facebook;
	}

	public void login()
	{
		_facebook.setSessionValid( true);
		SessionEvents.onLoginSuccess();
	}

	public void postMessageOnWall( String msg)
	{
		_wall.add( msg);
	}

	public static List<String> getWall()
	{
		return _wall;
	}
}
