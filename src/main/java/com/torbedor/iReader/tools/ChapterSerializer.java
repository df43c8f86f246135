package com.torbedor.iReader.tools;

/**
 * The text an audio book's chapter progress is kept in: the chapter bean as JSON.
 */
public class ChapterSerializer {

    /** The chapter as JSON; "" for none. */
    public static String serialize(Object chapter) {
        if (chapter == null) {
            return "";
        }
        return ZYJSON.toJSONString(chapter);
    }
}
