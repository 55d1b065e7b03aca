/*
 * Pairs a time in seconds with the books that share it; the header binds the first group's time as
 * the countdown target.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.ServerApi$Book;

import java.util.List;

class SpecialPriceFragment2$SameTimeBookGroup {
	int time;
	List<ServerApi$Book> books;

	public SpecialPriceFragment2$SameTimeBookGroup(int paramInt, List<ServerApi$Book> paramList) {
		time = paramInt;
		books = paramList;
	}
}
