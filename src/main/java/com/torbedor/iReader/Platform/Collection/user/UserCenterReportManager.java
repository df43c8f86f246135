/*
 * Sets up user-center reporting. The constructor resolves a log directory under the app cache and
 * builds an EventConfig and an EventQueue on it. The public methods then feed that config and
 * queue. Launch and realtime events go out at once as single-event UserCenterUploader tasks, and
 * upload() posts a batch uploader for the logged events. enqueueEvent hands events to the queue
 * through BEvent.post, while exit() enqueues synchronously. Every method after the constructor
 * reads mConfig or mQueue, so all of them rely on the constructor having reached initParams.
 */
package com.torbedor.iReader.Platform.Collection.user;

import com.torbedor.iReader.Platform.Collection.BEvent;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.Platform.Collection.EventInfo;
import com.torbedor.iReader.Platform.Collection.app.LaunchEvent;
import com.torbedor.iReader.Platform.Collection.base.EventConfig;
import com.torbedor.iReader.Platform.Collection.base.EventConstants;
import com.torbedor.iReader.Platform.Collection.base.EventQueue;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

public class UserCenterReportManager {
    private EventConfig mConfig;
    private EventQueue mQueue;
    private String sLogPath;

    public UserCenterReportManager() {
        try {
            // Tries the external cache first, then the internal cache if that is unavailable or
            // throws. If both fail, the constructor returns early and mConfig and mQueue stay null.
            File cacheDir = BEvent.getAppContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = BEvent.getAppContext().getCacheDir();
            }
            sLogPath = cacheDir
                + File.separator + ".mob_analysis_pro";
        } catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            try {
                sLogPath = BEvent.getAppContext().getCacheDir() + File.separator
                    + ".mob_analysis_pro";
            } catch (Exception e1) {
                LOG.e("getCacheDir fail", e1);
                return;
            }
        }
        // Makes sure the directory exists before the config and queue that write to it are built.
        FILE.createDir(sLogPath);
        initParams();
    }

    private void initParams() {
        mConfig = new EventConfig.Builder().setLogPath(sLogPath)
            .setCacheSize(20)
            .setDelayTime(EventConstants.sUploadTimerMillis)
            .setScene(4)
            .setTopic(CollectionUtil.CONFIG_TOPIC_UC_REPORT).build();
        mQueue = new EventQueue(mConfig);
        FILE.createDir(sLogPath);
    }

    public EventConfig getConfig() {
        return mConfig;
    }

    /**
     * 统计冷启
     */
    public void uploadLaunch() {
        LaunchEvent event = new LaunchEvent();
        // Single-event upload of a fresh LaunchEvent; it does not go through the queue.
        BEvent.post(new UserCenterUploader(event, mConfig));
    }

    /**
     * 实时上报
     *
     * @param eventInfo  不能为空
     */
    public void uploadRealtime(EventInfo eventInfo) {
        if (eventInfo != null) {
            // Wraps the info under the config's topic; if this single upload fails,
            // UserCenterUploader hands the event to BEvent.event.
            UserCenterEvent ucEvent = new UserCenterEvent(mConfig.getTopic(), eventInfo);
            BEvent.post(new UserCenterUploader(ucEvent, mConfig));
        }
    }

    /**
     * 及时上传启动后的日志
     */
    public void upload() {
        // Batch mode: the uploader sends the logged events rather than one event.
        BEvent.post(new UserCenterUploader(mConfig));
    }

    /**
     * 添加事件到队列，等待认为触发
     *
     * @param eventInfo 不能为空
     */

    public void enqueueEvent(EventInfo eventInfo) {
        if (eventInfo != null) {
            final UserCenterEvent ucEvent = new UserCenterEvent(mConfig.getTopic(), eventInfo);
            // The enqueue happens on whatever BEvent.post runs it on, not on the caller's thread;
            // ucEvent is final so the Runnable can capture it.
            BEvent.post(new Runnable() {
                @Override
                public void run() {
                    mQueue.enqueueEvent(ucEvent);
                }
            });
        }
    }

    public void enqueueEvent(final UserCenterEvent userEvent) {
        // Same as the EventInfo overload but takes a prebuilt event; null is ignored.
        if (userEvent != null) {
            BEvent.post(new Runnable() {
                @Override
                public void run() {
                    mQueue.enqueueEvent(userEvent);
                }
            });
        }
    }

    public void trigUploadTimer(long delayTime) {
        BEvent.trigUploadTimer(delayTime, 1, mConfig);
    }

    /**
     * 主动触发一次退出上报操作
     */
    public void exit() {
        EventInfo eventInfo = new EventInfo();
        eventInfo.res_name = "app_close";
        // Unlike enqueueEvent, this enqueues on the calling thread without BEvent.post and passes
        // an extra true flag to EventQueue.
        UserCenterEvent ucEvent = new UserCenterEvent(mConfig.getTopic(), eventInfo);
        mQueue.enqueueEvent(ucEvent, true);
    }


}
