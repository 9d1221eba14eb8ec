package net.jalsaza.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.jalsaza.gqwidget.objs.GQTools;

/**
 * Builds the banner ad views of the app and the requests that fill them.
 */
public class AdViewFactory
{
	private static final String TAG = "AdViewFactory";

	public static AdView buildView( Activity activity, String adUnitId)
	{
		GQTools.logDebug( TAG, "buildView(): adUnitId=" + adUnitId);
		AdView adView = new AdView( activity);
		adView.setAdSize( AdSize.BANNER);
		adView.setAdUnitId( adUnitId);
		return adView;
	}

	public static AdRequest createAdRequest()
	{
		return new AdRequest.Builder().build();
	}
}
