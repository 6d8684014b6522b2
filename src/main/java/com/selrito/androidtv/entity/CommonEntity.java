/*
 * Plain holder of a return code and message. Both start unset (0 and null), so an answer whose
 * code is never set reads as success.
 */
package com.selrito.androidtv.entity;

/**
 * Base of the parsed server answers that carry a return code and message (0 = success).
 */
public class CommonEntity {
	private int returnCode = 0;
	private String returnMsg = null;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
}
