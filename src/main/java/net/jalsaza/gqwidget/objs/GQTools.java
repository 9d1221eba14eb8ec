/*
 * Static helpers shared by the widget service and the settings screen: reading assets and copying
 * files through one chunked copy loop, MD5 digests of strings and streams, a refresh path that
 * restarts the service, and logging. updateWidget is how other classes trigger a redraw: it resets
 * every widget's view and starts GQService with the chosen quote id. All four log methods write
 * only when Build.MODEL equals google_sdk, ignoring case, and do nothing otherwise.
 */
package net.jalsaza.gqwidget.objs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class GQTools {
	// expected MD5 of the package name
	private static final byte[] mBytes = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	public static byte[] getBytes() { return mBytes; }
	
	private final static String TAG = "GoldenThoughtsTools";
	
	/**
	 * Returns the asset as text in the platform default charset, or an empty string on I/O errors.
	 * The stream is read to its end with copy() and closed.
	 */
	public static String readAsset(AssetManager assetManager, String assetName) {
		Log.d(TAG, "readAsset(): assetName=[" + assetName + "]");
		String jsontext = "";
        try (InputStream is = assetManager.open(assetName)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            copy(is, content);  // Читаем содержимое
            jsontext =new String( content.toByteArray());
            Log.d(TAG, "JSON Text length = "+jsontext.length());
        } catch (FileNotFoundException e1) {
           Log.d(TAG, "ERROR: File does not exist! "+e1.getLocalizedMessage());
        } catch (IOException e2) {
           Log.d(TAG, "ERROR: IOException! "+e2.getLocalizedMessage());
        }
        return jsontext;
	}

	/**
	 * try-with-resources closes both files even when the copy throws; an existing destination is
	 * truncated.
	 */
	public static void copy(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {
	        copy(in, out);
	    }
	}

	/**
	 * Copies in 1 KB chunks to the end of in; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length read.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	}
	
	/**
	 * A missing source is skipped silently and dst is left untouched; other I/O failures
	 * propagate.
	 */
	public static void copy(String srcFileName, String dstFileName) throws IOException {
	    File src = new File(srcFileName);
	    if (!src.exists()) return;
	    File dst = new File(dstFileName);
        copy(src, dst);
	}

	/**
	 * Formats as [1,2,3]; both null and empty arrays give [].
	 */
	public static String intArrayToString(int[] array) {
		StringBuilder b = new StringBuilder();
		b.append('[');
		if (array != null) {
		  for (int j = 0; j < array.length; j++) {
			b.append(array[j]);
			if (j < array.length - 1) b.append(',');
		  }
		}
		b.append(']');
		return b.toString();
	}

	/**
	 * Resets every widget instance to the bare layout, then starts GQService with the ids and the
	 * quote id: 0 asks for a random quote, a positive id a specific one, a negative id the banner.
	 * The service, not this method, supplies the rendered image.
	 */
	public static void updateWidget(Context context, int QuoteId) {
		AppWidgetManager awm = AppWidgetManager.getInstance(context.getApplicationContext());
		ComponentName gqWidget =  new ComponentName(context, GQWidgetProvider.class);
		int[] awids = awm.getAppWidgetIds(gqWidget);
		if (awm != null && awids != null) {
			GQTools.logDebug(TAG, "updateWidget(): AppWidgetIds=" + GQTools.intArrayToString(awids) + "; quoteId=[" + QuoteId + "]; quote=[" + GQuotes.getQuoteById(QuoteId).getQuote());
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1);
			// generate refresh intent
			Intent intent = new Intent(context.getApplicationContext(), GQService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, awids);
			intent.putExtra(GQService.GOLDEN_QUOTE_ID, QuoteId);
			awm.updateAppWidget(awids, remoteViews);
			context.startService(intent);
		}		
	}

	/**
	 * True only when both arrays are non-null, equally long and equal byte for byte; the loop
	 * stops at the first difference. Two empty arrays compare equal.
	 */
	public static boolean compareByteArrays(byte[] first, byte[] second) {
		boolean result = false;
		if (first != null && second != null && first.length == second.length) {
			result = true;
			for(int j = 0; result && j < first.length; j++)
				result = (first[j] == second[j]);
		}
		return result;
	}
	
	/**
	 * Digests the string's bytes in the platform default charset; returns null if MD5 is
	 * unavailable.
	 */
	public static byte[] md5(String s) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            return m.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * If opening fails, the stream stays null and md5Stream returns an empty string.
	 */
	public static String md5Asset(Context context, String assetName) {
		InputStream assetsStream = null;
	    try {
			assetsStream = context.getAssets().open(assetName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return md5Stream(assetsStream);
	}
	
	/**
	 * Returns an empty string for a missing file or any error.
	 */
	public static String md5File(String srcFileName) {
		try {
		    File src = new File(srcFileName);
		    if (src.exists()) {
		    	InputStream fileStream = new FileInputStream(src); 
		        return md5Stream(fileStream);
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	    return "";
	}
	
	/**
	 * Reads the stream to its end, closes it and returns the 16-byte digest as 32 lowercase hex
	 * characters; null input or any exception gives an empty string, and after an exception the
	 * stream is left open.
	 */
	public static String md5Stream(InputStream in) {
		try {
	       if (in != null) {
		       MessageDigest digest = MessageDigest.getInstance("MD5");
		       byte[] buf = new byte[1024];
		       int len;
		       while ((len = in.read(buf)) > 0) {
		         digest.update(buf, 0, len);
		       }
		       in.close();
	           {
	               byte[] messageDigest = digest.digest();
	               StringBuffer hexString = new StringBuffer();
	               for (int i=0;i<messageDigest.length;i++) {
	            	   // Masking with 0xFF maps negative bytes to 0..255, so -1 prints as ff.
	            	   String p = String.format("%02x", (messageDigest[i] & 0xFF)); 
	            	   hexString.append(p);
	               }
	               GQTools.logDebug(TAG, "md5Stream(): [" + hexString.toString() + "]; length=" + messageDigest.length);
	               return hexString.toString();
	           }
	       }
	    } catch (Exception e) {
	           GQTools.logError(TAG, "Exception " + e.getLocalizedMessage());
	    }
	    return "";
	}

	private static String getTimeString() {
		Date d = new Date();
		// German medium time of day plus milliseconds padded to three digits, e.g. 14:05:09.007.
		String time = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN).format(d);
		time += "." + String.format("%03d", (d.getTime() % 1000));
		return time;
	}

	public static void logDebug(String Tag, String Msg) { 
		if (Build.MODEL.equalsIgnoreCase("google_sdk"))
			Log.d(Tag, "[" + getTimeString() + "]:" + Msg);
	}

	/**
	 * Fmt uses String.format syntax and is formatted only when logging is on.
	 */
	public static void logDebug(String Tag, String Fmt, Object ... args) { 
		if (Build.MODEL.equalsIgnoreCase("google_sdk"))
			Log.d(Tag, "[" + getTimeString() + "]:" + String.format(Fmt, args));
	}

	public static void logError(String Tag, String Msg) { 
		if (Build.MODEL.equalsIgnoreCase("google_sdk"))
			Log.e(Tag, "[" + getTimeString() + "]:" + Msg);
	}

	public static void logError(String Tag, String Fmt, Object ... args) { 
		if (Build.MODEL.equalsIgnoreCase("google_sdk"))
			Log.e(Tag, "[" + getTimeString() + "]:" + String.format(Fmt, args));
	}
}
