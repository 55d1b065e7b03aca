/*
 * Holds one user's purchase state for one book: a flag and a list of owned chapter ids. The object
 * is serialized to JSON and stored only as ciphertext in content. Reading the state decrypts it
 * lazily the first time; saving re-encrypts it first.
 */
package com.meizu.media.ebook.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.meizu.media.ebook.util.CipherUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class BookOrderRecord extends BaseModel {
	public long id;

	public long bookId;
	public String uid;

	// JSON keys kept as stored in existing encrypted records
	@SerializedName("a")
	private int purchaseStatus = -1;
	@SerializedName("b")
	private List<Long> ownChapters = null;
	
	public String content;

	public BookOrderRecord(){
		super();
	}
	public BookOrderRecord(long bookId, String uid, boolean isPurchased,
			List<Long> ownChapters) {
		super();
		this.bookId = bookId;
		this.uid = uid;
		if (isPurchased)
			this.purchaseStatus = 1;
		else
			this.purchaseStatus = 0;
		setOwnChapters(ownChapters);
	}

	public boolean isPurchased(){
		if (this.purchaseStatus == -1){
			// A status of -1 means content has not been decoded yet; if content is empty it stays
			// -1, so this returns false and later calls try again.
			decryptAndLoad();
		}
		return this.purchaseStatus==1;
	}

	public List<Long> getOwnChapters(){
		if (this.purchaseStatus == -1){
			decryptAndLoad();
		}
		if (this.ownChapters==null){
			this.ownChapters = new ArrayList<Long>();
		}
		return this.ownChapters;
	}

	public void setPurchased(boolean b) {
		if (b)
			this.purchaseStatus = 1;
		else
			this.purchaseStatus = 0;
	}
	
	public void setOwnChapters(List<Long> data){
		// Copies the list, so data must not be null and later changes by the caller do not leak
		// in.
		this.ownChapters = new ArrayList<Long>(data);
	}
	
	@Override
	public boolean save() {
		// Clearing content first keeps the old ciphertext out of the JSON that encrypt produces.
		content=null;
		if (encrypt())
			return super.save();
		return false;
	}

	public boolean encrypt() {
		try {
			String j = EBookUtils.getUnderscoreGson().toJson(this);
			content= CipherUtils.encrypt(EBookUtils.CIPHER_KEY,j);
			return true;
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void decryptAndLoad(){
		if (!TextUtils.isEmpty(content)){
			String s = CipherUtils.decrypt(EBookUtils.CIPHER_KEY,content);
			TypeToken<BookOrderRecord> token = new TypeToken<BookOrderRecord>() {};
			BookOrderRecord r = EBookUtils.getUnderscoreGson().fromJson(s, token.getType());
			// A record decoding to another book or user is treated as not purchased, and its
			// chapter list is ignored.
			if ((r==null) || (r.bookId!=this.bookId) || (!TextUtils.equals(r.uid, this.uid)))
				this.purchaseStatus = 0;
			else{
				purchaseStatus = r.purchaseStatus;
				this.ownChapters = r.getOwnChapters();
			}
		}
	}
}
