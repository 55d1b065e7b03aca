/*
 * Carries the five strings of a cover entry and converts them to and from a JSON object with the
 * keys id, mimeType, originalPath, localPath and resUrl. That JSON text is the form in which a
 * cover sits among a text model's entries.
 */
package org.geometerplus.zlibrary.text.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text-engine core: a cover picture entry of a text model, stored as JSON text.
 */
public class ZLCoverEntry {
    public final String Id;
    public final String MimeType;
    public final String OriginalPath;
    public final String LocalPath;
    public final String ResUrl;

    public ZLCoverEntry(String id, String mimeType, String originalPath, String localPath, String resUrl) {
        Id = id;
        MimeType = mimeType;
        OriginalPath = originalPath;
        LocalPath = localPath;
        ResUrl = resUrl;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Putting a null value removes the key instead of storing it, so null fields are
            // absent from the output; fromJson reads absent keys back as null.
            json.put("id", Id);
            json.put("mimeType", MimeType);
            json.put("originalPath", OriginalPath);
            json.put("localPath", LocalPath);
            json.put("resUrl", ResUrl);
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number, neither of which occurs with
            // these fixed keys and string values.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static ZLCoverEntry fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new ZLCoverEntry(json.optString("id", null), json.optString("mimeType", null),
                    json.optString("originalPath", null), json.optString("localPath", null), json.optString("resUrl", null));
        } catch (JSONException e) {
            // Text that is not valid JSON yields an entry with every field null instead of an
            // exception.
            return new ZLCoverEntry(null, null, null, null, null);
        }
    }
}
