/*
 * Value object for one quote: a numeric id, an author and the quote text, which default to 0 and
 * empty strings. Instances are filled through the constructor, the setters (as the database reader
 * does) or fromJSON. isEqual compares only author and text, so two quotes with different ids but
 * the same words count as equal.
 */
package net.jalsaza.gqwidget.objs;

import android.util.Log;

import org.json.JSONObject;

public 
class GQuote
{
  private static final String TAG       = "GoldenThought";
  
  /**
   * Each constant is an index into Langs; for example LANG_PL is 2, which selects "pl".
   */
  public static int LANG_Q  = 0; 
  public static int LANG_EN = 1; 
  public static int LANG_PL = 2;
  
  private static String[] Langs = { "Q", "en", "pl" };
  
  // ==============================================================================
  private int    _id = 0;

  private String _quote  = "";

  private String _author = "";
  
  // ==============================================================================
  public 
  GQuote()
  {
    
  }
  
  // ==============================================================================
  public  
  GQuote( int Id, String A, String Q ) 
  {
    _id     = Id;
    _author = A;
    _quote  = Q;
  }
  
  // ==============================================================================
  public void
  setId( int I )
  {
    _id = I;
  }
  

  // ==============================================================================
  public void
  setQuote( String T )
  {
    _quote = T;
  }

  
  // ==============================================================================
  public void
  setAuthor( String A )
  {
    _author = A;
  }

  
  // ==============================================================================
  public int
  getId()
  {
    return _id;
  }
  

  // ==============================================================================
  public String
  getQuote()
  {
    return _quote;
  }

  
  // ==============================================================================
  public String
  getAuthor()
  {
    return _author;
  }
 

  // ==============================================================================
  public static GQuote
  fromJSON( JSONObject Obj )
  {
    // Returns null only when Obj is null; the id is not read from JSON, so it stays 0.
    GQuote lResult = null;
    
    if( Obj != null )
    {
      lResult = new GQuote();
      try
      {
        // optString falls back to "Unknown" or "None" when a key is missing, so a missing field
        // gives placeholder text rather than an exception.
        lResult.setAuthor( Obj.optString( "A", "Unknown" ) );
        lResult.setQuote(  Obj.optString( "Q", "None" ) );
      }
      catch( Exception E )
      {
        Log.e( TAG, "Exception: " + E.getLocalizedMessage() );
      }
    }
    
    return lResult;
  }

  // ==============================================================================
  public boolean
  isEqual( GQuote Other )
  {
    boolean lResult = false;
    
    if( Other != null )
    {
      // The id is left out of the comparison on purpose of the code as written: only author and
      // quote text decide the result.
      lResult = ( _author.equals( Other._author ) && 
                  _quote.equals ( Other._quote  )    );
    }
    
    return lResult;
  }
  
  // ==============================================================================
  @Override
  public String
  toString()
  {
    // For author "X" and quote "Y" this gives "A:X; Q:Y".
    return String.format( "A:%s; Q:%s", _author, _quote );
  }
}
