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
        return createPostParams(reqType, bookId, String.valueOf(audioId), quality);
    }

    /**
     * A batch order names its audios as the pages' batch orders do (JSPayProtocol.orderVoice):
     * "audioId=1,2,3".
     */
    public static String createPostParams(int reqType, int bookId, String audioIds, int quality) {
        return "reqType=" + reqType + "&albumId=" + bookId + "&audioId=" + audioIds + "&quality=" + quality;
    }
}
