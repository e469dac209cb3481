package com.obvanex.guardian.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.obvanex.guardian.data.MsgData;

import java.io.ByteArrayOutputStream;

/**
 * Wrapper over the GUARDIAN_DB tables. Call OpenDB first. Until it succeeds, every write returns 0
 * and every query returns null.
 */
public class guardianDB {
    private Context mContext = null;
    private SQLiteDatabase mSQLiteDatabase = null;
    private guardianDBHelper mDBhelper = null;

    private static final String FIELD_MMSDate = "MMSDate";
    private static final String FIELD_Guardianpermissions = "permissions";
    private static final String FIELD_IsSecondarySetting = "isSecondarySetting";

    private static final String FIELD_MMSGuardianINFO = "MMSGuardianINFO";
    private static final String FIELD_MMSGuardianPhone = "MMSGuardianPhone";
    private static final String FIELD_MMSPath = "MMSPath";

    private static final String FIELD_HELP_NUM1 = "HelpNum1";
    private static final String FIELD_HELP_NUM2 = "HelpNum2";
    private static final String FIELD_HELPINFORMATION = "HelpInformation";

    private static final String FIELD_MMSGuardianID = "MMSGuardianID";
    private static final String FIELD_MMSGuardianType = "MMSGuardianType";
    private static final String FIELD_MMSState = "MMSState";
    private static final String FIELD_MMSBitmap = "BITMAP_VALUES";

    private static final String FIELD_GuardianName = "GuardianName";
    private static final String FIELD_GuardianServerNum = "ServerNum";
    private static final String FIELD_GuardianUserphone1 = "Phone1";
    private static final String FIELD_GuardianUserphone2 = "Phone2";
    private static final String FIELD_GuardianID = "GuardianID";
    private static final String FIELD_GuardianIsSetting = "isSetting";

    public guardianDB(Context context) {
        mContext = context;
    }

    /**
     * On failure the exception is only printed: this returns false and mSQLiteDatabase stays null.
     */
    public boolean OpenDB() {
        try {
            mDBhelper = new guardianDBHelper(mContext);
            mSQLiteDatabase = mDBhelper.getWritableDatabase();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Closing the helper also closes the database returned by getWritableDatabase.
     */
    public void CloseDB() {
        mDBhelper.close();
    }

    /**
     * Returns the new row id, -1 if SQLite rejects the insert, or 0 if the database is not open.
     * MMSGuardianID is not written, so SQLite assigns it.
     */
    public long AddSmsGuardian(TRSms tRSms) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put(FIELD_MMSGuardianINFO, tRSms.getMMSGuardianINFO());
        cv.put(FIELD_MMSDate, tRSms.getMMSDate());
        cv.put(FIELD_MMSGuardianType, tRSms.getMMSGuardianType());
        cv.put(FIELD_MMSGuardianPhone, tRSms.getMMSGuardianPhone());
        cv.put(FIELD_MMSPath, tRSms.getMMSPath());
        cv.put(FIELD_MMSState, tRSms.getMMSState());
        // Only image and MMS records carry a bitmap. Other types, or a null bitmap, leave
        // BITMAP_VALUES null. PNG is lossless, so the quality value 100 has no effect.
        if (tRSms.getMMSGuardianType() == MsgData.EXTENSION_TYPE_MMS || tRSms.getMMSGuardianType() == MsgData.EXTENSION_TYPE_IMG) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            Bitmap bmpout = tRSms.getMMSBitmap();
            if (bmpout != null) {

                bmpout.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                cv.put(FIELD_MMSBitmap, outStream.toByteArray());
            }
        }


        return mSQLiteDatabase.insert("T_MMSHistory", null, cv);
    }

    public long DelSmsGuardian(TRSms tRSms) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        // Returns the number of rows removed. Because the id is the primary key, this is 0 or 1.
        return mSQLiteDatabase.delete("T_MMSHistory", FIELD_MMSGuardianID + "=" + Integer.toString(tRSms.getMMSGuardianID()), null);
    }

    /**
     * Same as the delete above, but takes the id directly instead of reading it from a record.
     */
    public long DelSmsGuardian(long nid) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        return mSQLiteDatabase.delete("T_MMSHistory", FIELD_MMSGuardianID + "=" + nid, null);
    }

    /**
     * Rewrites every column of the row whose id matches, except the bitmap when none is set.
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    public long ModSMsGuardian(TRSms tRSms) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        Bitmap bmpout = tRSms.getMMSBitmap();
        if (bmpout != null) {
            bmpout.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        }

        cv.put(FIELD_MMSGuardianINFO, tRSms.getMMSGuardianINFO());
        cv.put(FIELD_MMSDate, tRSms.getMMSDate());
        cv.put(FIELD_MMSGuardianType, tRSms.getMMSGuardianType());
        cv.put(FIELD_MMSGuardianPhone, tRSms.getMMSGuardianPhone());
        cv.put(FIELD_MMSPath, tRSms.getMMSPath());
        cv.put(FIELD_MMSState, tRSms.getMMSState());
        // Keep the stored image when the record has no bitmap
        if (bmpout != null) {
            cv.put(FIELD_MMSBitmap, outStream.toByteArray());
        }
        return mSQLiteDatabase.update("T_MMSHistory", cv, FIELD_MMSGuardianID + "=" + Integer.toString(tRSms.getMMSGuardianID()),
                null);
    }

    /**
     * Returns every row of T_MMSHistory with no ORDER BY, so the order is not guaranteed. The
     * caller must close the cursor.
     */
    public Cursor QuerySmsGuardian(String Query) {
        Cursor cursor = null;
        if (mSQLiteDatabase != null) {
            cursor = mSQLiteDatabase.query("T_MMSHistory", null, null, null, null, null,
                    null);
        }

        return cursor;

    }

    /**
     * Writes every column except GuardianID, which SQLite assigns. Returns the new row id, -1 on
     * failure, or 0 if the database is not open.
     */
    public long AddGuardianUser(TRUser trUser) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();

        cv.put(FIELD_GuardianServerNum, trUser.getGuardianServerNum());
        cv.put(FIELD_GuardianName, trUser.getGuardianName());
        cv.put(FIELD_GuardianUserphone1, trUser.getGuardianPhone1());
        cv.put(FIELD_GuardianUserphone2, trUser.getGuardianPhone2());
        cv.put(FIELD_GuardianIsSetting, trUser.getGuardianSetting());
        cv.put(FIELD_Guardianpermissions, trUser.getpermissions());
        cv.put(FIELD_IsSecondarySetting, trUser.getSecondarySetting());
        cv.put(FIELD_HELPINFORMATION, trUser.gethelpInformation());
        cv.put(FIELD_HELP_NUM1, trUser.gethelpNum1());
        cv.put(FIELD_HELP_NUM2, trUser.gethelpNum2());
        return mSQLiteDatabase.insert("T_GuardianUser", null, cv);
    }

    /**
     * Returns the number of rows removed, 0 or 1, or 0 if the database is not open.
     */
    public long DelGuardianUser(long nid) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        return mSQLiteDatabase.delete("T_GuardianUser", FIELD_GuardianID + "=" + nid, null);
    }

    /**
     * Overwrites every column of the row whose GuardianID matches. Returns the number of rows
     * changed.
     */
    public long UpdataGuardianUser(TRUser trUser) {
        if (mSQLiteDatabase == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put(FIELD_GuardianServerNum, trUser.getGuardianServerNum());
        cv.put(FIELD_GuardianName, trUser.getGuardianName());
        cv.put(FIELD_GuardianUserphone1, trUser.getGuardianPhone1());
        cv.put(FIELD_GuardianUserphone2, trUser.getGuardianPhone2());
        cv.put(FIELD_GuardianIsSetting, trUser.getGuardianSetting());
        cv.put(FIELD_Guardianpermissions, trUser.getpermissions());
        cv.put(FIELD_IsSecondarySetting, trUser.getSecondarySetting());
        cv.put(FIELD_HELPINFORMATION, trUser.gethelpInformation());
        cv.put(FIELD_HELP_NUM1, trUser.gethelpNum1());
        cv.put(FIELD_HELP_NUM2, trUser.gethelpNum2());
        return mSQLiteDatabase.update("T_GuardianUser", cv, FIELD_GuardianID + "=" + Integer.toString(trUser.getGuardianID()),
                null);
    }

    //查询全部监护人信息
    public Cursor QueryGuardianUSer(String Query) {
        // The caller must close the returned cursor. Rows come back without an ORDER BY.
        Cursor cursor = null;
        if (mSQLiteDatabase != null) {
            cursor = mSQLiteDatabase.query("T_GuardianUser", null, null, null, null, null,
                    null);
        }

        return cursor;

    }
}
