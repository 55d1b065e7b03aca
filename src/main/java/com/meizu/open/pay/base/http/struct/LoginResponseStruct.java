/*
 * Parses a JSON login reply into public fields holding the OAuth token data and the user's profile
 * details. Parse errors are logged instead of thrown, so callers should run checkLegal afterwards
 * to reject incomplete results.
 */
package com.meizu.open.pay.base.http.struct;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseStruct {
	public String mToken;
	public String mRefreshToken;
	public long mExpireIn;
	public String mScope;
	public String mTokenType;
	public String mFlymeName;
	public String mPhone;
	public String mUid;
	public String mNickName;
	public String mEmail;
	public String mIcon;
	
	private static final String TAG = LoginResponseStruct.class.getSimpleName();
	public LoginResponseStruct(String json){
		JSONObject object;
		try {
			object = new JSONObject(json);
			// getString throws at the first missing key, leaving that field and every later one
			// null or 0.
			mToken = object.getString("access_token");
			mRefreshToken = object.getString("refresh_token");
			mExpireIn = object.getLong("expires_in");
			mScope = object.getString("scope");
			mTokenType = object.getString("token_type");
			mFlymeName = object.getString("flyme");
			mPhone = object.getString("phone");
			mUid = object.getString("user_id");
			mNickName = object.getString("nickname");
			mEmail = object.getString("email");
			mIcon = object.getString("icon");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "cant parse to json");
		}
	}

	/**
	 * Requires a token and uid plus at least one of flyme name or phone. For example, a token, uid
	 * and phone with no flyme passes, but a token and uid alone throws.
	 */
	public void checkLegal() throws JSONException {
		if (TextUtils.isEmpty(mToken) || TextUtils.isEmpty(mUid) ||
		 (TextUtils.isEmpty(mFlymeName) && TextUtils.isEmpty(mPhone)))
			throw new JSONException("illegal login response :" + mUid + " , " + mFlymeName + " , " + mPhone);
	}
}
