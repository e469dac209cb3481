package com.obvanex.guardian.sms;

/**
 * Plain holder for one record change; all fields are public.
 */
public class SmsChangeData {

	public long id = 0;//记录的ID
	public int type;//记录数据的改变类型 
	public int read = 0;//记录一个是否已读过的标志位，
//									如果是收到短信时，应该为0，添加到数据库read的赋值才为0，表示为未读； 
//									如果是发送短信时， 应该设定为1
	public long threadId = 0;//threadId = 0, ?= 当前活动的对话

}
