package org.geometerplus.zlibrary.text.hyphenation;

/**
 * Text-engine core: word hyphenation. Words are not hyphenated; the language is kept.
 */
public class ZLTextHyphenator {
    private static ZLTextHyphenator ourInstance;
    private String myLanguage;

    public static synchronized ZLTextHyphenator Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLTextHyphenator();
        }
        return ourInstance;
    }

    public void load(String language) {
        myLanguage = language;
    }

    public String getLanguage() {
        return myLanguage;
    }
}
