/*
 * Integer codes for a book's serialization state, sale state, free type, pay type and kind. The
 * values repeat across groups, so a code only has meaning together with the field it is read for.
 */
package com.meizu.media.ebook.util;

public class BookStatus {
	public static final int SERIALIZING = 0; // 连载中
	
	public static final int SERIALIZED = 1; // 已完结
	
	public static final int OFF_THE_SHELF = 0; // 下架
	
	public static final int ON_SALE = 1; // 正常在售
	
	public static final int FREE_TYPE_NOT_FREE = 0;// 付费
	
	public static final int FREE_TYPE_FREE = 1; // 全免
	
	public static final int FREE_TYPE_VIP_FREE = 2; // vip免费
	
	public static final int FREE_TYPE_FREE_LIMIT = 3; // 限时免费
	
	public static final int PAY_TYPE_CHAPTER = 0; // 按章订阅
	
	public static final int PAY_TYPE_TOTAL = 1; // 按本一次性付款

    public static final int MAGAZINE = 2;  //杂志

	public static final int LOCALBOOK = 3;  //本地书籍

}
