/*
 * Device checks built on the Settings.Secure ANDROID_ID, the build model and the screen
 * configuration. A device counts as a test device when its model contains "sdk" or its ID is in a
 * fixed list, and as a tablet when its screen size class is large or bigger.
 */
package net.jalsaza.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class PDevice 
{
  private final static String TAG = "PUtils";
  
  /**
   * Compared without regard to case against the device's ANDROID_ID in isTestDevice.
   */
  private static final String[]  TEST_DEVICE_IDS = new String[] 
                        {
                         "236ef672e952b90",
                         };
                        
  private final static String                   TEST_SDK_REGEX = ".*sdk.*";
  
  public static String
  getDeviceID( Context C )
  {
    if( C == null )
    {
      // Fails at once with a clear message instead of failing later inside the resolver call.
      throw new NullPointerException( "Context cannot be NULL!" );
    }
    
    return Settings.Secure.getString( C.getContentResolver(), Settings.Secure.ANDROID_ID );
  }
  
  // --------------------------------------------------------------------------------
  public static boolean
  isTestDevice( Context C )
  {
    boolean lResult   = false;
    String  model     = Build.MODEL;
    String  deviceID  = getDeviceID( C );
    
    Log.d( TAG, String.format( "Build.Model = %s (%s); DeviceID = %s", model, model.matches(TEST_SDK_REGEX), deviceID ) );
    
    // matches() must cover the whole model string, and ".*sdk.*" lets "sdk" appear anywhere in it;
    // the match is case-sensitive.
    lResult = model.matches(TEST_SDK_REGEX);
    if( ! lResult )
    {
      // The ID list is consulted only when the model check fails.
      for( String id : TEST_DEVICE_IDS )
      {
          if( id.equalsIgnoreCase( deviceID ) )
          {
              lResult = true;
              break;
          }
      }
    }
    return lResult;
  }
  
  // --------------------------------------------------------------------------------
  public static boolean
  isTablet( Context C )
  {
    boolean lResult = false;
    
    // The mask keeps only the size bits of screenLayout, so both large and xlarge pass the >= test
    // below.
    int scrSize = C.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    PLog.d( TAG, "Detected screenLayout=%d; SCREENLAYOUT_SIZE_LARGE=%d;", scrSize, Configuration.SCREENLAYOUT_SIZE_LARGE );
    lResult = ( scrSize >= Configuration.SCREENLAYOUT_SIZE_LARGE );
    
    return lResult;
  }
  

}
