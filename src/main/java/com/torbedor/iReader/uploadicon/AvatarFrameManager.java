package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Keeps the avatar-frame data that the web pages hand over, so that it outlives the page.
 */
public class AvatarFrameManager {

    private static final String KEY_AVATAR_FRAME_DATA = "avatar_frame_data";

    private static volatile AvatarFrameManager sInstance;

    private AvatarFrameManager() {
    }

    public static AvatarFrameManager getInstance() {
        if (sInstance == null) {
            synchronized (AvatarFrameManager.class) {
                if (sInstance == null) {
                    sInstance = new AvatarFrameManager();
                }
            }
        }
        return sInstance;
    }

    public void saveData(String data) {
        SPHelper.getInstance().setString(KEY_AVATAR_FRAME_DATA, data);
    }
}
