/*
 * Supplies the quotes database by copying a prebuilt quotes.db from the app assets into the app's
 * databases directory and opening that file by its path. Both constructors compute DBPATH and then
 * call createDatabase. createDatabase copies the asset when the file is missing or its MD5 differs
 * from the asset's, so a changed asset replaces the copy on the device. open returns a read-write
 * handle that close later releases; onCreate and onUpgrade do nothing, so the schema is whatever
 * the copied file holds.
 */
package net.jalsaza.gqwidget.objs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GQDBHelper extends SQLiteOpenHelper 
{
	private static final String TAG = "GQDBHelper";
	/**
	 * Static, set by makeDBPath in each constructor, and read by open, copyDatabase and
	 * databaseExists, so a constructor must run first.
	 */
	private static String DBPATH = null;
	private static String DBNAME = "quotes.db";
	private static String GZNAME = "quotes.gz";
	private static final int DBVERSION = 1;
	
	private Context _context = null;
	private SQLiteDatabase _db = null;
	
	/**
	 * The given name is passed to the superclass, but open and copyDatabase still use the file
	 * named by DBNAME.
	 */
	public GQDBHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super( context, name, factory, version);
		
		_context = context;
		
		makeDBPath();
		createDatabase();
	}
	
	public GQDBHelper( Context context)
	{
		super( context, DBNAME, null, DBVERSION);
		
		_context = context;

		makeDBPath();
		createDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
	
    public SQLiteDatabase open()
    {
    	String path = DBPATH + DBNAME;
    	
		try {
			// On failure the exception is logged and the previous _db is returned, which is null
			// on the first call.
			_db = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception ex) {
			Log.e( TAG, "Exception: " + ex.getLocalizedMessage());
		}
    	
    	return _db;
    }
    
	@Override
	public synchronized void close() {
		if ( _db != null) {
			_db.close();
		}
		
		super.close();
	}

	public void createDatabase()
	{		
		try {
			boolean dbExists = databaseExists();

			if ( !dbExists) {//Database doesn't exist:
				
				// Opening through the helper creates the databases directory and an empty file, so
				// the FileOutputStream in copyDatabase has somewhere to write; the copy then
				// overwrites that file.
				SQLiteDatabase db = this.getReadableDatabase();
				db.close();
				
				copyDatabase();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void copyDatabase()
	{
		try {
			GQTools.logDebug( TAG, "copyDatabase(): Start copying...");

			InputStream assets = _context.getAssets().open( DBNAME);
			
			OutputStream output = new FileOutputStream( DBPATH + DBNAME);

			//Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
		
			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ( (length = assets.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			output.flush();
			
			//Close the streams
			output.close();
			assets.close();

			GQTools.logDebug( TAG, "copyDatabase(): New database created...");
			
		} catch (IOException e) {
			GQTools.logError( TAG, "Could not create new database: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	private boolean databaseExists() 
	{
		boolean lResult = false;
		File db = new File( DBPATH + DBNAME);

		if ( db.exists())
		{
			// Comparing the two digests means a stale or partly copied file counts as missing and
			// is copied again.
			String amd5 = GQTools.md5Asset( _context, DBNAME),
			       fmd5 = GQTools.md5File( DBPATH + DBNAME);

			GQTools.logDebug( TAG, "databaseExists(): a:[" + amd5 + "] " + (amd5.equals(fmd5)? "==" : "<>") + " f:[" + fmd5 + "]");
			
			if ( amd5.equals( fmd5)) {
				lResult = true;
			}
		}

	    return lResult;
	}
	
	private void makeDBPath()
	{
		DBPATH = _context.getDatabasePath( DBNAME).getParent() + "/";
	}
		
}
