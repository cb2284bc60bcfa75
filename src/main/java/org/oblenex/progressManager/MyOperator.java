/*
 * Stores and reads one timer and one level value per integer id in the VideoInfo table, through an
 * SQLiteDatabase passed in at construction. insert first asks check_same whether the id is present
 * and, if so, hands off to update. Done through insert alone, this keeps at most one row per id.
 * Each write method and each getter closes the database handle when it finishes.
 */
package org.oblenex.progressManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyOperator {
	
	private static final String TABLE_NAME = "VideoInfo";
	private SQLiteDatabase db = null;  
	
	public MyOperator(SQLiteDatabase db){
		this.db = db;
	}
	
	public void insert(int id, int timer, int level) {  
		// An existing row for this id is overwritten in place rather than a second row being
		// added.
		if(check_same(id)){
			update(id, timer, level);
			return;
		}
		else{
		    db.execSQL("INSERT INTO " + TABLE_NAME + " (id, timer, level) VALUES(?,?,?)", new Object[]{id, timer, level});  
		    db.close();
		}
		return;  
	}
	
	public boolean check_same(int id){  
	    Cursor result = db.rawQuery("SELECT id from " + TABLE_NAME + " where id = ?" , new String[]{String.valueOf(id)});
	    
	    // Any count above zero means present, so an id with duplicate rows also returns true.
	    int count = result.getCount();
	    result.close();
	    if(count == 0)
	    	return false;
	    else
	    	return true;
	}  
	
	public void update(int id, int timer , int level) {  
	    db.execSQL("UPDATE " + TABLE_NAME + " SET timer=?, level = ? WHERE id=?", new Object[]{timer, level, id});
	    db.close();
	}  
	
	public void delete(int id) {  
	    db.execSQL("Delete From " + TABLE_NAME + " WHERE id = ?", new Object[]{id});
	    db.close();
	}
	public int gettimerbyID(int id) {  
		// -1 is returned when no row matches; if several rows match, the value from the last row
		// read is returned.
		int timer = -1;
	    Cursor result = db.rawQuery("SELECT timer FROM " + TABLE_NAME + " where id=?" , new String[]{String.valueOf(id)});
	    result.moveToFirst();
	    while (!result.isAfterLast()) {
	    	timer = result.getInt(0);
		    result.moveToNext();  
	    }
	    result.close();
	    db.close();
	    return timer;
	}
	
	public int getLevelByID(int id) {  
		// As with the timer, -1 means no row matched, and the last of several matching rows wins.
		int level = -1;
	    Cursor result = db.rawQuery("SELECT level FROM " + TABLE_NAME + " where id=?" , new String[]{String.valueOf(id)});
	    result.moveToFirst();
	    while (!result.isAfterLast()) {
	    	level = result.getInt(0);
		    result.moveToNext();  
	    }
	    result.close();
	    db.close();
	    return level;
	}
	
}
