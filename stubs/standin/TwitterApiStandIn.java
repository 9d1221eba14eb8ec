package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's API server, which can't be reached here. It listens on loopback at the
 * port that the JVM's http.proxyPort setting names, so the app's fixed http://api.twitter.com
 * addresses reach it as their proxy. It serves the OAuth 1.0a dance (request token, authorize
 * page redirecting to the callback with a verifier, access token for a matching verifier) and
 * statuses/update.json, which keeps each status posted with an issued access token.
 * Tokens, verifiers and status ids are made fresh for each call; signatures are not checked.
 */
public class TwitterApiStandIn
{
	private static final String TAG = "TwitterApiStandIn";
	private static final Pattern OAUTH_PARAM = Pattern.compile( "(\\w+)=\"([^\"]*)\"");
	private static TwitterApiStandIn _instance = null;

	private final HttpServer _server;
	private final SecureRandom _random = new SecureRandom();
	private final AtomicLong _nextStatusId = new AtomicLong( 1000);
	/** request token -> [secret, callback, verifier] */
	private final Map<String, String[]> _requestTokens = new ConcurrentHashMap<String, String[]>();
	/** access token -> secret */
	private final Map<String, String> _accessTokens = new ConcurrentHashMap<String, String>();
	private final List<String> _statuses = Collections.synchronizedList( new ArrayList<String>());

	/** Starts the stand-in once in this JVM, on the port of http.proxyPort. */
	public static synchronized TwitterApiStandIn start() throws IOException
	{
		if ( _instance == null) {
			_instance = new TwitterApiStandIn( Integer.parseInt( System.getProperty( "http.proxyPort")));
		}
		return _instance;
	}

	private TwitterApiStandIn( int port) throws IOException
	{
		_server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext( "/", this::handle);
		_server.start();
	}

	/** The texts of the statuses posted so far, oldest first. */
	public List<String> getStatuses()
	{
		return _statuses;
	}

	private void handle( HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> oauth = oauthParams( ex.getRequestHeaders().getFirst( "Authorization"));
		try {
			if ( path.endsWith( "/oauth/request_token")) {
				String token = newToken(), secret = newToken();
				_requestTokens.put( token, new String[] { secret, oauth.get( "oauth_callback"), null});
				reply( ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			} else if ( path.endsWith( "/oauth/authorize")) {
				String token = form( ex.getRequestURI().getRawQuery()).get( "oauth_token");
				String[] pending = ( token == null) ? null : _requestTokens.get( token);
				if ( pending == null) {
					reply( ex, 401, "unknown request token");
					return;
				}
				pending[2] = newToken();
				ex.getResponseHeaders().set( "Location", pending[1] + "?oauth_token=" + token + "&oauth_verifier=" + pending[2]);
				reply( ex, 302, "");
			} else if ( path.endsWith( "/oauth/access_token")) {
				String[] pending = _requestTokens.get( String.valueOf( oauth.get( "oauth_token")));
				if ( pending == null || pending[2] == null || !pending[2].equals( oauth.get( "oauth_verifier"))) {
					reply( ex, 401, "invalid verifier");
					return;
				}
				_requestTokens.remove( oauth.get( "oauth_token"));
				String token = newToken(), secret = newToken();
				_accessTokens.put( token, secret);
				reply( ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=gqwidget");
			} else if ( path.endsWith( "/statuses/update.json")) {
				if ( !_accessTokens.containsKey( String.valueOf( oauth.get( "oauth_token")))) {
					reply( ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
					return;
				}
				String text = form( readBody( ex.getRequestBody())).get( "status");
				_statuses.add( text);
				long id = _nextStatusId.getAndIncrement();
				String createdAt = new SimpleDateFormat( "EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format( new Date());
				ex.getResponseHeaders().set( "Content-Type", "application/json;charset=utf-8");
				reply( ex, 200, "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":" + jsonString( text)
				        + ",\"created_at\":\"" + createdAt + "\",\"source\":\"web\"}");
			} else {
				reply( ex, 404, "not found");
			}
		} finally {
			ex.close();
		}
	}

	private String newToken()
	{
		return String.format( "%016x%016x", _random.nextLong(), _random.nextLong());
	}

	private static Map<String, String> oauthParams( String header)
	{
		Map<String, String> params = new HashMap<String, String>();
		if ( header != null) {
			Matcher m = OAUTH_PARAM.matcher( header);
			while ( m.find()) {
				params.put( m.group( 1), URLDecoder.decode( m.group( 2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static Map<String, String> form( String encoded)
	{
		Map<String, String> params = new HashMap<String, String>();
		if ( encoded != null) {
			for ( String pair : encoded.split( "&")) {
				int eq = pair.indexOf( '=');
				if ( eq > 0) {
					params.put( URLDecoder.decode( pair.substring( 0, eq), StandardCharsets.UTF_8),
					            URLDecoder.decode( pair.substring( eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static String readBody( InputStream in) throws IOException
	{
		return new String( in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String jsonString( String s)
	{
		StringBuilder b = new StringBuilder( "\"");
		for ( char c : s.toCharArray()) {
			if ( c == '"' || c == '\\') {
				b.append( '\\').append( c);
			} else if ( c < 0x20) {
				b.append( String.format( "\\u%04x", (int)c));
			} else {
				b.append( c);
			}
		}
		return b.append( '"').toString();
	}

	private static void reply( HttpExchange ex, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes( StandardCharsets.UTF_8);
		ex.sendResponseHeaders( code, bytes.length == 0 ? -1 : bytes.length);
		try ( OutputStream out = ex.getResponseBody()) {
			out.write( bytes);
		}
	}
}
