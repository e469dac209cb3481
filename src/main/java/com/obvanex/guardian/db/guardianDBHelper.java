package com.obvanex.guardian.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class guardianDBHelper extends SQLiteOpenHelper
{
	
	
	public guardianDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	public guardianDBHelper(Context context) {
		super(context, "GUARDIAN_DB", null, 1);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
		CreateTableMMSGuardian(sqLiteDatabase);
		
		CreateTableGuardianUser(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int arg1, int arg2) {
		
		
	}
	
	private void CreateTableMMSGuardian(SQLiteDatabase sqLiteDatabase){
		   String mtanTableSql ="";
		   mtanTableSql ="CREATE TABLE T_MMSHistory (";
		   mtanTableSql += "MMSGuardianID INTEGER PRIMARY KEY AUTOINCREMENT, ";
		   mtanTableSql += "MMSGuardianINFO TEXT,";
		   mtanTableSql += "MMSDate TEXT,";
		   mtanTableSql += "MMSGuardianType char,";
		   mtanTableSql += "MMSGuardianPhone TEXT,";
		   mtanTableSql += "MMSPath TEXT,";
		   mtanTableSql += "MMSState char,";
		   mtanTableSql += "BITMAP_VALUES BLOB);";
		   
		   sqLiteDatabase.execSQL(mtanTableSql);
	}
	
private void CreateTableGuardianUser(SQLiteDatabase sqLiteDatabase){
		
		String mtanTableSql ="";
		   mtanTableSql ="CREATE TABLE T_GuardianUser (";
		   mtanTableSql += "GuardianID INTEGER PRIMARY KEY AUTOINCREMENT, ";
		   mtanTableSql += "ServerNum TEXT,";
		   mtanTableSql += "GuardianName TEXT,";
		   mtanTableSql += "Phone1 TEXT,";
		   mtanTableSql += "Phone2 TEXT,";
		   mtanTableSql += "isSetting INTEGER,";
		   mtanTableSql += "permissions INTEGER,";
		   mtanTableSql += "isSecondarySetting INTEGER,";
		   mtanTableSql += "HelpInformation TEXT,";
		   mtanTableSql += "HelpNum1 TEXT,";
		   mtanTableSql += "HelpNum2 TEXT);";
		   
		   sqLiteDatabase.execSQL(mtanTableSql);
	}
	
	
}
