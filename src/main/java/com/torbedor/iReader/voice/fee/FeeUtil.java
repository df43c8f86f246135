package com.torbedor.iReader.voice.fee;

/**
 * Builds the post bodies of audio book orders.
 */
public class FeeUtil {

    /**
     * Example: reqType 26, bookId 100, audioId 7, quality 0 gives
     * "reqType=26&albumId=100&audioId=7&quality=0".
     */
    public static String createPostParams(int reqType, int bookId, int audioId, int quality) {
        return "reqType=" + reqType + "&albumId=" + bookId + "&audioId=" + audioId + "&quality=" + quality;
    }
}
