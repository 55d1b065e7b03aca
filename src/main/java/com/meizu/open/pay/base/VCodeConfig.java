/*
 * Holds the SMS verification-code settings read from a JSON config: the regex used to pull a code
 * out of a message, the accepted SMS sender numbers, and the time the config object was built.
 */
package com.meizu.open.pay.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VCodeConfig {
	
	/**用于短信返回验证码匹配的短信中心号码*/
	public static final String CENTER_OF_SMS = "10690568232821821";
	/**获取验证码的匹配规则*/
	private String smsMatchRex; // 验证码匹配的正则
	/** 短信中心号码，由配置中的 downServiceNumber 以逗号分隔得到*/
	private String[] smsCenterNums; // 短信中心号码
	/** 配置创建时刻*/
	private long lastRequestTime; 
	
	public VCodeConfig(JSONObject config) throws JSONException {
		super();
		this.smsMatchRex = config.optString("vCodeRex");
		String controlNums = config.optString("downServiceNumber");
		if (!TextUtils.isEmpty(controlNums))
			this.smsCenterNums = controlNums.split(",");
		// Ensures the array is never null, so callers can loop over getSmsCenterNum() directly; an
		// absent or empty downServiceNumber gives zero entries, while "a,b" gives two.
		if (this.smsCenterNums == null) 
			this.smsCenterNums = new String[] {};
		lastRequestTime = System.currentTimeMillis();
	}
	public String getSmsMatchRex() {
		return smsMatchRex;
	}
	public String[] getSmsCenterNum() {
		return smsCenterNums;
	}
	
	public long getLastRequestTime() {
		return lastRequestTime;
	}
}
