/*
 * Hands a fetched reading playlist to the audio list and starts it. ReadingAudioCallback posts it
 * to the main thread.
 */
package app.reader.helper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.uiLib.IAudioPlayList;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.json.JSONObject;

class PlayChapterTask implements Runnable {

    final ReadingAudioCallback owner;
    final JSONObject body;

    PlayChapterTask(ReadingAudioCallback owner, JSONObject body) {
        this.owner = owner;
        this.body = body;
    }

    @Override
    public void run() {
        if (body == null) {
            return;
        }
        // Drops the result when the current activity is not the TXT book browser, so audio does
        // not start on another screen.
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
            return;
        }
        IAudioPlayList list = AudioPlaybackController.getPlayList();
        if (list != null) {
            // "reading" is the same key AudioPlaybackController.isReadingPlaying checks.
            list.setData("reading", body.toString());
            list.play();
        }
    }
}
