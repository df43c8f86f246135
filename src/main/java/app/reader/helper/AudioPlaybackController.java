/*
 * Drives playback of the "reading" audio list through static state shared by all callers. Callers
 * pair retain with release, and the last release quits the list when one exists. startPlayback
 * first tries to resume. When play reports false, it fetches the book's music list over HTTP, and
 * ReadingAudioCallback and PlayChapterTask later hand that data to the list and start it.
 */
package app.reader.helper;

import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.module.idriver.uiLib.IAudioPlayList;
import com.torbedor.net.HttpChannel;

public class AudioPlaybackController {

    /**
     * Set before the request is sent and cleared by ReadingAudioCallback on status 5 or 0, so only
     * one fetch runs at a time. Other statuses leave it set.
     */
    static boolean started;

    private static int userCount;
    private static final String READING_KEY = "reading";
    private static HttpChannel httpRequest;

    public static void retain() {
        userCount++;
    }

    /**
     * Any count at or below zero quits, so an unmatched release also stops playback.
     */
    public static void release() {
        userCount--;
        if (userCount <= 0) {
            quit();
        }
    }

    public static boolean isReadingPlaying() {
        final IAudioPlayList list = getPlayList();
        return list != null && list.isPlaying(READING_KEY);
    }

    public static void startPlayback(int bookId) {
        final IAudioPlayList list = getPlayList();
        if (list != null && !list.play()) {
            requestAndPlay(bookId);
        }
    }

    public static void pause() {
        IAudioPlayList list = getPlayList();
        if (list != null) {
            list.pause();
        }
    }

    public static void quit() {
        IAudioPlayList list = getPlayList();
        if (list != null) {
            list.quit();
        }
    }

    private static void requestAndPlay(int bookId) {
        if (!started) {
            started = true; // 避免重复请求
            String url = BookUrlBuilder.getReadMusicListUrl(bookId);
            httpRequest = new HttpChannel();
            httpRequest.setOnHttpEventListener(new ReadingAudioCallback());
            httpRequest.getUrlString(url);
        }

    }

    static IAudioPlayList getPlayList() {
        return null;
    }

}
