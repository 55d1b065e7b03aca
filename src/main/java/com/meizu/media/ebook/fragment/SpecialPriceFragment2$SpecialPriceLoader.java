/*
 * Loads the special-price book list over HTTP with a signed user parameter and turns the response
 * into its value. parseResult also rebuilds the fragment's shared static state. It empties the
 * groups, rows, row-to-group indexes and registered time layouts, then regroups the books by time
 * and builds the rows and indexes from them.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.ServerApi$HttpResult;
import com.meizu.media.ebook.model.ServerApi$SpecialBooks;
import com.meizu.media.ebook.model.ServerApi$SpecialBooks$Value;
import com.meizu.media.ebook.util.EBookUtils;

class SpecialPriceFragment2$SpecialPriceLoader extends
		AsyncHttpLoader {
	public SpecialPriceFragment2$SpecialPriceLoader(Context paramContext, AsyncHttpClient paramAsyncHttpClient, HttpMethod paramHttpMethod) {
		super(paramContext, paramAsyncHttpClient, paramHttpMethod);

	}

	@Override
	public Object convertResponseToTarget(Object paramObject) {
		return parseResult((ServerApi$HttpResult) paramObject);
	}

	@Override
	public String getUrl() {
		return ServerApi$SpecialBooks.getUrl();
	}

	@Override
	public void getParams(RequestParams paramRequestParams) {
		paramRequestParams.put("sign", EBookUtils.signUserParams());
	}

	public ServerApi$SpecialBooks$Value parseResult(ServerApi$HttpResult<ServerApi$SpecialBooks$Value> paramHttpResult) {
		ServerApi$SpecialBooks$Value localValue = null;

		boolean bool = true;
		// A missing result or value returns null and leaves every shared list as it was. A value
		// whose books are null is returned with the lists unchanged as well.
		if (paramHttpResult == null || paramHttpResult.value == null) {
			bool = false;
			localValue = null;
		} else {
			localValue = paramHttpResult.value;
		}
		if (bool) {
			if (localValue.books != null) {
				SpecialPriceFragment2.bookGroups.clear();
				SpecialPriceFragment2.bookRows.clear();
				SpecialPriceFragment2.rowGroupIndexes.clear();
				// Time layouts are cleared too, so only a header bound against the new groups
				// feeds the countdown.
				SpecialPriceFragment2.timeLayouts.clear();
				SpecialPriceFragment2.bookGroups = SpecialPriceFragment2.groupBooksByTime(localValue.books);
				SpecialPriceFragment2.bookRows = SpecialPriceFragment2.buildBookRows(localValue.books);
				// The indexes are built last, after the new groups and rows are in place, which is
				// the same order the countdown uses when a group expires.
				SpecialPriceFragment2.rowGroupIndexes = SpecialPriceFragment2.buildRowGroupIndexes();
			}
		}
		return localValue;
	}
}
