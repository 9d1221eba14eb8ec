/*
 * Static, process-wide cache of quotes and author names read from SQLite through GQDBHelper, with
 * optional author and keyword substring filters taken from shared preferences. initialize must run
 * before any read, because it creates the helper. It then reloads only the lists that are still
 * null. Changing a filter nulls the quote list, so the next initialize or getQuotes queries again
 * with the new WHERE clause. Lookups by index or id return one shared dummy quote instead of null
 * when nothing matches, and clearing quotes resets the current quote to that dummy.
 */
package net.jalsaza.gqwidget.objs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class
GQuotes
{
  private static final String TAG = "GoldenQuotes";
  
  // ==============================================================================
  private static int  _curIdx = -1;

  private static int  _curId = 0;

  private static String _curQuote = null;

  private static ArrayList<GQuote> _quotes = null;
  
  private static ArrayList<String> _authors = null;
 
  /**
   * Shared placeholder with id 0 and "?" text; a miss returns this same object, so callers can
   * compare it by reference with getDummyQuote().
   */
  private static GQuote _dummy = new GQuote( 0, "?", "?" );

  private static GQuote _currentQuote = _dummy;

  /**
   * Null means no filter; a non-null value becomes a LIKE substring match on the quote text.
   */
  private static String _keywordFilter = null;

  private static String _authorFilter = null;

  private static GQDBHelper _helper = null;


  /**
   * Joins each quote to its author; the column order (id, author, text) is what readQuotesFromDB
   * reads by index 0, 1 and 2.
   */
  private static String _query = "" +
  "SELECT q._id, a.a, q.q "  +
  "FROM authors AS a "       +
  "INNER JOIN quotes AS q "  +
  "ON q.a_id=a._id" ;


  // ==============================================================================
  public static void
  initialize( Context C )
  {
    // Preferences come first: a filter change here nulls _quotes, so the null check below triggers
    // a re-read with the new filters.
    loadPreferences( C );
    
    // A new helper is made on every call and replaces the one from the previous call.
    _helper = new GQDBHelper( C );

    if( _quotes == null )
    {
      readQuotesFromDB( C );
    }

    if( _authors == null )
    {
      readAuthorsFromDB( C );
    }
  }

  // ==============================================================================
  public static void
  setCurrentQuote( GQuote Quote )
  {
    _currentQuote = Quote;
  }


  // ==============================================================================
  private static boolean
  areStringsEqual( String S1, String S2 )
  {
    // Two nulls count as equal, so clearing a filter that is already null does not drop the loaded
    // quotes.
    boolean lResult = false;
    
    if( (S1 == null) && (S2 == null) )
    {
      lResult = true;
    }
    else if( (S1 == null) || (S2 == null) )
    {
      lResult = false;
    }
    else
    {
      lResult = S1.equals( S2 );
    }
    return lResult;
  }
  

  // ==============================================================================
  public static void 
  setAuthorFilter( String Author )
  {
    // Quotes are cleared only on a real change: setting "Kant" twice keeps the list loaded after
    // the first change.
    if( ! areStringsEqual( _authorFilter, Author ) )
    {
      _authorFilter = Author;
      clearQuotes();
    }
  }


  // ==============================================================================
  public static void 
  setKeywordFilter( String Keyword )
  {
    if( ! areStringsEqual( _keywordFilter, Keyword ) )
    {
      _keywordFilter = Keyword;
      clearQuotes();
    }
  }


  // ==============================================================================
  public static GQuote
  getDummyQuote()
  {
    return _dummy;
  }


  // ==============================================================================
  public static GQuote
  getCurrentQuote( )
  {
    return _currentQuote;
  }
  

  // ==============================================================================
  public static String
  getKeywordFilter()
  {
    return _keywordFilter;
  }
  

  // ==============================================================================
  public static String
  getAuthorFilter()
  {
    return _authorFilter;
  }
  
  // ==============================================================================
  private static boolean
  loadPreferences( Context C )
  {
    boolean lResult = false;
    
    // The GQSettings change flag gates the read and is reset below, so later initialize calls skip
    // preferences until settings change again.
    if( GQSettings.isChanged() )
    {
      GQTools.logDebug( TAG, "loadPreferences(): Started..." );
      
      String aKey    = C.getResources().getString( R.string.useAuthorFilter     );
      String aValue  = C.getResources().getString( R.string.authorFilterValue   );
      String kKey    = C.getResources().getString( R.string.useKeywordFilter    );
      String kValue  = C.getResources().getString( R.string.keywordFilterValue  );
     
      SharedPreferences P = PreferenceManager.getDefaultSharedPreferences( C );
      // Both the on/off key and the value key must exist, or the filter is left unchanged; when
      // the switch is off, the filter becomes null.
      if( P.contains( aKey ) && P.contains( aValue ) )
      {
        setAuthorFilter( P.getBoolean(  aKey, false ) ?  P.getString( aValue, null ) : null );
      }
    
      if( P.contains( kKey ) && P.contains( kValue ) )
      {
        setKeywordFilter( P.getBoolean(  kKey, false ) ?  P.getString( kValue, null ) : null );
      }
      
      GQTools.logDebug( TAG, "loadPreferences(): Finished..." );
      
      GQSettings.setChanged( false );
      lResult = true;
    }
    else
    {
      GQTools.logDebug( TAG, "loadPreferences(): no changes, no need to load..." );
    }
    return lResult;
  }


  // ==============================================================================
  private static void
  readQuotesFromDB( Context C )
  {
    // The list is replaced before the database opens, so a failed open leaves an empty list rather
    // than null, and initialize will not retry it.
    _quotes = new ArrayList<GQuote>();

    GQTools.logDebug( TAG, "fromDB(): Start reading SqliteDB..." );
      
    SQLiteDatabase  db  = _helper.open(); 
      
    if( db != null )
    {
      String  where   = null;
      ArrayList<String> sparams = new ArrayList<String>();

      if( _authorFilter != null )
      {
        where   = "a.a like ?";
        // "%%%s%%" turns "Kant" into "%Kant%" for a substring LIKE; the value is bound as a
        // parameter, not pasted into the SQL.
        sparams.add( String.format( "%%%s%%", _authorFilter ) );
      }

      if( _keywordFilter != null )
      {
        where   = ( (where==null) ? "" : where + " AND ") + "q.q like ?";
        sparams.add( String.format( "%%%s%%", _keywordFilter ) );
      }
      
      // One argument per placeholder, in the order of the WHERE clause
      String[] params = ( !sparams.isEmpty() ) ? sparams.toArray( new String[0] ) : null;
      
      String query = _query 
                   + ( (where != null) ? " WHERE " + where : "" );
        
      GQuote   q   = null;
      // params is null when no filter is set, which matches the unfiltered query with no
      // placeholders.
      Cursor   c   = db.rawQuery( query, params );

      if( c.moveToFirst() )
      {
        do 
        {
          q = new GQuote();
          q.setId(     c.getInt(    0) );
          q.setAuthor( c.getString( 1) );
          q.setQuote(  c.getString( 2) );
          
          _quotes.add( q );
        }
        while( c.moveToNext() );
      }
      
      if( (c != null) && ! c.isClosed() )
      {
        GQTools.logDebug( TAG, "fromDB(): closing cursor..." );
        c.close();
      }

      db.close();
      
      GQTools.logDebug( TAG, "fromDB(): Finished reading SqliteDB (Count:" + _quotes.size() + ")" );
    }
  }
  
  
  // ==============================================================================
  private static void
  readAuthorsFromDB( Context C )
  {
    GQTools.logDebug( TAG, "fromDB(): Start reading authors from SqliteDB..." );

    _authors = new ArrayList<String>();
    SQLiteDatabase  db  = _helper.open(); 
      
    if( db != null )
    {
      // Reads every author name sorted by name; the filters do not apply, so this list stays
      // complete.
      Cursor   c   = db.query( 
          "authors", 
          new String[] { "a" }, 
          null,
          null, 
          null, 
          null, 
          "a" );

      if( c.moveToFirst() )
      {
        do 
        {
          _authors.add( c.getString( 0) );
        }
        while( c.moveToNext() );
      }

      if( (c != null) && ! c.isClosed() )
      {
        GQTools.logDebug( TAG, "fromDB(): closing cursor..." );
        c.close();
      }

      db.close();
    }
    
    // Runs even when the database did not open, and then logs a count of 0.
    GQTools.logDebug( TAG, "fromDB(): Finished reading authors from SqliteDB (Count:" + _authors.size() + ")" );
  }
  
  
  // ==============================================================================
  public static int
  countQuotes()
  {
    // Returns 0 both when nothing is loaded and when the query found no rows.
    return ( _quotes == null ) ? 0 : _quotes.size();
  }
  
  
  // ==============================================================================
  public static ArrayList<GQuote>
  getQuotes( Context C )
  {
    // Loads lazily; initialize re-reads quotes because _quotes is null at this point.
    if( _quotes == null )
    {
      initialize( C );
    }
    return _quotes ;
  }
  

  // ==============================================================================
  public static GQuote
  getQuote( int Index )
  {
    // Returns the dummy when nothing is loaded or the index is outside 0..size-1.
    GQuote lResult = _dummy;

    if( _quotes != null )
    {
      if( (Index >= 0) && (Index < _quotes.size()) )
      {
        lResult = _quotes.get( Index );
      }
    }
    
    return lResult;
  }
  

  // ==============================================================================
  public static GQuote
  getQuoteById( int Id )
  {
    GQuote lResult = _dummy;

    if( _quotes != null )
    {
      // Linear scan that returns the first quote with a matching id.
      for( int j = 0; j < _quotes.size(); j++ )
      {
        if( _quotes.get( j ).getId() == Id )
        {
          lResult = _quotes.get( j );
          break;
        }
      }
    }
    
    return lResult;
  }
  

  // ==============================================================================
  public static int
  getQuoteIndexById( int QuoteId )
  {
    // Returns 0 when the id is not found, which looks the same as a match at index 0.
    int lResult = 0;

    if( _quotes != null )
    {
      for( int j = 0; j < _quotes.size(); j++ )
      {
        if( _quotes.get( j ).getId() == QuoteId )
        {
          lResult = j;
          break;
        }
      }
    }
    
    return lResult;
  }
  

  // ==============================================================================
  public static void
  clear()
  {
    clearQuotes();
    clearAuthors();
  }
  

  // ==============================================================================
  public static void
  clearQuotes()
  {
    if( _quotes != null )
    {
      // The list is emptied before it is dropped, so a caller still holding the list from
      // getQuotes sees it become empty.
      _quotes.clear();
      _quotes = null;
    }
    _currentQuote = _dummy;
  }

  // ==============================================================================
  public static void
  reloadQuotes( Context C )
  {
    // Reads straight from the helper, so initialize must have run first to create it.
    clearQuotes();
    readQuotesFromDB( C );
  }
  
  // ==============================================================================
  public static void
  clearAuthors()
  {
    if( _authors != null )
    {
      _authors.clear();
      _authors = null;
    }
  }
  

  // ==============================================================================
  public static CharSequence[]
  getAuthors()
  {
    // Null when authors are not loaded; otherwise a new array that holds the same strings in name
    // order.
    CharSequence[] lResult = null;
    
    if( _authors != null )
    {
      int len = _authors.size();
      lResult = new CharSequence[ len ];
      for( int j = 0; j < len; j++  )
      {
        lResult[ j ] = _authors.get( j );
      }
    }
    return lResult;
  }
}
