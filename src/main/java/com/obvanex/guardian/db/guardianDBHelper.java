package com.obvanex.guardian.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the GUARDIAN_DB schema. The column names here must match the FIELD_ constants in
 * guardianDB.
 */
public class guardianDBHelper extends SQLiteOpenHelper
{
	
	
	public guardianDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	public guardianDBHelper(Context context) {
		// The file name and version 1 are fixed here. Raising the version number makes
		// SQLiteOpenHelper call onUpgrade on existing installs.
		super(context, "GUARDIAN_DB", null, 1);
		
	}
	
	/**
	 * Runs only when the database file does not exist yet. Column changes made here do not reach
	 * databases that are already created.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
		CreateTableMMSGuardian(sqLiteDatabase);
		
		CreateTableGuardianUser(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int arg1, int arg2) {
		
		
	}
	
	private void CreateTableMMSGuardian(SQLiteDatabase sqLiteDatabase){
		   String tableSql ="";
		   tableSql ="CREATE TABLE T_MMSHistory (";
		   // AUTOINCREMENT ids start at 1 and are never reused after a delete.
		   tableSql += "MMSGuardianID INTEGER PRIMARY KEY AUTOINCREMENT, ";
		   tableSql += "MMSGuardianINFO TEXT,";
		   tableSql += "MMSDate TEXT,";
		   // In SQLite a type name containing CHAR gets TEXT affinity, so the type and state
		   // integers are stored as text. Cursor.getInt converts them back.
		   tableSql += "MMSGuardianType char,";
		   tableSql += "MMSGuardianPhone TEXT,";
		   tableSql += "MMSPath TEXT,";
		   tableSql += "MMSState char,";
		   tableSql += "BITMAP_VALUES BLOB);";
		   
		   sqLiteDatabase.execSQL(tableSql);
	}
	
private void CreateTableGuardianUser(SQLiteDatabase sqLiteDatabase){
		
		String tableSql ="";
		   tableSql ="CREATE TABLE T_GuardianUser (";
		   // Ids start at 1, which is why an unset GuardianID of 0 never matches a row.
		   tableSql += "GuardianID INTEGER PRIMARY KEY AUTOINCREMENT, ";
		   tableSql += "ServerNum TEXT,";
		   tableSql += "GuardianName TEXT,";
		   tableSql += "Phone1 TEXT,";
		   tableSql += "Phone2 TEXT,";
		   tableSql += "isSetting INTEGER,";
		   tableSql += "permissions INTEGER,";
		   tableSql += "isSecondarySetting INTEGER,";
		   tableSql += "HelpInformation TEXT,";
		   tableSql += "HelpNum1 TEXT,";
		   tableSql += "HelpNum2 TEXT);";
		   
		   sqLiteDatabase.execSQL(tableSql);
	}
	
	
}
