package com.obvanex.guardian.db;

/**
 * Plain bean with one getter and setter per field. Nothing is validated, strings stay null until
 * set, and bCheck starts false.
 */
public class SmsItem {
	private int nID;
	private String sTime;
	private String sPhone;
	private String sSmsContent;
	private int sMMSState;
	private int sState;
	private String sAddTime;
	private boolean bCheck;
	
	
	public void setnID(int nId) {  	  
		  this.nID = nId;  
	  } 
	/**
	 * The getter is named getsnID, not getnID, so callers must use that name.
	 */
	public int getsnID()
	{
		return nID;
	}
	
	public void setsTime(String sTime) {  	  
		  this.sTime = sTime;  
	  } 
	public String getsTime()
	{
	  return sTime;
	}
	
	public void setsPhone(String sPhone) {  	  
		  this.sPhone = sPhone;  
	  } 
	public String getsPhone()
	{
	  return sPhone;
	}
	
	public void setsSmsContent(String sSmsContent) {  	  
		  this.sSmsContent = sSmsContent;  
	  } 
	public String getsSmsContent()
	{
	  return sSmsContent;
	}
	
	public void setsMMSState(int sMMSState) {  	  
		  this.sMMSState = sMMSState;  
	  } 
	public int getsMMSState()
	{
	  return sMMSState;
	}
	
	public void setsState(int sState) {  	  
		  this.sState = sState;  
	  } 
	public int getsState()
	{
	  return sState;
	}
	
	public void setsAddTime(String sAddTime) {  	  
		  this.sAddTime = sAddTime;  
	  } 
	public String getsAddTime()
	{
	  return sAddTime;
	}
	
	
	public void setbCheck(boolean sCheck) {  	  
		  this.bCheck = sCheck;  
	  } 
	public boolean isbCheck()
	{
	  return bCheck;
	}
	
	
}
