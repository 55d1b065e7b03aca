package com.velrizo.sdk.ad.api;

/**
 * SDK广告信息接口
 */
public interface AdInfo {

	/**
	 * 获取广告信息返回码
	 */
	int getCode();

	/**
	 * 获取广告提示信息
	 */
	String getMessage();
}
