/*
 * Handles the HTTP reply to an album token request made for one cache key and quality. A type 0
 * event only shows a toast. A type 5 reply is parsed, and a usable token is handed to
 * SaveAlbumTokenRunnable on the main handler. Any other parsed reply builds a DrmResultInfo and
 * either sends message 412 to the main handler, when DrmStore reports the album as authorized, or
 * replays the current audio through ReloadRunnable.
 */
package com.torbedor.iReader.voice.media;

import drm.DrmStore;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

class TokenResponseListener implements OnHttpEventListener {
    final VoicePlayController controller;
    final String expectedKey;
    final int quality;

    TokenResponseListener(VoicePlayController controller, String cacheKey, int quality) {
        this.controller = controller;
        this.expectedKey = cacheKey;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel req, int type, Object data) {
        // Type 0 shows the token-request failure toast and type 5 carries the response text; other
        // types do nothing.
        if (type == 0) {
            APP.showToast(R.string.drm_alubum_requst_token_fail);
        } else if (type == 5) {
            String message;
            int errorCode = 0;
            String token = "";
            String msg = "";
            int vipStatus = 0;
            // pendingKey is set before parsing, so it changes whatever the outcome.
            this.controller.pendingKey = this.expectedKey;
            try {
                JSONObject json = new JSONObject((String) data);
                errorCode = json.optInt("code");
                msg = json.optString("msg");
                JSONObject body = json.optJSONObject("body");
                // A missing body is read as empty, which gives vipStatus 0 and an empty token and
                // sends the reply down the failure path.
                if (body == null) {
                    body = new JSONObject();
                }
                vipStatus = body.optInt("vipStatus");
                // vipCode is written to the controller before the token is checked.
                this.controller.vipCode = body.optString("vipCode");
                token = body.optString("token");
                message = body.optString("type");
            } catch (JSONException e) {
                // On a parse error the token type falls back to empty, and fields not yet read
                // keep their defaults.
                e.printStackTrace();
                message = "";
            }
            // Success needs both code 0 and a non-empty token; code 0 with no token still takes
            // the failure path.
            if (errorCode == 0 && !TextUtils.isEmpty(token)) {
                this.controller.mainHandler.post(new SaveAlbumTokenRunnable(this, token, message));
                return;
            }
            DrmResultInfo drmResultInfo = new DrmResultInfo(errorCode, msg, this.controller.albumId, this.controller.audioId, 0, vipStatus);
            Message oMsg = Message.obtain();
            oMsg.what = 412;
            oMsg.arg1 = drmResultInfo.bookId;
            oMsg.arg2 = drmResultInfo.chapterId;
            Bundle logBundle = new Bundle();
            logBundle.putString("KEY_TOKEN_INVALID_MSG", drmResultInfo.msg);
            // Only code 50000 sets KEY_TOKEN_UN_LOGIN to true.
            logBundle.putBoolean("KEY_TOKEN_UN_LOGIN", errorCode == 50000);
            logBundle.putInt("KEY_DRM_STATUS", drmResultInfo.mStatus);
            oMsg.setData(logBundle);
            if (DrmStore.getInstance().isBookAuthorized(this.controller.albumId)) {
                this.controller.mainHandler.sendMessage(oMsg);
            } else {
                this.controller.mainHandler.post(new ReloadRunnable(this));
            }
        }
    }
}
