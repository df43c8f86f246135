/*
 * Opens the photo picker from the avatar listener's activity with request code 186, so the picked
 * photo comes back under that code.
 */
package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.uploadicon.UploadIconUtil;

/**
 * 开启相册
 */
class PhotoIntentRunnable implements Runnable {

    final AvatarItemClickListener listener;

    PhotoIntentRunnable(AvatarItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.startActivityForResult(UploadIconUtil.getPhotoIntent(), 186);
    }
}
