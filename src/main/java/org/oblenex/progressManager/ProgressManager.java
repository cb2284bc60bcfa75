package org.oblenex.progressManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProgressManager extends SQLiteOpenHelper{
	
	
	private static final String TAG = "VideoSQLite";
	private static final String TableName = "VideoInfo";
	public final static  int  TAG_tVERSION = 1;
	
	public ProgressManager(Context context){
		// TAG is also the database file name. Raising TAG_tVERSION makes onUpgrade run.
		super(context,TAG,null ,TAG_tVERSION);
	}
	
	@Override  
    public void onCreate(SQLiteDatabase db) {  
        String CREATE_TABLE = "create table " + TableName + " (id int, timer int, level int)";  
        db.execSQL(CREATE_TABLE);      
    }  
    
	@Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        // An upgrade drops the table, losing all stored progress, and then recreates it empty.
        String SQL = "DROP TABLE IF EXISTS " + TableName;  
        db.execSQL(SQL);  
        onCreate(db);  
    }  

}
