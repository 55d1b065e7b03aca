/*
 * Answers whether the current configuration language is Chinese or English, reading the locale
 * through Abase.getContext() on every call.
 */
package com.meizu.media.ebook.util;

import com.meizu.media.ebook.Abase;

import java.util.Locale;

public class LocaleUtil {
    public static boolean isChinese(){
        return isSimplifiedChinese() || isTraditionalChinese();
    }

    public static boolean isSimplifiedChinese(){
        Locale locale = Abase.getContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        if(language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())){
            return true;
        }
        return false;
    }

    public static boolean isTraditionalChinese(){
        Locale locale = Abase.getContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if(language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())){
            return true;
        }
        return false;
    }

    public static boolean isEnglish(){
        Locale locale = Abase.getContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Only the language code is compared, so country is ignored. en_GB and en_US both count as
        // English.
        if(language.equals(Locale.ENGLISH.getLanguage())){
            return true;
        }
        return false;
    }
}
