package com.obvanex.guardian.sms;

/** 联系人电话 */
public class Phone {
	public int id;
	public int type;
	public String number;

	public Phone(int id, int type, String number) {
		this.id = id;
		this.type = type;
		this.number = number;
	}
}
