/*
 * Read-only holder pairing a string name with a string value, both set once in the constructor.
 */
package com.meizu.open.pay.base;

public class NameValuePair {

	private String name;
	private String value;
	
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
}
