package com.obvanex.guardian.db;

/**
 * One row of T_GuardianUser. The fields are public, and several have only getters, so those fields
 * are assigned directly.
 */
public class TRUser {
	/**
	 * Primary key. Insert leaves it for SQLite to assign, and update matches the row on it. A
	 * value of 0 matches no row.
	 */
	public int GuardianID;
	public int isSetting;
	public int permissions;
	public int isSecondarySetting ;
	
	public String GuardianName;
	public String ServerNum;
	public String Phone1;
	public String Phone2;
	public String helpNum1;
	public String helpNum2;
	public String helpInformation;
	
	public TRUser() {};
	public void setGuardianServerNum(String GuardianServerNum) {
		ServerNum = GuardianServerNum;
	}

	public String getGuardianServerNum() {
		return ServerNum;
	}
	
	public void setGuardianPhone1(String GuardianPhone1) {
		Phone1 = GuardianPhone1;
	}

	public String getGuardianPhone1() {
		return Phone1;
	}
	
	public void setGuardianPhone2(String GuardianPhone2) {
		Phone2 = GuardianPhone2;
	}

	public String getGuardianPhone2() {
		return Phone2;
	}
	
	public int getGuardianID()
	{
		return GuardianID;
	}
	
	public int getGuardianSetting()
	{
		return isSetting;
	}
	
	public int getSecondarySetting(){
		return isSecondarySetting;
	}
	
	public void setGuardianName(String GuardianName)
	{
		this.GuardianName = GuardianName;
	}
	
	public String getGuardianName()
	{
		return GuardianName;
	}
	
	public int getpermissions()
	{
		return permissions;
	}
	
	public String gethelpInformation(){
		return helpInformation;
	}
	
	public String gethelpNum1(){
		return helpNum1;
	}
	
	public String gethelpNum2(){
		return helpNum2;
	}
	
	/**
	 * The name is lowercase tostring, so it does not override Object.toString. String
	 * concatenation and logging of a TRUser do not use it.
	 */
	public String tostring(){
		return "GuardianID = " + GuardianID + "&" + "GuardianName = " + GuardianName + "&" + "ServerNum = " + ServerNum +
				"&" + "Phone1 =" + Phone1 + "&" + "Phone2" +  Phone2 +
				"&" + "isSetting = " + isSetting + "&" + "permissions = " + permissions + 
				"&" + "isSecondarySetting = " + isSecondarySetting + 
				"&" + "helpNum1" + helpNum1 +  "&" + "helpNum2" + helpNum2 +
				"&" + "helpInformation" + helpInformation;
	}
}
