/*
 * Manages the app's SQLite database file: onCreate builds the videos table, a category table
 * seeded with a "Home" row, and a recently played table whose trigger prunes old rows. onUpgrade
 * copies the whole file to the cache directory and drops every user table. It then rebuilds the
 * schema through onCreate and re-inserts the cached rows for each table present both before and
 * after, keeping only the columns both versions share. getVideosCursor and getCategoriesCursor
 * serve reads, optionally filtered by _id. The static isUpgrading flag lets only one upgrade run
 * at a time.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * cacheOldDB finds the file through the same literal name, so the two must stay equal.
     */
    public static final String DATABASE_NAME = "kidsplace_mediaplayer";
    /** KvpDatabaseHelper opens the same file at this version: the two must not differ. */
    private static final int DATABASE_VERSION = 10;
    private static final String TAG = "DBHelper";
    private Context context;
    private int version;    
	private static final String DATABASE_CREATE_BKUP = 
			"create table if not exists  kp_videos_bkup (_id integer primary key autoincrement, media_id integer null," +
            "path text not null, title text not null, media_size float null,  duration integer null," +
            " date_modified integer null, active integer not null,media_type integer null);";
    
	/**
	 * categoryId defaults to -2, the _id onCreate gives the seeded "Home" category, so a video
	 * inserted without a category falls under Home.
	 */
	private static final String DATABASE_CREATE = 
		"create table if not exists kp_videos (_id integer primary key autoincrement, media_id integer, " +
        "path text not null, title text not null, media_size float,  duration integer," +
        " date_modified integer, active integer not null,media_type integer,thumbnail_url text ,categoryId integer DEFAULT -2, playlistId TEXT);";
	
	/**
	 * The same table as KvpDatabaseHelper's, which opens this file too: each column has the rp_
	 * prefix. rp_video_id points at kp_videos._id. onOpen sets foreign_keys OFF, so the ON DELETE
	 * CASCADE is not applied on connections this helper opens.
	 */
	private static final String RECENTLY_PLAYED_VIDEOS = "create table if not exists kp_recently_played (_id integer primary key autoincrement, rp_media_id integer, " +
	        "rp_path text not null, rp_title text not null, rp_media_size float,  rp_duration integer," +
	        " rp_date_modified integer, rp_active integer not null,rp_media_type integer,rp_last_duration integer,rp_thumbnail_url text ," +
	        "rp_categoryId integer DEFAULT -2, rp_playlistId TEXT, rp_video_id integer not null, CONSTRAINT fk FOREIGN KEY (rp_video_id)" +
	        " REFERENCES kp_videos(_id) ON DELETE CASCADE);";

	public DBHelper( Context contextIn	) {
		super( contextIn, DATABASE_NAME, null, DATABASE_VERSION );
		context = contextIn;
	}
	
	@Override
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL(DATABASE_CREATE);
		db.execSQL("create table if not exists kp_videos_category " +
				"(_id integer primary key autoincrement, name text, user_created integer default 1);");
		ContentValues values = new ContentValues();
		values.put("_id", -2L);
		values.put("name", "Home");
		values.put("user_created",  "0");
		db.insert("kp_videos_category", "name", values);
		db.execSQL(RECENTLY_PLAYED_VIDEOS);
		// The trigger keeps the 15 newest rows: after inserting _id 16 into ids 1..15, the
		// subquery at OFFSET 15 returns 1 and row 1 is deleted. With 15 or fewer rows the subquery
		// yields NULL, and _id <= NULL is never true, so nothing is deleted.
		db.execSQL("CREATE TRIGGER delete_older AFTER INSERT ON kp_recently_played BEGIN DELETE " +
		               "FROM kp_recently_played WHERE _id <= (SELECT _id FROM kp_recently_played ORDER BY _id DESC LIMIT"
				       + " 1 OFFSET 15);END");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	    // SQLiteOpenHelper calls this each time it opens a connection, after any onCreate or
	    // onUpgrade.
	    db.execSQL("PRAGMA foreign_keys = OFF;");
	}
	@Override 
	public void onConfigure(SQLiteDatabase db){
	    super.onConfigure(db);
	}

	/**
	 * Static, so it is shared by every instance; an onUpgrade call that finds it set does nothing
	 * and returns.
	 */
	private static final AtomicBoolean isUpgrading = new AtomicBoolean(false);

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		if(isUpgrading.compareAndSet(false, true)){

		    try {
		        Log.d(TAG, "Database upgrading to : " + newVersion + ", oldVersion : " + oldVersion );
		        Log.d(TAG, "Upgrade init on : " + new Date().toString());
		        long t1 = System.currentTimeMillis();


		        Log.d(TAG, "Caching old database");
		        // If the file copy fails, no table is dropped and the upgrade fails, so it is tried
		        // again at the next open.
		        if(cacheOldDB()){
		            Log.d(TAG, "Caching old completed ");
		            Log.d(TAG, "Dropping old tables before recreating schema");
		            // These names are read before the drop and decide which recreated tables get
		            // their rows back. Every table except android_metadata and sqlite_sequence is
		            // dropped, including any that onCreate does not recreate, and those lose their
		            // rows.
		            ArrayList<String> Tables = getTableNamesFromDB(db);
		            for(String tableName : Tables){
		                dropTable(db, tableName);
		                Log.d(TAG, "dropped : " + tableName );
		            }
		            Log.d(TAG, "Dropping tables completed");
		            version = newVersion;
		            Log.d(TAG, "Creating new schema, version : " + newVersion);
		            // onCreate also reseeds the Home row, so the copied Home row later collides on
		            // _id -2. insert reports that conflict by returning -1, and the seeded row
		            // stays.
		            onCreate(db);
		            Log.d(TAG, "Schema creation completed");

		            File cacheDB = new File (context.getCacheDir().toString() + File.separator + 
		                    "kidsplace_mediaplayer.old");

		            // Copy rows from the cached old database into the recreated tables, keeping only matching columns
		            SQLiteDatabase oldDB = SQLiteDatabase.openDatabase(cacheDB.toString(), null, SQLiteDatabase.OPEN_READONLY);
		            try{
		            ArrayList<String> newTables = getTableNamesFromDB(db);
		            for(String newTable : newTables){
		                // Only tables that existed before and were recreated are filled; new
		                // tables start empty.
		                if(Tables.contains(newTable)){
		                    Cursor oldTableData = oldDB.query(newTable, null, null, null, null, null, null);
		                    try{
		                    // Stepping forward then back checks that the cursor has rows and
		                    // returns it to before the first row, so the copy loop starts at row
		                    // one.
		                    if(oldTableData.moveToNext()){
		                        oldTableData.moveToPrevious();
		                        Cursor newCursorTableInfo = db.rawQuery("PRAGMA table_info(" + newTable + ");", null);
		                        if(newCursorTableInfo.moveToNext()){
		                            newCursorTableInfo.moveToPrevious();

		                            int colIndex = newCursorTableInfo.getColumnIndex("name");
		                            ArrayList<String> newColumnsNames = new ArrayList<String>(newCursorTableInfo.getCount());
		                            while(newCursorTableInfo.moveToNext())
		                                newColumnsNames.add(newCursorTableInfo.getString(colIndex));
		                            newCursorTableInfo.close();

		                            String[] oldColumnsNames = oldTableData.getColumnNames();		                                
		                            ArrayList<Integer> columnsToCopyValues = new ArrayList<Integer>();
		                            // Keeps the indexes of old columns that still exist. Columns
		                            // removed from the schema are skipped, and newly added columns
		                            // get their defaults.
		                            for(int i=0;i<oldColumnsNames.length;i++){
		                               if(newColumnsNames.contains(oldColumnsNames[i]))
		                                   columnsToCopyValues.add(i);		                                   
		                            }			                                            

		                            if(columnsToCopyValues.size() > 0){
		                                while(oldTableData.moveToNext())
		                                {	                                   
		                                    ContentValues oldTableCV = new ContentValues();
		                                    for(int i=0; i< columnsToCopyValues.size(); i++){
		                                        int oldColumnIndex = columnsToCopyValues.get(i);
		                                        // NULLs are left out so column defaults apply, for
		                                        // example categoryId becomes -2. Values are read as
		                                        // strings, and the columns' declared types turn
		                                        // numbers back into integers or floats. _id is
		                                        // copied too, so ids survive and rp_video_id still
		                                        // points at the same videos.
		                                        if(!oldTableData.isNull(oldColumnIndex))
		                                            oldTableCV.put(oldColumnsNames[oldColumnIndex], 
		                                                    oldTableData.getString(oldColumnIndex));
		                                    }		                                        

		                                    try{
		                                        // The pruning trigger fires during this copy as
		                                        // well, so kp_recently_played ends with at most its
		                                        // 15 newest rows.
		                                        db.insert(newTable, null, oldTableCV);
		                                    }catch(Exception ex){
		                                        Utility.logErrorMsg("onUpgrade", TAG, ex);
		                                    }
		                                }
		                            }     
		                        }
		                    }

		                    }finally{
		                        oldTableData.close();
		                    }
		                }      	               
		            } 
		            }finally{
		                // Runs whether or not the copy succeeded, so the cached file never
		                // outlives the upgrade.
		                oldDB.close();

		                cacheDB.delete();
		            }


		        }else{
		            Log.d(TAG, "Caching old database FAILED");
		            throw new IOException("Caching old database failed");
		        }
		        Log.d(TAG,"Total time for upgrading: " + (System.currentTimeMillis() - t1) + " ms");
		        Log.d(TAG, "Upgrade finished on : " + new Date().toString());


		    }catch(Exception ex){
		        Utility.logErrorMsg("onUpgrade", TAG, ex);
		        // SQLiteOpenHelper runs onUpgrade inside a transaction, so this exception rolls
		        // back the drops and inserts and leaves the stored version unchanged.
		        throw new RuntimeException(ex);
		    }finally{
		        isUpgrading.compareAndSet(true, false);
		    }
		}
	}

	/**
	 * Makes a byte-for-byte copy of the database file under the cache name that onUpgrade reopens,
	 * overwriting any earlier copy. It returns false on any IOException, such as a missing source
	 * file.
	 */
	private boolean cacheOldDB(){		
		try{
			File inDB = context.getDatabasePath("kidsplace_mediaplayer");
			String outDBLocation = context.getCacheDir().toString() + 
					File.separator + "kidsplace_mediaplayer.old";

			try (InputStream in = new FileInputStream(inDB);
					OutputStream out = new FileOutputStream(outDBLocation)) {
				byte[] buf = new byte[1024];
				int len;
				while((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}

				out.flush();
				out.close();
				in.close();
			}

			return true;

		}
		catch(IOException ex)
		{
			return false;
		}
	}

	/**
	 * Reads table names from sqlite_master, leaving out the two internal tables so they are never
	 * dropped or copied; an empty database gives an empty list.
	 */
	private ArrayList<String> getTableNamesFromDB(SQLiteDatabase db){

		Cursor c = db.query("sqlite_master", new String[]{"name"}, 
				"type = ? AND tbl_name != 'android_metadata' AND tbl_name!='sqlite_sequence' ", new String[]{"table"}, null, null, null);
		ArrayList<String> tables = new ArrayList<String>(c.getCount());

		while(c.moveToNext())
			tables.add(c.getString(0));

		c.close();
		return tables;
	}

	/**
	 * The caller picks the table. A given id is quoted by appendWhereEscapeString, and the query
	 * builder ANDs it with selection. With no sortOrder, rows come in _id order, and the caller
	 * must close the returned cursor.
	 */
	public Cursor getVideosCursor(String id, String[] projection,	String selection, String[] selectionArgs, String sortOrder, String table) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(table);

		if (id != null) {
			sqlBuilder.appendWhere("_id = ");
			sqlBuilder.appendWhereEscapeString(id);
		}

		String orderBy = "";
		if (sortOrder == null || sortOrder.isEmpty()) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
		return c;
	}
	/**
	 * Same filtering and default order as getVideosCursor, fixed to the category table; for
	 * example, id "-2" returns only the Home row.
	 */
	public Cursor getCategoriesCursor(String id, String[] projection,	String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables("kp_videos_category");

		if (id != null) {
			sqlBuilder.appendWhere("_id = ");
			sqlBuilder.appendWhereEscapeString(id);
		}

		String orderBy = "";
		if (sortOrder == null || sortOrder.isEmpty()) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
		return c;
	}
	// Drops the table, first dropping any other table whose foreign key references it
	private void dropTable(SQLiteDatabase db, String tableName){		
        try{
            ArrayList<String> tables = getTableNamesFromDB(db);
            for(String table : tables){
                if(table.equals(tableName))
                    continue;
                
                // Only the first row of each table's foreign key list is checked.
                Cursor c = db.rawQuery("PRAGMA foreign_key_list('" + table + "');", null);
                int columnIndex = c.getColumnIndex("table");
                if(columnIndex==-1){
                    c.close();
                    continue;
                }
                if(c.moveToNext())
                {                
                    if(c.getString(columnIndex).equals(tableName))
                    {
                        // Dropping kp_videos first drops kp_recently_played, which references it.
                        // When the outer loop in onUpgrade later reaches that table, IF EXISTS
                        // makes the second drop do nothing.
                        dropTable(db,table);
                    }
                }
                c.close();
                
            }            
            
            
            String query = "DROP TABLE IF EXISTS " + tableName;
            Utility.logMsg("dropped : " + tableName, TAG);
            db.execSQL(query);
            
        }catch(Exception ex){
            // Errors are logged, not thrown, so onUpgrade goes on to the next table.
            Utility.logErrorMsg("dropped failed : " + tableName, TAG,ex );
        }
    }		    

} // end of class
