package com.obvanex.guardian.db;

import android.graphics.Bitmap;

/**
 * One row of T_MMSHistory. The body is written with setMMSGuardianBody but read with
 * getMMSGuardianINFO, which matches the MMSGuardianINFO column.
 */
public class TRSms {
	/**
	 * Primary key of the row. It stays 0 until set, and because AUTOINCREMENT ids start at 1, an
	 * update or delete by object with id 0 matches no row.
	 */
	private int MMSGuardianID;
	private String MMSGuardianbody;
	private String MMSDate;
	private String MMSGuardianPhone;
	private String MMSPath;
	/**
	 * Takes MsgData EXTENSION_TYPE values. On insert, only MMS and IMG records get their bitmap
	 * stored.
	 */
	private int MMSGuardianType;
	private int MMSState;
	private Bitmap MMSBitmap = null;

	public TRSms() {
	};

	public void setMMSGuardianBody(String MMSGuardianINFO) {
		this.MMSGuardianbody = MMSGuardianINFO;
	}

	public String getMMSGuardianINFO() {
		return MMSGuardianbody;
	}

	public void setMMSDate(String MMSDate) {
		this.MMSDate = MMSDate;
	}

	public String getMMSDate() {
		return MMSDate;
	}

	public void setMMSGuardianType(int MMSGuardianType) {
		this.MMSGuardianType = MMSGuardianType;
	}

	public int getMMSGuardianType() {
		return MMSGuardianType;
	}

	public void setMMSGuardianPhone(String MMSGuardianPhone) {
		this.MMSGuardianPhone = MMSGuardianPhone;
	}

	public String getMMSGuardianPhone() {
		return MMSGuardianPhone;
	}

	public void setMMSPath(String MMSPath) {
		this.MMSPath = MMSPath;
	}

	public String getMMSPath() {
		return MMSPath;
	}

	public void setMMSGuardianID(int MMSGuardianID) {
		this.MMSGuardianID = MMSGuardianID;
	}

	public int getMMSGuardianID() {
		return MMSGuardianID;
	}

	public void setMMSBitmap(Bitmap MmsBitmap) {
		this.MMSBitmap = MmsBitmap;
	}

	public Bitmap getMMSBitmap() {
		return MMSBitmap;
	}

	public void setMMSState(int MMSState) {
		this.MMSState = MMSState;
	}

	public int getMMSState() {
		return MMSState;
	}
}
