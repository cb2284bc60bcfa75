/*
 * Opens the VideoSQLite database through SQLiteOpenHelper, which runs onCreate when the file is
 * first made and onUpgrade when the stored version is older than DATABASE_VERSION. The table has
 * integer columns id, timer and level, with no key.
 */
package org.oblenex.progressManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProgressManager extends SQLiteOpenHelper{
	
	
	private static final String DATABASE_NAME = "VideoSQLite";
	private static final String TABLE_NAME = "VideoInfo";
	public final static  int  DATABASE_VERSION = 1;
	
	public ProgressManager(Context context){
		// Raising DATABASE_VERSION makes onUpgrade run.
		super(context,DATABASE_NAME,null ,DATABASE_VERSION);
	}
	
	@Override  
    public void onCreate(SQLiteDatabase db) {  
        String CREATE_TABLE = "create table " + TABLE_NAME + " (id int, timer int, level int)";  
        db.execSQL(CREATE_TABLE);      
    }  
    
	@Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        // An upgrade drops every saved row: the table is deleted and then rebuilt empty by
        // onCreate.
        String SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;  
        db.execSQL(SQL);  
        onCreate(db);  
    }  

}
