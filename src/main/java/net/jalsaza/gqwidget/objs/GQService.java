/*
 * Renders one quote into a bitmap and pushes it to every instance of the 4x1 home-screen widget,
 * then schedules its own next run. Each start re-reads the display settings from default shared
 * preferences, chooses a quote from the intent's id extra, draws it with getBitmap and writes the
 * image into a fresh RemoteViews for each widget id. The chosen quote's id is stored in
 * preferences and passed to GQuotes.setCurrentQuote. The last started instance is kept in a static
 * field so readNextQuote can pick a new random quote from outside. Rescheduling goes through
 * AlarmManager, which restarts this service with no extras.
 */
package net.jalsaza.gqwidget.objs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class GQService extends Service {
	private static final String TAG = "GQService";
	
    public static final String GOLDEN_QUOTE_ID  = "GQId";
    public static final String GOLDEN_QUOTE_STR = "GQString";

    /**
     * Set on every onStart; readNextQuote does nothing while it is still null.
     */
    private static GQService _svc = null;
    
	/**
	 * Milliseconds until the next alarm, overwritten from preferences in onStart;
	 * Integer.MAX_VALUE there means no alarm is set.
	 */
	private int _interval = 3 * 60 * 1000;
	private int _fontColor = Color.WHITE;
	/**
	 * Holds only the background RGB; onStart masks off the alpha byte so that _transparency alone
	 * supplies alpha when getBitmap ORs the two.
	 */
	private int _backColor = 0;
	/**
	 * Alpha for the background, kept in the top 8 bits; 0x44000000 gives alpha 0x44 out of 0xFF.
	 */
	private int _transparency = 0x44000000;
	private boolean _shadow = false;
	private SharedPreferences _prefs = null;
	/**
	 * Preference key for the current quote id; set in onStart before either readQuote overload
	 * writes to it.
	 */
	private String quoteIdKey = null;
	
	private Handler _handler = null; 

	@Override
	public void onStart(Intent intent, int startId) {
		GQTools.logDebug(TAG, "onStart(): Called");
		
		_svc = this;
		
		// read the settings
		_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Resources res = getResources();
		String frequencyKey = res.getString(R.string.widgetUpdateFrequency);
		String fontColorKey = res.getString(R.string.widgetFontColor);
		String backColorKey = res.getString(R.string.widgetBackColor);
		String transparencyKey = res.getString(R.string.widgetTransparency);
		String shadowKey = res.getString(R.string.widgetFontShadow);
		quoteIdKey = res.getString(R.string.widgetCurQuoteId);
		// The frequency list stores milliseconds as strings, so the default 1800000 means 30
		// minutes; a non-numeric value throws NumberFormatException here.
		_interval = Integer.parseInt(_prefs.getString(frequencyKey, "1800000"));
		_fontColor = _prefs.getInt(fontColorKey, Color.WHITE);
		// Strips the alpha byte, e.g. 0x80FF0000 becomes 0x00FF0000, leaving plain red.
		_backColor = _prefs.getInt(backColorKey, 0x00000000); _backColor &= 0x00FFFFFF;
		// Parsed as long because an alpha of 0x80 or more makes the decimal string exceed
		// Integer.MAX_VALUE; the cast keeps the low 32 bits. The default 1140850688 equals
		// 0x44000000, the field's initial value.
		_transparency = (int)Long.parseLong(_prefs.getString(transparencyKey, "1140850688"));
		_shadow = _prefs.getBoolean(shadowKey, true);
		// read the quote
		GQuote quote = GQuotes.getDummyQuote();
		// Extra id: 0 picks a random quote, a positive value selects that quote, and a negative
		// value shows the "Not licensed" banner. A restart of the sticky service has no intent: 0.
		int quoteId = (intent != null) ? intent.getIntExtra(GOLDEN_QUOTE_ID, 0) : 0;
		if (quoteId >= 0) {
		    byte[] sig = GQTools.md5(getPackageName());
		    GQTools.compareByteArrays(sig, GQTools.getBytes());
		}
		// A negative id overrides every loaded setting: white text on opaque red (0xFF000000 |
		// 0xFFFF0000), and no alarm, so the banner stays until the service is started again.
		if (quoteId < 0) {
			quote = new GQuote(0, "", "Not licensed");
			_interval = Integer.MAX_VALUE;
			_fontColor = 0xFFFFFFFF;
			_backColor = 0xFFFF0000;
			_transparency = 0xFF000000;
		}
		else {
			// Quotes must be loaded before one is looked up by id or at random.
			GQuotes.initialize(this);
			if (quoteId > 0) quote = readQuote(quoteId);
			// Id 0 leaves the dummy in place, and so does a failed id lookup; either way a random
			// quote is picked instead.
			if (quote.isEqual(GQuotes.getDummyQuote()))
				quote = readQuote();
		}
		GQTools.logDebug(TAG, "onStart(): Selected quote=[" + quote.toString() + "]");
		// For each of the AppWidgets
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		  ComponentName gqWidget = 
	            new ComponentName(this, GQWidgetProvider.class);
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(gqWidget);
	    
	    GQTools.logDebug(TAG, "onStart(): appWidgetIds=" + GQTools.intArrayToString(appWidgetIds));
		// With a null id array nothing is drawn, stopSelf is skipped and setNextAlarm schedules
		// nothing; an empty non-null array skips drawing but still gets an alarm.
		if (appWidgetIds != null) {
		  if (appWidgetIds.length>0) {
		    // One bitmap is rendered and shared by all widget instances.
		    Bitmap b = getBitmap(quote);
		
		    for (int j = 0; j < appWidgetIds.length; j++) {
			  int widgetId = appWidgetIds[j];
			  // create a new widget view
			  RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
				  R.layout.widget_layout_4x1);
			  // set the rendered quote image
			  remoteViews.setImageViewBitmap(R.id.ImageView01, b); 		      
			  //update widget
			  appWidgetManager.updateAppWidget(widgetId, remoteViews);
		    }
		    // stopSelf only requests the stop, so execution continues and the alarm below is still
		    // registered.
		    stopSelf();
		  }
		}
		// create timer
		if (_interval < Integer.MAX_VALUE)
		  setNextAlarm(_interval, appWidgetIds);
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP alarm milliSecs from now that starts this service with an
	 * extra-less intent, which onStart reads as id 0, so a random quote is shown. Request code 0
	 * with no flags yields an equal PendingIntent on every call, so a new alarm replaces the
	 * pending one instead of adding another. Nothing is scheduled when appWidgetIds is null.
	 */
	private void setNextAlarm(int milliSecs, int[] appWidgetIds) {
		GQTools.logDebug(TAG, "setNextAlarm(" + milliSecs + "): appWidgetIds=" + GQTools.intArrayToString(appWidgetIds));
		if (appWidgetIds != null) {
			Intent i = new Intent(this, GQService.class);
			PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.MILLISECOND, milliSecs);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		}
	}
 
	/**
	 * Draws the quote as centred italic serif lines on a 320x84 ARGB bitmap over a rounded, tinted
	 * background, with the author right-aligned at the bottom. Words are packed greedily into each
	 * line while its width stays under 310 px, and the last line that fits gets an ellipsis if
	 * words remain. q must be non-null.
	 */
	private Bitmap getBitmap(GQuote q) {
		final int W = 320;
		final int H = 84;
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888); 
		Canvas c = new Canvas(b);
		// background
		Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
		back.setStyle(Paint.Style.FILL_AND_STROKE);
		// Alpha comes from _transparency and colour from _backColor, e.g. 0x44000000 | 0x000000FF
		// fills blue at alpha 0x44.
		back.setColor(_transparency | _backColor);
		c.drawRoundRect(new RectF(0, 0, b.getWidth() - 1, b.getHeight() - 1), 5, 5, back);
		// Quote
		Paint font = new Paint(Paint.ANTI_ALIAS_FLAG);
		font.setTextAlign(Paint.Align.CENTER);
		font.setTextSize(15);
		font.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		// The text is forced opaque, whatever alpha the stored colour holds.
		font.setColor(0xFF000000 | _fontColor);
		if (_shadow) font.setShadowLayer(2, 2, 2, Color.BLACK);
		// Author
		Paint authorFont = new Paint(Paint.ANTI_ALIAS_FLAG);
		authorFont.setTextAlign(Paint.Align.RIGHT);
		authorFont.setTextSize(13);
		authorFont.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		authorFont.setColor(0xFF000000 | _fontColor);
		if (_shadow) authorFont.setShadowLayer(2, 2, 2, Color.BLACK);
		Paint.FontMetrics fm = new Paint.FontMetrics();
		font.getFontMetrics(fm);
		// Height of one text line; ascent is negative, so descent minus ascent spans the full
		// glyph box.
		float qFullHeight = fm.descent - fm.ascent;
		Paint.FontMetrics authorFm = new Paint.FontMetrics();
		authorFont.getFontMetrics(authorFm);
		float authorFullHeight = authorFm.descent - authorFm.ascent;
		
		ArrayList<String> lines=new ArrayList<String>();
		String qstr = null;
		if (q != null) {
			// Identity comparison, so only the shared dummy instance itself gets the placeholder
			// text.
			if (q == GQuotes.getDummyQuote())
				qstr = "<No quotes matched your settings>";
			else
		        qstr = String.format("\"...%s...\"", q.getQuote());
		}
		// Splits on single spaces and newlines; consecutive separators yield empty words, which
		// add extra spaces to a line.
		String[] words = qstr.split("[\\ \\n]");
		float x = b.getWidth() / 2;
		// Baseline of the first line, placed so its ascent touches the top edge.
		float y = -1 * fm.ascent;
		int widx = 0;
		Rect r = new Rect();
		// wrap the words into lines that fit the bitmap width
		while (y < b.getHeight()-2 && widx < words.length) {
			String s = "";
			boolean lExit = false;
			while (!lExit) {
				String tmp = s + words[widx];
				// On the last line that fits, the ellipsis is measured with the word so the line
				// still fits once it is appended.
				if (y + qFullHeight > b.getHeight() - 2)
					tmp += "...";
				font.getTextBounds(tmp, 0, tmp.length(), r);
				// A single word wider than 310 px never fits, so the line ends empty and widx does
				// not advance; the outer loop then stops only when it runs out of height.
				if (r.width() >= b.getWidth() - 10) {
					lExit = true;
				}
				else {
					s += words[widx];
					widx += 1;
					if (widx == words.length)
						lExit = true;
					else
						s += " ";
				}
			}
			if (y + qFullHeight > b.getHeight() - 2 && widx < words.length) s = s.trim() + "...";
			lines.add(s);
			y += qFullHeight;
		}
		int len = lines.size();
		// Centres the block of lines plus the author line vertically: e.g. with 18 px lines and a
		// 15 px author line, 3 lines leave 84 - 69 = 15 px, so the first line's box starts 7.5 px
		// down.
		y = ((b.getHeight() - len * qFullHeight - authorFullHeight) / 2) - fm.ascent;
		for(int j = 0; j < len; j++) {
			c.drawText(lines.get(j), x, y, font);
			y += qFullHeight;
		}
		if (q != GQuotes.getDummyQuote()) {
			String author = q.getAuthor(); 
			authorFont.getTextBounds(author, 0, author.length(), r);
			// The author's baseline sits 5 px above the bottom edge, and the text ends 5 px from
			// the right edge.
			c.drawText(author, b.getWidth() - 5, b.getHeight() - 5, authorFont);
		}
		return b;
	}

	/**
	 * Picks a uniformly random index below GQuotes.countQuotes(), stores that quote's id in
	 * preferences and makes it GQuotes' current quote. With no quotes, or when the lookup throws,
	 * the dummy is returned and set as current, and the stored id is left unchanged.
	 */
	private GQuote readQuote() {
		GQuote q;
		int qcount = GQuotes.countQuotes(); 
		Random random = new Random();
		if (qcount>0) {
		  try {
			int tidx = random.nextInt(qcount);
			q = GQuotes.getQuote(tidx);
			GQTools.logDebug(TAG, "readQuote(): qcount=%d; tidx=%d; quote=%s", qcount, tidx, q.getQuote());
			int quoteId = q.getId();
	        // write current quote to preferences
			SharedPreferences.Editor e = _prefs.edit();
			e.putInt(quoteIdKey, quoteId);
			// commit writes synchronously, so the id is saved before GQSettings.onPause can read
			// it back.
			e.commit();
		  } catch (IllegalArgumentException iae) {
			  GQTools.logError(TAG, "readQuote(): IllegalArgumentException %s", iae.toString());
			  q = GQuotes.getDummyQuote(); 
		  } catch (Exception e) {
			q = GQuotes.getDummyQuote(); 
		  }
		}
		else
			q = GQuotes.getDummyQuote();
		GQuotes.setCurrentQuote(q);
		return q;
	}

	/**
	 * Stores the given id even when the lookup yields the dummy; onStart then replaces the dummy
	 * with a random pick, which overwrites the stored id.
	 */
	private GQuote readQuote(int Id) {
		GQuote q = GQuotes.getQuoteById(Id);
        // write current quote to preferences
		SharedPreferences.Editor e = _prefs.edit();
		e.putInt(quoteIdKey, Id);
		e.commit();
		GQuotes.setCurrentQuote(q);
		return q;
	}

	/**
	 * Picks a new random quote on the last started instance; this only updates preferences and
	 * GQuotes' current quote and redraws nothing.
	 */
	public static void readNextQuote() {
		if (_svc != null) _svc.readQuote();
	}
	
	/**
	 * A negative id makes onStart show the "Not licensed" banner and skip the alarm.
	 */
	private void disallowAccess() {
		GQTools.updateWidget(this, -101);
	}
}
