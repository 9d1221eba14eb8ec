package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Twitter's API server, which can't be reached here. It listens on loopback at the
 * port that the JVM's https.proxyPort setting names, so the app's fixed https://api.twitter.com
 * addresses reach it as their proxy: each CONNECT tunnel is joined to an HTTPS server on loopback
 * that shows the api.twitter.com certificate from the key store that standin.keyStore names
 * (the build makes it with keytool; the tests' trust store holds its certificate). It serves the
 * OAuth 1.0a dance (request token, authorize page redirecting to the callback with a verifier,
 * access token for a matching verifier) and statuses/update.json, which keeps each status posted with an issued access token.
 * Tokens, verifiers and status ids are made fresh for each call; signatures are not checked.
 */
public class TwitterApiStandIn
{
	private static final String TAG = "TwitterApiStandIn";
	private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
	private static final Pattern OAUTH_PARAM = Pattern.compile( "(\\w+)=\"([^\"]*)\"");
	private static TwitterApiStandIn _instance = null;

	private final HttpsServer _server;
	private final ServerSocket _proxy;
	private final SecureRandom _random = new SecureRandom();
	private final AtomicLong _nextStatusId = new AtomicLong( 1000);
	/** request token -> [secret, callback, verifier] */
	private final Map<String, String[]> _requestTokens = new ConcurrentHashMap<String, String[]>();
	/** access token -> secret */
	private final Map<String, String> _accessTokens = new ConcurrentHashMap<String, String>();
	private final List<String> _statuses = Collections.synchronizedList( new ArrayList<String>());

	/** Starts the stand-in once in this JVM, on the port of https.proxyPort. */
	public static synchronized TwitterApiStandIn start() throws IOException, GeneralSecurityException
	{
		if ( _instance == null) {
			_instance = new TwitterApiStandIn( Integer.parseInt( System.getProperty( "https.proxyPort")));
		}
		return _instance;
	}

	private TwitterApiStandIn( int port) throws IOException, GeneralSecurityException
	{
		KeyStore keys = KeyStore.getInstance( "PKCS12");
		try ( InputStream in = new FileInputStream( System.getProperty( "standin.keyStore"))) {
			keys.load( in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init( keys, KEY_STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance( "TLS");
		tls.init( keyManagers.getKeyManagers(), null, null);

		_server = HttpsServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0), 0);
		_server.setHttpsConfigurator( new HttpsConfigurator( tls));
		_server.createContext( "/", this::handle);
		_server.start();

		_proxy = new ServerSocket( port, 50, InetAddress.getLoopbackAddress());
		startDaemon( this::acceptTunnels);
	}

	private static void startDaemon( Runnable work)
	{
		Thread t = new Thread( work, TAG);
		t.setDaemon( true);
		t.start();
	}

	private void acceptTunnels()
	{
		while ( true) {
			try {
				Socket client = _proxy.accept();
				startDaemon( () -> tunnel( client));
			} catch ( IOException ex) {
				return;
			}
		}
	}

	/** Answers a CONNECT request, then copies bytes both ways between the client and the HTTPS server. */
	private void tunnel( Socket client)
	{
		try ( Socket c = client; Socket server = new Socket( InetAddress.getLoopbackAddress(), _server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			if ( !readHead( in).startsWith( "CONNECT ")) {
				out.write( "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes( StandardCharsets.US_ASCII));
				return;
			}
			out.write( "HTTP/1.1 200 Connection established\r\n\r\n".getBytes( StandardCharsets.US_ASCII));
			out.flush();
			startDaemon( () -> pipe( in, server));
			pipe( server.getInputStream(), c);
		} catch ( IOException ex) {
			// the client or the server closed the tunnel
		}
	}

	/** The request line and headers, read byte by byte so that nothing after them is taken. */
	private static String readHead( InputStream in) throws IOException
	{
		StringBuilder head = new StringBuilder();
		int b;
		while ( head.indexOf( "\r\n\r\n") < 0 && ( b = in.read()) != -1) {
			head.append( (char)b);
		}
		return head.toString();
	}

	private static void pipe( InputStream from, Socket to)
	{
		try {
			from.transferTo( to.getOutputStream());
			to.shutdownOutput();
		} catch ( IOException ex) {
			// the other side closed
		}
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
