package com.obvanex.guardian.pdu;

/** 彩信处理异常 */
public class MmsException extends Exception {
	private static final long serialVersionUID = 1L;
}
