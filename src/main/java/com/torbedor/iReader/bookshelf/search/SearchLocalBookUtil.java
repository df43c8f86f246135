package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Full pinyin of book and folder names for the shelf search, e.g. "中国" gives "zhongguo".
 * Latin letters and digits stay as they are (lower case); other signs are dropped.
 */
public final class SearchLocalBookUtil {
    private static Transliterator sTransliterator;

    private SearchLocalBookUtil() {
    }

    public static synchronized String getPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String latin;
        try {
            if (sTransliterator == null) {
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = sTransliterator.transliterate(name);
        } catch (Throwable e) {
            latin = name;
        }
        StringBuilder sb = new StringBuilder(latin.length());
        for (int i = 0; i < latin.length(); i++) {
            char ch = latin.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                sb.append(ch);
            } else if (ch >= 'A' && ch <= 'Z') {
                sb.append((char) (ch + ('a' - 'A')));
            }
        }
        return sb.toString();
    }
}
