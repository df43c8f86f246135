/*
 * Takes a loaded cover bitmap and puts it into the owning service's notification. The bitmap goes
 * into the service's shared remoteViews under the cover view id, and then the service posts its
 * current notification again. Invalid bitmaps are dropped, as are bitmaps that arrive while
 * remoteViews is still null, and load errors are ignored.
 */
package com.torbedor.iReader.service;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BitmapValidator;

class NotificationImageListener implements ImageListener {

    final AudioNotificationServiceBase service;

    NotificationImageListener(AudioNotificationServiceBase service) {
        this.service = service;
    }

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
        Bitmap cover = response.mBitmap;
        if (BitmapValidator.isInvalid(cover) || service.remoteViews == null) {
            return;
        }

        service.remoteViews.setImageViewBitmap(AudioNotificationServiceBase.ID_COVER, cover);
        service.updateNotification(service.notification, true);
    }

    @Override
    public void onErrorResponse(ErrorVolley error) {

    }
}
