/*
 * Holds one offline statistics event as an event key plus a parameter map stored as a Blob.
 * getModelValue serializes the map into a Blob for saving, and getDBValue turns a loaded Blob back
 * into a map, both through EBookUtils.
 */
package com.meizu.media.ebook.data;

import android.util.Log;

import com.meizu.media.ebook.util.EBookUtils;
import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;

public class OfflineStats extends BaseModel {
    private static final String logTag = OfflineStats.class.getSimpleName();

    public long id;

    public String eventKey;

    public Blob params;

    public static HashMap<String, String> getDBValue(Blob blob) {
        // A null Blob gives null; otherwise the deserialized object is cast to a String map
        // without a check.
        return blob == null ? null : (HashMap<String, String>) EBookUtils.byteArrayToObject(blob.getBlob());
    }

    public static Blob getModelValue(HashMap<String, String> params) {
        Blob blob = null;
        byte[] array = EBookUtils.objectToByteArray(params);
        // A null from the conversion is logged and returned, so params would be saved as SQL NULL.
        if (array != null) {
            blob = new Blob(array);
        } else {
            Log.d(logTag, "getDBValue() Convert Failed!");
        }
        return blob;
    }
}
