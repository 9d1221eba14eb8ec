/*
 * Leveled logger that uses android.util.Log when that class can be loaded, and otherwise prints to
 * standard output with a one-letter level tag. Messages whose level is above _logLevel (INFO by
 * default) are dropped. Every message carries a medium-style time in German locale plus
 * milliseconds. The format overloads run String.format before the level check, so filtered
 * messages are still formatted.
 */
package net.jalsaza.tools;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class PLog
{
  /**
   * Lower numbers are more severe; the value also indexes _levels, so ERROR prints as "E".
   */
  public static final int ERROR  = 0;
  
  public static final int WARN   = 1;
  
  public static final int INFO   = 2;
  
  public static final int DEBUG  = 3;
  
  private static DateFormat dateFormatter = DateFormat.getTimeInstance( DateFormat.MEDIUM, Locale.GERMAN );
  
  /**
   * Three states: 0 means not checked yet, 1 means Android, -1 means not Android; the class lookup
   * runs only once.
   */
  private static int  _isAndroid = 0;
  
  private static String _prefix = "";
  
  private static int _logLevel = INFO;
  
  private static String[] _levels = new String[] { "E", "W", "I", "D" };
  
  // --------------------------------------------------------------------------------
  public static void
  setLogLevel( int Level )
  {
    _logLevel = Level;
  }
  
  // --------------------------------------------------------------------------------
  private static boolean
  isAndroid()
  {
    if( _isAndroid == 0 )
    {
      try 
      {
        Class.forName( "android.util.Log" );
        _prefix = "\r";
        _isAndroid = 1;
      } 
      catch (ClassNotFoundException E)
      {
        System.out.printf( "%s", E.getMessage() );
        _isAndroid = -1;
      }
    }
    return (_isAndroid > 0 );
  }
  
  // --------------------------------------------------------------------------------
  private static
  void
  log( int Level, String Tag, String Msg )
  {
    // With the default INFO (2), DEBUG (3) is dropped; negative levels are always dropped.
    if( (Level >= 0) && (Level <= _logLevel) )
    {
      if( isAndroid() )
      {
        String m = String.format( "[%s]: %s", getTimeString(), Msg );
        switch( Level )
        {
          case ERROR: Log.e( Tag, m );
            break;
          
          case WARN: Log.w( Tag, m );
            break;
            
          case INFO: Log.i( Tag, m );
            break;
            
          // DEBUG falls through to here, as does any higher level once setLogLevel allows it.
          default:
            Log.d( Tag, m );
            break;
        }
      }
      else
      {
        // Output looks like "12:00:07.567 I/Tag: message", with _prefix in front.
        System.out.printf( "%s%s %s/%s: %s\n", _prefix, getTimeString(), _levels[ Level ], Tag, Msg );
      }
    }
  }
  
  // --------------------------------------------------------------------------------
  private static synchronized
  String
  getTimeString()
  {
    Date d = new Date();
    // The milliseconds come from the epoch time modulo 1000, padded to three digits; for example 5
    // ms gives ".005".
    return String.format("%s.%03d", dateFormatter.format(d), d.getTime() % 1000 );
  }
  
  // --------------------------------------------------------------------------------
  public static void
  e( String Tag, String Msg )
  {
    log( ERROR, Tag, Msg );
  }
  
  public static void
  e( String Tag, String Format, Object... args )
  {
    // String.format runs even when ERROR would be filtered, and a bad format throws here.
    log( ERROR, Tag, String.format( Format, args ) );
  }

  // --------------------------------------------------------------------------------
  public static void
  w( String Tag, String Msg )
  {
    log( WARN, Tag, Msg );
  }
  
  public static void
  w( String Tag, String Format, Object... args )
  {
    log( WARN, Tag, String.format( Format, args ) );
  }

  // --------------------------------------------------------------------------------
  public static void
  i( String Tag, String Msg )
  {
    log( INFO, Tag, Msg );
  }

  public static void
  i( String Tag, String Format, Object... args )
  {
    log( INFO, Tag, String.format( Format, args ) );
  }
  
  // --------------------------------------------------------------------------------
  public static void
  d( String Tag, String Msg )
  {
    log( DEBUG, Tag, Msg );
  }

  public static void
  d( String Tag, String Format, Object... args )
  {
    log( DEBUG, Tag, String.format( Format, args ) );
  }
  
  // --------------------------------------------------------------------------------
}
