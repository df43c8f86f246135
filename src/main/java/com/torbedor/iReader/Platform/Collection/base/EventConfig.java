/*
 * Immutable, serializable settings for one collection channel, filled in through its nested
 * Builder. EventQueue reads the log path and cache size from it to decide where and when to write.
 * EventUploader reads the log path, scene and minimum file size to decide which files to send. A
 * null config is also accepted by both classes, which then fall back to their own defaults.
 */
package com.torbedor.iReader.Platform.Collection.base;

import java.io.Serializable;

public class EventConfig implements Serializable{
    public static final int DATA_TYPE_BOOKSTORE = 2;
    public static final int DATA_COLLECT_APP = 3;  //采集app数据
    public static final int DATA_REALTIME_REPAIR = 5; //实时矫正数据的标志

    public static final int SCENE_COLLECT_APP = 3;  //采集app数据
    public static final int SCENE_UC_EVENT = 4;
    public static final int SCENE_REALTIME_REPAIR = 5;//实时矫正数据的标志

    public static final String SHOW_BOOK_STORE = "SHOW_BOOK_STORE";

    /** Whether events go out at once rather than in batches; set by the debug configuration. */
    public static boolean isRealTime;

    /**
     * Directory that holds the log files; when null or empty, EventQueue and EventUploader use
     * EventUtil.getLogPathDefault() instead.
     */
    private String mLogAdapter;
    private String mLogPath;
    /**
     * A value above 0 is appended to EventUploader's deletion-failure key, so each scene keeps its
     * own list.
     */
    private int mScene;
    private long mDelayTime;
    private int mDataType;
    /**
     * EventQueue writes its buffer to disk once this many events are queued; with 0, every enqueue
     * writes.
     */
    private int mCacheSize;
    /**
     * Replaces EventUploader's 5 KB default; smaller log files are left in place for a later run.
     */
    private long mMinFileSize;
    private String mTopic;

    private Object mParamData;
    private UploadListener mUploadListener;

    private boolean mRunOnAppStart;

    public String getLogAdapter() {
        return mLogAdapter;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public int getScene() {
        return mScene;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public long getMinFileSize() {
        return mMinFileSize;
    }

    public String getTopic() {
        return mTopic;
    }

    public Object getParamData() {
        return mParamData;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    public boolean runOnAppStart() {
        return mRunOnAppStart;
    }

    /**
     * Collects values with chained setters; build() copies every field into a new EventConfig, so
     * later setter calls do not change a config that was already built.
     */
    public static class Builder implements Serializable {
        private String mLogAdapter;
        private String mLogPath;
        private int mScene;
        private long mDelayTime;
        private int mDataType;
        private int mCacheSize;
        private long mMinFileSize;
        private String mTopic;

        private Object mParamData;
        private UploadListener mUploadListener;

        private boolean mRunOnAppStart;

        public Builder() {
            mRunOnAppStart = true; // App启动后默认立即上传
        }

        public Builder setLogAdapter(String logAdapter) {
            mLogAdapter = logAdapter;
            return this;
        }

        public Builder setLogPath(String logPath) {
            mLogPath = logPath;
            return this;
        }

        public Builder setScene(int scene) {
            mScene = scene;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            mDelayTime = delayTime;
            return this;
        }

        public Builder setDataType(int dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        /**
         * Takes an int that is widened to the long field, so sizes above Integer.MAX_VALUE cannot
         * be set here.
         */
        public Builder setMinFileSize(int minFileSize) {
            mMinFileSize = minFileSize;
            return this;
        }

        public Builder setTopic(String topic) {
            mTopic = topic;
            return this;
        }

        public Builder setUploadListener(UploadListener listener) {
            mUploadListener = listener;
            return this;
        }

        public Builder setParamData(Object obj) {
            mParamData = obj;
            return this;
        }

        public Builder runOnAppStart(boolean is) {
            mRunOnAppStart = is;
            return this;
        }

        public EventConfig build() {
            EventConfig config = new EventConfig();
            config.mLogAdapter = this.mLogAdapter;
            config.mLogPath = this.mLogPath;
            config.mScene = this.mScene;
            config.mDelayTime = this.mDelayTime;
            config.mDataType = this.mDataType;
            config.mCacheSize = this.mCacheSize;
            config.mMinFileSize = this.mMinFileSize;
            config.mTopic = this.mTopic;
            config.mUploadListener = this.mUploadListener;
            config.mParamData = this.mParamData;
            config.mRunOnAppStart = this.mRunOnAppStart;
            return config;
        }
    }


}
