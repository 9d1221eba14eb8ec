/*
 * Shows the current quote list and lets the user set one quote on the widget or share it by SMS,
 * email, Facebook or Twitter. onResume rebuilds the adapter from GQuotes each time and scrolls to
 * the widget's current quote. A tap stores the row in _selectedQuote and opens a quick-action bar,
 * and a long press opens a context menu; both lead to setQuote or sendQuote. Twitter keeps its
 * OAuth consumer and provider in static fields, so the request token made before the browser
 * hand-off is still there when the callback URI arrives. That URI comes through onNewIntent or
 * onResume, where getTwitterToken saves the access token and the held quote is posted.
 */
package net.jalsaza.gqwidget.objs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecs.android.facebook.connector.FacebookConnector;
import com.ecs.android.facebook.connector.SessionEvents;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.jalsaza.admob.AdViewFactory;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class GQBrowser3 extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private static final String TAG = "GQBrowser";

	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
    private static final String FACEBOOK_PERMISSION = "publish_stream";

    public static final String TWITTER_PREFERENCES = "TWITTER_PREFERENCES";
    public static final String TWITTER_AUTH_KEY = "TWEETER_AUTH_KEY";
    public static final String TWITTER_AUTH_SECRET_KEY = "TWEETER_AUTH_SECRET_KEY";
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	/**
	 * These ids serve both as context menu item ids and as sendQuote selectors; id 0 is taken by
	 * "Update Widget", so these start at 1.
	 */
	private static final int SEND_VIA_SMS		= 1;
	private static final int SEND_VIA_EMAIL		= 2;
	private static final int SEND_VIA_FACEBOOK	= 3;
	private static final int SEND_VIA_TWITTER	= 4;

	/**
	 * Static list position of the last tapped or long-pressed row; setQuote and getFullQuote use
	 * it as an index into _quotes.
	 */
	private static int _selectedQuote = 0;
	/**
	 * Holds the already truncated tweet text across the browser authorization round-trip; it is
	 * set only on the no-stored-token path, and this class never clears it.
	 */
	private static String _quoteHolder = null;
	
	private SharedPreferences _prefs = null;
	
    private FacebookConnector fbConnector = null;
	private Handler mFacebookHandler = new Handler();

	/**
	 * getTwitterToken must use the same consumer and provider pair that issued the request token,
	 * because the consumer carries that token's secret between the two steps.
	 */
	private static CommonsHttpOAuthConsumer httpOauthConsumer = null;
    private static OAuthProvider httpOauthProvider = null;
    /**
     * Passed as the OAuth callback; getTwitterToken ignores any intent data that does not start
     * with this string.
     */
    private final String TWITTER_CALLBACK_URL = "gqwidgetapp://gqbrowser";
		
	private ListView _listView = null;
	private TextView _textView = null;
	
	private AdView _admob = null;
	
	private ArrayList<GQuote> _quotes = null;
	private GQArrayAdapter _adapter = null;
	
	private QuickAction mQuickAction = null;

	/**
	 * Set to true in onResume and cleared on the next window focus gain; nothing else in this
	 * class reads it.
	 */
	private boolean firstTimeGetFocus = false;

	public void onCreate(Bundle icicle) 
	{
		GQTools.logDebug(TAG, "onCreate(): Starting...");
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.browser);
		
		_prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
		_textView = (TextView)findViewById( R.id.emptyElement);
		_textView.setText( "There are no quotes matching your selection criteria...");

		_listView = (ListView)findViewById( R.id.lvQuotes);
		
		_listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
		_listView.setFadingEdgeLength(5);
		_listView.setDividerHeight(5);
		// The empty view replaces the list whenever the adapter has no rows, for example when the
		// filters match no quotes.
		_listView.setEmptyView( _textView);
		_listView.setLongClickable( true);
		_listView.setOnItemClickListener( this);
		_listView.setOnItemLongClickListener( this);
		// Together with onItemLongClick returning false, this makes a long press open the menu
		// built in onCreateContextMenu.
		registerForContextMenu( _listView);

		setupFacebook();
		
		setupQuickActions();
	}
	
	/**
	 * Runs when the Twitter callback URI is delivered to an activity instance that already exists.
	 */
	protected void onNewIntent (Intent intent)
	{
		GQTools.logDebug( TAG, "onNewIntent(): Starting...");
		super.onNewIntent( intent);
		
		// Read on the UI thread before starting the worker, so the thread only works with this
		// immutable Uri.
		final Uri uri = intent.getData();
		
		// The token exchange is network work, so it runs off the UI thread
		new Thread() { public void run() {
		// getTwitterToken returns false for a null URI or one that does not start with the
		// callback, so ordinary intents post nothing.
		if ( getTwitterToken( uri) && _quoteHolder != null) {
			GQTools.logDebug( TAG, "onNewIntent(): _quoteHolder=[" + _quoteHolder + "]");
			postTwitterMessage(_quoteHolder);
		}
		}}.start();
	}
	
	
	protected void onResume()
	{
		super.onResume();

		GQTools.logDebug( TAG, "onResume(): ..." + getPackageName());

		// Ads are shown only when the package name digest matches the expected one
		byte [] sig = GQTools.md5(getPackageName());

		if ( GQTools.compareByteArrays(sig, GQTools.getBytes())) {
			createAdsView();
		}

		// getIntent still returns the launching intent, because onNewIntent never calls setIntent.
		// This path therefore covers an instance that the callback URI itself created.
		final Uri uri = getIntent().getData();
		
		new Thread() { public void run() {
		if ( getTwitterToken( uri) && _quoteHolder != null) {
			GQTools.logDebug( TAG, "onResume(): _quoteHolder=[" + _quoteHolder + "]");
			postTwitterMessage(_quoteHolder);
		}
		}}.start();
		
		Intent intent = getIntent();
		GQTools.logDebug( TAG, "onResume(): intent.flags=[" + intent.hasExtra("net.jalsaza.gqwidget.WIDGET_CLICKED") + "]");
		
		if ( GQSettings.isChanged()) {
			GQTools.logDebug( TAG, "Content has changed...");
		}
		
		// Reloading on every resume lets changes made in GQSettings show up when the user comes
		// back.
		_quotes = GQuotes.getQuotes( this);
		_adapter = new GQArrayAdapter( this, _quotes);
		// Maps the widget's current quote id to its position in the freshly loaded list, so the
		// list opens scrolled to it.
		int idx = GQuotes.getQuoteIndexById( GQuotes.getCurrentQuote().getId());
		_listView.setAdapter( _adapter);
		_listView.setSelection( idx);

		firstTimeGetFocus = true;
	}
	
	
	protected void onPause()
	{
		GQTools.logDebug( TAG, "onPause(): Starting...");
		destroyAdsView();
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Used directly as an index into _quotes, which is valid because the adapter was built
		// from that same list.
		_selectedQuote = position;
		GQTools.logDebug( TAG, "onItemClick(): position=" + position + "; id=" + id + "; selectedThought=[" + _quotes.get( _selectedQuote).getQuote() + "]");
		
		mQuickAction.show( view);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		GQTools.logDebug( TAG, "onItemLongClick(): position=" + position + "; id=" + id);

		// Returning false leaves the event unconsumed, so the registered context menu still opens.
		return false;
	}

    
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo)
	{
		int id = v.getId();
		
		if ( id == R.id.lvQuotes) {
			AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Records the long-pressed row before the menu appears; onContextItemSelected then
			// acts on this position.
			_selectedQuote = mInfo.position;
			
			menu.setHeaderTitle("Menu");
			
			menu.add(0, 0, 0, "Update Widget");
			menu.add(0, SEND_VIA_SMS, 1, "Send via SMS");
			menu.add(0, SEND_VIA_EMAIL, 2, "Send via Email");
			menu.add(0, SEND_VIA_FACEBOOK, 3, "Post on Facebook");
			menu.add(0, SEND_VIA_TWITTER, 4, "Post on Twitter");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		GQTools.logDebug( TAG, "onContextItemSelected(): item.id=" + id);
		
		// Id 0 is "Update Widget"; every other id equals a SEND_VIA_* constant and goes to
		// sendQuote unchanged.
		if ( id == 0) {
			setQuote();
		} else {
			sendQuote( id);
		}
		
		return true;
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		GQTools.logDebug( TAG, "onWindowFocusChanged(): ...");

		if ( hasFocus) {
			if ( firstTimeGetFocus) {
				firstTimeGetFocus = false;
			}
		}
	}
	
	/**
	 * Builds the ad only while _admob is null, so repeated resumes never add a second view;
	 * destroyAdsView in onPause resets it.
	 */
	public void createAdsView() 
	{
		LinearLayout llBrowserAds = (LinearLayout) findViewById( R.id.llBrowserAds);

		if ( _admob == null) {
			GQTools.logDebug( TAG, "createAdsView(): Start...");
			
			_admob = AdViewFactory.buildView( this, AD_UNIT_ID);

			llBrowserAds.addView( _admob);
			_admob.loadAd( AdViewFactory.createAdRequest());

			GQTools.logDebug( TAG, "createAdsView(): Done!");
		}
	}
	
	
	public void destroyAdsView() 
	{
		if ( _admob != null) {
			GQTools.logDebug( TAG, "destroyAdsView(): Start...");
			ViewGroup parentView = (ViewGroup) _admob.getParent();

			try {
				// The ad is paused before it is detached from its parent and destroyed.
				_admob.pause();
			} catch (Exception e) {
				GQTools.logError( TAG, "destroyAdsView(): Exception1 - " + e.getLocalizedMessage());
				e.printStackTrace();
			}

			parentView.removeView( _admob);

			// _admob is set back to null only after destroy returns, which is what lets the next
			// createAdsView build a fresh view.
			try {
				_admob.destroy();
				_admob = null;
			} catch (Exception e) {
				GQTools.logError( TAG, "destroyAdsView(): Exception2 - " + e.getLocalizedMessage());
				e.printStackTrace();
			}

			GQTools.logDebug( TAG, "destroyAdsView(): Done!");
		}
	}
	
	private void setupQuickActions() 
	{
		Resources res = getResources();
		
		ActionItem itemSet = new ActionItem();
        itemSet.setTitle( "Set");
        itemSet.setIcon( res.getDrawable( R.drawable.ic_menu_ok1));
        
        ActionItem itemSMS = new ActionItem();
        itemSMS.setTitle( "SMS");
        itemSMS.setIcon( res.getDrawable( R.drawable.ic_menu_sms1));
        
        ActionItem itemEmail = new ActionItem();
        itemEmail.setTitle( "eMail");
        itemEmail.setIcon( res.getDrawable( R.drawable.ic_menu_email1));
        
        ActionItem itemFacebook = new ActionItem();
        itemFacebook.setTitle( "Facebook");
        itemFacebook.setIcon( res.getDrawable( R.drawable.ic_menu_facebook1));
        
        ActionItem itemTwitter = new ActionItem();
        itemTwitter.setTitle( "Twitter");
        itemTwitter.setIcon( res.getDrawable( R.drawable.ic_menu_twitter1));

        // The order of addActionItem calls fixes pos in the listener: 0 Set, 1 SMS, 2 eMail, 3
        // Facebook, 4 Twitter.
        mQuickAction = new QuickAction( this);

        mQuickAction.addActionItem( itemSet);
        mQuickAction.addActionItem(itemSMS);
        mQuickAction.addActionItem(itemEmail);
        mQuickAction.addActionItem(itemFacebook);
        mQuickAction.addActionItem(itemTwitter);

        //setup the action item click listener
        mQuickAction.setOnActionItemClickListener( new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick( int pos) {
                if (pos == 0) {
                	setQuote();
                } else if (pos == 1) {
                    Toast.makeText( GQBrowser3.this, "SMS selected", Toast.LENGTH_SHORT).show();
                    sendQuote( SEND_VIA_SMS);
                } else if (pos == 2) {
                    Toast.makeText( GQBrowser3.this, "eMail selected",	Toast.LENGTH_SHORT).show();
                    sendQuote( SEND_VIA_EMAIL);
                } else if (pos == 3) {
                   Toast.makeText( GQBrowser3.this, "Facebook selected", Toast.LENGTH_SHORT).show();
                   sendQuote( SEND_VIA_FACEBOOK);
                } else if (pos == 4) {
                   Toast.makeText( GQBrowser3.this, "Twitter selected", Toast.LENGTH_SHORT).show();
                   sendQuote( SEND_VIA_TWITTER);
                }
            }
        });
	}
	
	private void setupFacebook()
	{
		fbConnector = new FacebookConnector( FACEBOOK_APPID, this, getApplicationContext(), new String[] {FACEBOOK_PERMISSION});
	}
	
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) 
    {
       super.onActivityResult( requestCode, resultCode, data);
       // Forwards every activity result to the Facebook SDK, which completes the login that
       // fbConnector.login() starts in postFacebookMessage.
       fbConnector.getFacebook().authorizeCallback( requestCode, resultCode, data);
    }
    
	@Override
	public boolean onCreateOptionsMenu( Menu menu)
	{
		super.onCreateOptionsMenu( menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item)
	{
		boolean lResult = false;

		if (item.getItemId() == R.id.settings) {
			startActivity( new Intent( this, GQSettings.class));

			lResult = true;
		}

		return lResult;
	}	
	
	
	/**
	 * Applies the author and keyword filters from default preferences; the keys are string
	 * resources. A filter changes only when both its switch key and value key exist and the switch
	 * is true; otherwise the current GQuotes filter is kept.
	 */
	private void loadPreferences()
	{
		String aKey = getResources().getString( R.string.useAuthorFilter),
			   aValue = getResources().getString( R.string.authorFilterValue),
			   kKey = getResources().getString( R.string.useKeywordFilter),
			   kValue = getResources().getString( R.string.keywordFilterValue);

		if ( _prefs.contains( aKey) && _prefs.contains( aValue)) {
			if ( _prefs.getBoolean( aKey, false) == true) {
				String authorFilter = _prefs.getString( aValue, null);
				if ( authorFilter != GQuotes.getAuthorFilter()) {
					GQuotes.setAuthorFilter( authorFilter);
				}					
			}
		}

		if ( _prefs.contains( kKey) && _prefs.contains( kValue)) {
			if ( _prefs.getBoolean( kKey, false) == true) {
				String keywordFilter = _prefs.getString( kValue, null);
				if ( keywordFilter != GQuotes.getKeywordFilter()) {
					GQuotes.setKeywordFilter( keywordFilter);
				}					
			}
		}
	}
	
	private void setQuote()
	{
		// Sends the selected quote's id to the widget and closes the browser.
		int id = _quotes.get( _selectedQuote).getId();
		
		GQTools.updateWidget( this, id);
		
		finish();
	}
	
	private String getFullQuote()
	{
		// For example, quote "Be kind" by "Anon" gives "...Be kind..." in double quotes, followed
		// by " -- Anon".
		return String.format( "\"...%s...\" -- %s", _quotes.get(_selectedQuote).getQuote(), _quotes.get(_selectedQuote).getAuthor());		
	}
	
	/**
	 * A sendVia value that matches none of the SEND_VIA_* constants does nothing.
	 */
	private void sendQuote( int sendVia)
	{
		String quote = getFullQuote();
		
		if ( sendVia == SEND_VIA_SMS) {
			Intent intent = new Intent( android.content.Intent.ACTION_VIEW);
			intent.putExtra( "sms_body", quote); 
			// Setting the MIME type targets the messaging app, which reads the prefilled text from
			// the "sms_body" extra.
			intent.setType( "vnd.android-dir/mms-sms");
			startActivity( intent);
		} else if ( sendVia == SEND_VIA_EMAIL) {
			Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
			emailIntent.setType( "text/plain");
			emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, "Quote of the day");
			emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, quote);
			startActivity( Intent.createChooser( emailIntent, "Send mail..."));
		} else if ( sendVia == SEND_VIA_FACEBOOK) {
			postFacebookMessage( quote);
		} else if ( sendVia == SEND_VIA_TWITTER) {
			postTwitterMessage( quote);
		}
	}
	
    public void postFacebookMessage( final String msg)
    {
	    // With a valid session the post goes out at once. Otherwise a listener is registered
	    // before login, so the post happens only after authentication succeeds. A failed login is
	    // ignored, and this code never removes the listener.
	    if ( fbConnector.getFacebook().isSessionValid()) {
	       postMessageInThread( msg);
	    } else {
	       SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
	             public void onAuthSucceed() {
	                postMessageInThread( msg);
	             }

	             public void onAuthFail( String error) {
	             }
	       };
	         
	       SessionEvents.addAuthListener( listener);
	       fbConnector.login();
	    }
    }

    /**
     * Runs the wall post on a worker thread and sends the success toast back through
     * mFacebookHandler. That handler was created while the activity was constructed on the UI
     * thread, so the toast is shown there.
     */
    private void postMessageInThread( final String text)
    {
       Thread t = new Thread() 
       {
          public void run() 
          {
             try {
				fbConnector.postMessageOnWall( text);
				
				mFacebookHandler.post( mUpdateFacebookNotification);
             } catch (Exception ex) {
                Log.e( TAG, "Error sending msg", ex);
             }
          }
       };

       t.start();
    }

    /**
     * Posted through mFacebookHandler after a successful wall post, so the toast is shown on the
     * UI thread.
     */
    private final Runnable mUpdateFacebookNotification = new Runnable() 
    {
       public void run() {
          Toast.makeText( getBaseContext(), "Facebook updated !", Toast.LENGTH_LONG).show();
       }
    };

	public void postTwitterMessage( String msg) 
	{
       // Keeps at most 140 characters; for example, a 150-character string is cut to its first 140
       // characters and the rest is dropped.
       if ( msg.length() > 140) {
    	   msg = msg.substring( 0, 140);
       }
       final String text = msg;

       // Network calls run off the UI thread; toasts go back to it
       new Thread() { public void run() {
       try {
    	   
    	   // Created lazily, only when both fields are still null, and then reused by later posts
    	   // and by getTwitterToken.
    	   if ( httpOauthConsumer == null && httpOauthProvider == null) {
	           httpOauthConsumer = new CommonsHttpOAuthConsumer( TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
	           httpOauthProvider = new DefaultOAuthProvider( "https://api.twitter.com/oauth/request_token", 
	       		                                             "https://api.twitter.com/oauth/access_token", 
	       		                                             "https://api.twitter.com/oauth/authorize");
    	   }

	       SharedPreferences prefs = getSharedPreferences( TWITTER_PREFERENCES, Context.MODE_PRIVATE);
	       // A saved access token lets the message post straight away; without one, the code
	       // starts the browser authorization flow.
	       if ( prefs.contains( TWITTER_AUTH_KEY) && prefs.contains( TWITTER_AUTH_SECRET_KEY)) {
		       GQTools.logDebug( TAG, "postTwitter(): Found stored token");
	    	   
		       AccessToken a = new AccessToken(prefs.getString( TWITTER_AUTH_KEY, null),
		    		                           prefs.getString( TWITTER_AUTH_SECRET_KEY, null));//access key and secret
	
		       Twitter twitter = new TwitterFactory().getInstance();
		       twitter.setOAuthConsumer( TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		       twitter.setOAuthAccessToken( a);
		       twitter.updateStatus( text);
		
		       GQTools.logDebug( TAG, "postTwitter(): message posted...");

		       runOnUiThread( new Runnable() { public void run() {
		       Toast.makeText( getBaseContext(), "Twitter updated !", Toast.LENGTH_LONG).show();
		       }});
	       } else {
	    	   GQTools.logDebug( TAG, "postTwitter(): token not found, running authentication...");
	    	   // The text is stored before the browser opens so that the callback path can post it
	    	   // once the token arrives.
	    	   _quoteHolder = text;
	           // Stores the request token inside httpOauthConsumer and returns the authorization
	           // URL the browser should open.
	           String authUrl = httpOauthProvider.retrieveRequestToken( httpOauthConsumer, TWITTER_CALLBACK_URL);
	       	   
	           final Uri authUri = Uri.parse( authUrl);
	           runOnUiThread( new Runnable() { public void run() {
	           Toast.makeText( GQBrowser3.this, "Please authorize this app!", Toast.LENGTH_LONG).show();
	           GQBrowser3.this.startActivity( new Intent(Intent.ACTION_VIEW, authUri));
	           }});
	       }
         } catch ( Exception ex) {
        	 GQTools.logDebug( TAG, "postTwitterMessage(): Exception " + ex.getLocalizedMessage());
        	 ex.printStackTrace();
         }
       }}.start();

	}

	/**
	 * Does network work, so its callers run it on worker threads. It reads oauth_verifier from the
	 * callback, exchanges it for an access token and saves the token and secret. It returns true
	 * only if every step succeeds. If the static provider is null, for example after the process
	 * restarted, the resulting exception is caught and the method returns false.
	 */
	private boolean getTwitterToken( Uri uri)
	{
		boolean lResult = false;
		
		if ( uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			String verifier = uri.getQueryParameter( "oauth_verifier");
			GQTools.logDebug( TAG, "getTwitterToken(): verifier=[" + verifier + "]");

			try {
				GQTools.logDebug( TAG, "getTwitterToken(): Retrieving token...");

				// this will populate token and token_secret in consumer
				httpOauthProvider.retrieveAccessToken( httpOauthConsumer, verifier);
			
				GQTools.logDebug( TAG, "getTwitterToken(): Token received");

				SharedPreferences prefs = this.getSharedPreferences( TWITTER_PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString( TWITTER_AUTH_KEY, httpOauthConsumer.getToken());
				edit.putString( TWITTER_AUTH_SECRET_KEY, httpOauthConsumer.getTokenSecret());
				// commit writes synchronously, so the postTwitterMessage call that follows finds
				// both keys and takes the stored-token branch.
				edit.commit();

				lResult = true;
			
			} catch ( Exception ex) {
				GQTools.logDebug( TAG, "getTwitterToken(): Exception " + ex.getLocalizedMessage());
			}
		}

		return lResult;
	} 

}
