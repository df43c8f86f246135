/*
 * Starts the bookstore plugin's player fragment for one audio item of an album, using the activity
 * given at construction and asking for playback to begin.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DyncEnterManager;

class PlayAudioTask implements Runnable {

    final JavascriptAction action;
    final int albumId;
    final int audioId;
    final Activity activity;

    PlayAudioTask(JavascriptAction action, int albumId, int audioId, Activity activity) {
        this.action = action;
        this.albumId = albumId;
        this.audioId = audioId;
        this.activity = activity;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("albumId", this.albumId);
        bundle.putInt("audioId", this.audioId);
        // reqType 26 and isPlay true are passed to the player fragment as they are.
        bundle.putInt("reqType", 26);
        bundle.putBoolean("isPlay", true);
        String url = DyncEnterManager.makePluginUrl("pluginweb_pub_bookstore") + "/ClubPlayerFragment";
        DyncEnterManager.startActivityOrFragment(this.activity, url, bundle);
    }
}
