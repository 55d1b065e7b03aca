/*
 * Sends a device's subscription choices for a set of push types to a server endpoint and reports
 * whether the server accepted them. registerToServer gathers device and app identifiers through
 * Utility, builds a JSON payload with one entry per type that all share one status flag, signs it,
 * posts it through UrlRequest as two name/value pairs, and reads the reply code. The only shared
 * state is the Context given to the constructor.
 */
package com.meizu.update.server;

import android.content.Context;
import android.util.Pair;

import com.meizu.update.Constants;
import com.meizu.update.util.Loger;
import com.meizu.update.util.UrlRequest;
import com.meizu.update.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypePushRegisterSample {

	private static final String registerUrl = Constants.HOST_U
			+ "/subscription/registerTypeWithSign";
	private Context context;

	public TypePushRegisterSample(Context context) {
		this.context = context;
	}

	public boolean registerToServer(String serviceToken, String[] types,
			boolean subStatus) {
		try {
			String imei = Utility.getIMEI(context);
			String model = Utility.getDeviceModel(context);
			String sn = Utility.getSN(context);
			String firmware = Utility.getAndroidVersion(context);
			String sysVer = Utility.getSystemVersion(context);
			String serviceName = context.getPackageName();
			String version = Utility.getSubmitAppVersionString(context);

			JSONArray paramTypes = new JSONArray();
			// For example, subStatus true with types {"a","b"} gives
			// [{"type":"a","subStatus":1},{"type":"b","subStatus":1}]. An empty array gives an
			// empty list, and a null array throws a NullPointerException that the catch below does
			// not handle.
			int paramSubStatus = subStatus ? 1 : 0;
			for (String type : types) {
				JSONObject item = new JSONObject();
				item.put("type", type);
				item.put("subStatus", paramSubStatus);
				paramTypes.put(item);
			}

			JSONObject params = new JSONObject();
			params.put("deviceType", model);
			params.put("firmware", firmware);
			params.put("sysVer", sysVer);
			params.put("imei", imei);
			params.put("sn", sn);
			params.put("serviceToken", serviceToken);
			params.put("serviceName", serviceName);
			params.put("version", version);
			params.put("services", paramTypes);
			params.put("services", paramTypes);
			// The same string is both signed and sent, so the signature covers exactly the posted
			// value.
			String subservices = params.toString();
			// signature is the md5 of the payload followed by the signing key
			StringBuffer buffer = new StringBuffer();
			buffer.append(subservices).append(
					"YOUR_SIGN_KEY");
			String sign = Utility.md5sum(buffer.toString());
			List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
			pairs.add(new Pair<String, String>("subservices", subservices));
			pairs.add(new Pair<String, String>("sign", sign));
			String reply = UrlRequest.request(registerUrl, pairs);
			if (reply != null) {
				JSONObject obj = new JSONObject(reply);
				// A missing "reply" or "code" throws JSONException, which is caught and leads to
				// false.
				JSONObject replyObj = obj.getJSONObject("reply");
				int code = replyObj.getInt("code");
				if (code == 200) {
					Loger.d("register type push success");
					return true;
				} else {
					Loger.e("register type push failed: " + reply);
				}
			} else {
				Loger.e("register type push response null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a null reply, a non-200 code or a JSON error.
		return false;
	}
}
